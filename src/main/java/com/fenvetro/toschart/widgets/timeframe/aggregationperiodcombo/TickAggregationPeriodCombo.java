package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.validation.BaseDocumentFilter;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.JTextComponent;

/**
 * Combo of tick periods: the predefined ones, or any tick count from 1 up to the maximum typed in.
 */
public class TickAggregationPeriodCombo extends AggregationPeriodCombo<ChartAggregationPeriod> {
    private final ChartAggregationValidator tickFilter = new ChartAggregationValidator(ChartAggregationType.TICK);

    public TickAggregationPeriodCombo(ComponentFactoryOwner factoryOwner) {
        super();
        setModel(new DefaultComboBoxModel<>(
                ChartRangeHelper.getTickAggregationPeriods().toArray(new ChartAggregationPeriod[0])));
        tickFilter.setMin(ChartAggregationPeriod.TICK);
        tickFilter.setMax(ChartRangeHelper.MAX_TICK_PERIOD);
        setEditor(new TickPeriodsEditor(this, tickFilter));
        // The balloon filter goes on the editor's own text field, so it must come after setEditor.
        ComboPopupDocumentFilter<ChartAggregationPeriod, ChartAggregationPeriod> rangeFilter =
                new ComboPopupDocumentFilter<>(this, tickFilter, factoryOwner);
        BaseDocumentFilter.setDocumentFilter((JTextComponent) getEditor().getEditorComponent(), rangeFilter);
    }
}
