package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Combo of price ranges for range bars: the predefined ones, or any tick count typed in.
 */
public class RangeAggregationPeriodCombo extends AggregationPeriodCombo<PriceRange> {

    public RangeAggregationPeriodCombo(ComponentFactoryOwner factoryOwner) {
        super();
        for (PriceRange range : PriceRange.PREDEFINED_RANGES) {
            addItem(range);
        }
        setEditor(new RangeEditor());
    }

    /**
     * Shows a range by its long name and reads back a long name, a short name or a plain tick
     * count; other text keeps the range last shown.
     */
    private final class RangeEditor extends BasicComboBoxEditor {
        private PriceRange oldValue;

        private RangeEditor() {
            editor.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    PriceRange range = (PriceRange) getItem();
                    editor.setText(range == null ? "" : range.getLongName());
                    setSelectedItem(range);
                }
            });
        }

        @Override
        public void setItem(Object item) {
            if (item instanceof PriceRange) {
                oldValue = (PriceRange) item;
                editor.setText(oldValue.getLongName());
            } else {
                editor.setText("");
            }
        }

        @Override
        public Object getItem() {
            String text = editor.getText().trim();
            PriceRange range = PriceRange.getPredefinedOrCreateByLongName(text);
            if (range == null) {
                range = PriceRange.getPredefinedOrCreateByShortName(text);
            }
            return range == null || range.value() == 0 || (range.value() < 0 && range != PriceRange.AVERAGE_TRUE_RANGE)
                    ? oldValue : range;
        }
    }
}
