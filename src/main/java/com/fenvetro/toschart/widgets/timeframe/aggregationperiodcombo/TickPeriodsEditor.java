/*
 * Edits tick aggregation periods as free text inside a combo box and keeps the last accepted
 * period as a fallback. While the field has focus it shows the parser's editable string. When
 * focus leaves, the text is parsed as a TICK period, checked by the validator, and either
 * committed to the combo or replaced by the fallback. setItem, getItem and the focus listener all
 * read or write oldValue, so the fallback follows whatever setItem last accepted.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final class TickPeriodsEditor extends BasicComboBoxEditor {
    private final ValueValidator<ChartAggregationPeriod> validator;
    /**
     * Last period whose text passed the validator; it stays null until setItem accepts one.
     */
    private ChartAggregationPeriod oldValue;

    public TickPeriodsEditor(final JComboBox<ChartAggregationPeriod> comboBox,
                             final ValueValidator<ChartAggregationPeriod> validator) {
        this.validator = validator;
        editor.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Replaces the shown text with the editable form of the current selection, so the
                // user edits text the parser can read.
                editor.setText(ChartAggregationParser.valueToString((ChartAggregationPeriod) comboBox.getSelectedItem(), true));
            }

            @Override
            public void focusLost(FocusEvent e) {
                ChartAggregationPeriod newPeriod = ChartAggregationParser.stringToValue(editor.getText(), ChartAggregationType.TICK);

                // Text that cannot be parsed, or that the validator rejects, falls back to the
                // last accepted period.
                if (newPeriod == null || !isValid()) {
                    newPeriod = oldValue;
                }

                editor.setText(newPeriod.getLocalizedName());
                comboBox.setSelectedItem(newPeriod);
            }
        });
    }

    @Override
    public void setItem(Object item) {
        if (item == null || !(item instanceof ChartAggregationPeriod)) {
            editor.setText("");
            return;
        }

        try {
            // The text form depends on focus: the editable string while editing, otherwise the
            // non-edit form.
            editor.setText(ChartAggregationParser.valueToString((ChartAggregationPeriod) item, editor.hasFocus()));

            // The check runs on the text just written, so the fallback moves only when the new
            // item's text passes.
            if (isValid()) {
                oldValue = (ChartAggregationPeriod) item;
            }
        } catch (ClassCastException ignored) {
            editor.setText("");
        }
    }

    private boolean isValid() {
        return validator.isValid(editor.getText());
    }

    @Override
    public Object getItem() {
        Object newValue = ChartAggregationParser.stringToValue(editor.getText(), ChartAggregationType.TICK);

        // Applies the same fallback rule as focus loss, so bad text reads back as oldValue.
        return newValue == null || !isValid() ? oldValue : newValue;
    }

}
