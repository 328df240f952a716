/*
 * Combo box whose items are the ChartRange objects themselves, filled once from a collection in
 * its iteration order. One factory keeps the default cell text. The other shows a localized
 * "Custom" label for custom ranges while the model and the selection still hold the ChartRange.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/**
 * Special combo box. Items of this box are chart range items (not labels)
 */
class ChartRangeCombo extends JComboBox<ChartRange> {

    private ChartRangeCombo(Collection<ChartRange> availableRanges) {
        setToolTipText(TOOLTIP);
        // The model is built from an array copy of the collection taken here, so later changes to
        // the collection do not reach the combo.
        ChartRange[] rangesArray = availableRanges.toArray(new ChartRange[availableRanges.size()]);
        setModel(new DefaultComboBoxModel<>(rangesArray));
    }

    public static ChartRangeCombo create(Collection<ChartRange> availableRanges) {
        return new ChartRangeCombo(availableRanges);
    }

    public static ChartRangeCombo createWithNameSubstitutionForCustom(Collection<ChartRange> availableRanges) {
        ChartRangeCombo chartRangeCombo = new ChartRangeCombo(availableRanges);
        // The original renderer is kept, so the wrapper changes only the value handed to it and
        // the cells keep their normal look.
        @SuppressWarnings("unchecked") ListCellRenderer<Object> originalRenderer = (ListCellRenderer<Object>) chartRangeCombo
            .getRenderer();
        chartRangeCombo.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
            // we know that box always contains range items
            ChartRange range = value;
            // Only the displayed text is swapped. For example, a custom range is drawn as the
            // localized custom label, and any other range uses its toString.
            String label = range.isCustom()
                ? CUSTOM_RANGE_LABEL
                : range.toString();
            return originalRenderer.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
        });
        return chartRangeCombo;
    }

    /**
     * Narrows the return type. The cast holds because the constructor fills the model only with
     * ChartRange items and the combo is not made editable here.
     */
    @Override
    public ChartRange getSelectedItem() {
        return (ChartRange) super.getSelectedItem();
    }

    /**
     * Localized text with an English fallback, looked up once when the class is initialized.
     */
    private static final String TOOLTIP =
        LocalizerHook.getString_u("toschart.widgets.timeframe.chartrange.ChartRangeCombo.Tooltip",
            "Choose time interval");
    private static final String CUSTOM_RANGE_LABEL =
        LocalizerHook.getString_u(
            "toschart.widgets.timeframe.chartrange.ChartRangeCombo."
                + "CustomRangeLabel", "Custom");
}
