/*
 * Edits intraday time periods in a combo through a formatted text field. The field applies a mask
 * of two digits, a colon and two digits, but only while it has focus. On focus gain the field
 * loads the selection's editable string and installs the mask formatter. Each edit then runs
 * setEditValid, which consults the range filter and the time validator and stores the outcome in
 * isValid. On focus loss the text is parsed as a TIME period, with oldValue as the fallback, and
 * the formatter is removed so the localized name can be shown before the combo selection is
 * updated.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

final class TimePeriodsEditor extends BasicComboBoxEditor {
    private final ChartAggregationValidator timeFilter;
    private final ComboPopupDocumentFilter<ChartAggregationPeriod, ChartAggregationPeriod>
            rangeFilter;
    private ChartAggregationPeriod oldValue;
    /**
     * Holds the result of the latest setEditValid check. It starts true so that the first setItem
     * can record a fallback.
     */
    private boolean isValid = true;

    public TimePeriodsEditor(final JComboBox<ChartAggregationPeriod> comboBox,
                             final ChartAggregationValidator timeFilter,
                             final ComboPopupDocumentFilter<ChartAggregationPeriod, ChartAggregationPeriod>
                                     rangeFilter) {
        this.timeFilter = timeFilter;
        this.rangeFilter = rangeFilter;
        final JFormattedTextField textField = new JFormattedTextField();
        textField.setBorder(BorderFactory.createEmptyBorder());

        final MaskFormatter formatter = new MaskFormatter() {
            @Override
            protected void setEditValid(boolean isEditValid) {
                // A non-editable combo never marks the text as invalid.
                if (!comboBox.isEditable()) {
                    isValid = true;
                    return;
                }
                if (rangeFilter != null) {
                    String str = textField.getText();
                    // The boolean this call returns is not used. The next line reads timeFilter's
                    // error message instead, and any message marks the edit invalid.
                    rangeFilter.isValid(str);

                    isEditValid &= TimePeriodsEditor.this.timeFilter.getErrorMessage() == null;
                }

                isValid = isEditValid;
                super.setEditValid(isEditValid);
            }

            @Override
            public String valueToString(Object value) {
                // Ignores the given value and normalizes the field's current text: the text is
                // parsed as a TIME period and printed back in editable form.
                return ChartAggregationParser.valueToString(ChartAggregationParser.stringToValue(textField.getText(),
                        ChartAggregationType.TIME), true);
            }

            @Override
            public Object stringToValue(String value) throws ParseException {
                ChartAggregationPeriod period = ChartAggregationParser.stringToValue(value,
                        ChartAggregationType.TIME);

                if (period == null) {
                    // Tells the formatter that the text is not a period, so the edit stays marked
                    // invalid.
                    throw new ParseException(value, 0);
                }

                return period;
            }
        };

        try {
            formatter.setMask("##:##");
            // Mask positions the user has not filled show as '0'.
            formatter.setPlaceholderCharacter('0');
        } catch (ParseException e1) {
            // the mask is a fixed, well-formed literal
        }

        final DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(formatter);

        textField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                textField.setValue(ChartAggregationParser.valueToString((ChartAggregationPeriod)
                        comboBox.getSelectedItem(), true));
                // The mask is installed after the value is set, and it stays installed only while
                // the field has focus.
                textField.setFormatterFactory(formatterFactory);
            }

            @Override
            public void focusLost(FocusEvent e) {
                ChartAggregationPeriod newPeriod;

                if (comboBox.isEditable()) {
                    newPeriod = ChartAggregationParser.stringToValue(textField.getText(),
                            ChartAggregationType.TIME);

                    if (newPeriod == null || !isValid) {
                        newPeriod = oldValue;
                    }
                } else {
                    // A non-editable combo commits its selection unchanged.
                    newPeriod = (ChartAggregationPeriod) comboBox.getSelectedItem();
                }

                // Removing the formatter first lets setText place the localized name, which does
                // not fit the mask.
                textField.setFormatterFactory(null);

                // newPeriod is null when the text was bad and no fallback has been recorded yet.
                String text = newPeriod == null ? "" : newPeriod.getLocalizedName();
                textField.setText(text);

                comboBox.setSelectedItem(newPeriod);
            }
        });

        // Replaces the plain text field created by BasicComboBoxEditor, so editor refers to the
        // formatted field from here on.
        this.editor = textField;
    }

    @Override
    public Object getItem() {
        Object newValue = ChartAggregationParser.stringToValue(editor.getText(), ChartAggregationType.TIME);

        return newValue == null || !isValid ? oldValue : newValue;
    }

    @Override
    public void setItem(Object item) {
        if (item == null || !(item instanceof ChartAggregationPeriod)) {
            editor.setText("");
            return;
        }

        try {
            ChartAggregationPeriod period = (ChartAggregationPeriod) item;

            // Periods that are not intraday leave the current text as it is.
            if (period.isIntraday()) {
                editor.setText(ChartAggregationParser.valueToString(period, editor.hasFocus()));
            }

            // isValid reflects the last edit check, not this item, so the fallback moves only
            // while the field is in a valid state.
            if (isValid) {
                oldValue = period;
            }

        } catch (ClassCastException ignored) {
            editor.setText("");
        }
    }

}
