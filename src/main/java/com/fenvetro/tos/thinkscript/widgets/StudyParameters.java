/*
 * Lays out one standalone input component per model row in a panel, with GridBagConstraints,
 * rather than as table cells. initComponents walks the rows, gets a component from
 * createInputComponent according to the row's InputType, and places it in the given column at the
 * grid row matching the model row. It then adds an empty stretching label below the last row. The
 * boolean, integer and text builders attach listeners that pass the component's current value, its
 * row and the model to the abstract updateModel. Subclasses supply the double spinner, the integer
 * spinner, the symbol component and updateModel. initComponents also records the row height
 * returned later by getRowHeight.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.PredefinedConstantComboRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.BigDecimalAsStringSpinnerModel;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.BaseUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

public abstract class StudyParameters<M extends FormatStudyTableModelBase> {
    /**
     * LAF owner.
     */
    protected final ThinkScriptLafOwner lafOwner;

    protected final static int INT_SPINNER_STEP = 1;

    /**
     * The converter scales this factor into a pixel gap that follows the look-and-feel font size.
     */
    private final static float FONT_MULTIPLIER = 0.4f;

    /**
     * Scale of BigDecimal spinner
     */
    private static final int BIG_DECIMAL_SCALE = 1;

    /**
     * Zero until initComponents has run.
     */
    private int rowHeight;

    protected StudyParameters(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
    }

    public final void initComponents(JPanel inputPanel, int column, M model) {
        FontSizeConverter converter = lafOwner.getFontSizeConverter();

        // x serves as the left inset, the bottom inset and the padding added to the row height.
        int x = converter.convertFontSizeToPixels(FONT_MULTIPLIER);

        GridBagConstraints constraints = new GridBagConstraints();
        // Insets are top 0, left x, bottom x and right 0, which puts the gap to the left of each
        // input and below it.
        constraints.insets = new Insets(0, x, x, 0);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;

        // Holds the last created component so that a row height can be measured after the loop.
        Component inputComponent = null;

        for (int row = 0; row < model.getRowCount(); row++) {
            Object value = model.getValue(row);

            inputComponent = createInputComponent(value, row, model);

            // One constraints object is reused for every row, which works because GridBagLayout
            // stores a copy when a component is added.
            constraints.gridx = column;
            constraints.gridy = row;

            inputPanel.add(inputComponent, constraints);
        }

        // With x = 5 and a last component 22 pixels tall, rowHeight is 27. With no rows, it falls
        // back to x alone.
        rowHeight = inputComponent == null ? x : inputComponent.getPreferredSize().height + x;

        // The empty label sits below the last row and takes all extra vertical weight, so the
        // inputs stay packed at the top.
        constraints.weighty = 1;
        constraints.gridy = model.getRowCount();
        inputPanel.add(new JLabel(""), constraints);
    }

    /**
     * Create corresponding input component for given property type.
     * @param value property value
     * @param row row index
     * @param model instance of {@link FormatStudyTableModelBase}
     * @return input component
     */
    public Component createInputComponent(Object value, int row, M model) {
        // The dispatch on the row's InputType mirrors the table-based editor factory, but it
        // returns plain components.
        InputType parameterType = model.getParameterType(row);

        switch (parameterType) {
        case PRICE:
            return processPriceRow(value, row, model);
        case BOOLEAN:
            return processBoolRow(value, row, model);
        case INTEGER:
            return processIntRow(value, row, model);
        case DOUBLE:
            return processDoubleRow(value, row, model);
        case PREDEFINED_CONST: {
            String propertyName = model.getPropertyName(row);
            GenerationResult gr = model.getGenerationResult();
            return processPredefinedConstRow(value, row, model,
                gr.getValuesByPropertyName(propertyName),
                gr.getConstInputsData().getFamilyNameByPropertyName(propertyName));
        }
        case ENUM: {
            GenerationResult gr = model.getGenerationResult();
            Iterable<String> valuesByPropertyName = Arrays.asList(gr.getValuesByPropertyName(model.getPropertyName(row)));
            return processEnumRow(value, row, model, valuesByPropertyName);
        }
        case TEXT:
            return processStringRow(value, row, model);
        case SYMBOL:
            return processSymbolRow(value, row, model);
        default:
            throw new IllegalStateException("Unknown property type " + parameterType);
        }
    }


    public int getRowHeight() {
        return rowHeight;
    }

    protected JComboBox<String> processBoolRow(Object value, final int row, final M model) {
        final JComboBox<String> comboBox = new JComboBox<>();
        comboBox.addItem("Yes");
        comboBox.addItem("No");
        // An ItemListener is told about both the deselected and the selected item, and each call
        // passes the current selection, so updateModel receives the new choice, possibly twice.
        comboBox.addItemListener(e -> updateModel(comboBox.getSelectedItem(), row, model));

        return comboBox;
    }

    protected JComboBox<String> processEnumRow(Object value, final int row, final M model, Iterable<String> propertyValues) {
        assert propertyValues != null;
        JComboBox<String> comboBox = new JComboBox<>();
        // Items appear in iteration order, and the first item added becomes the default selection.
        for (String propertyValue : propertyValues) {
            comboBox.addItem(propertyValue);
        }

        return comboBox;
    }

    protected JComboBox<String> processPredefinedConstRow(Object value, final int row, final M model,
                                                        String[] propertyValues, String family) {
        assert propertyValues != null;
        JComboBox<String> comboBox = new JComboBox<>();
        for (String propertyValue : propertyValues) {
            comboBox.addItem(propertyValue);
        }

        // Entries are drawn by a renderer that is aware of the constant family.
        comboBox.setRenderer(new PredefinedConstantComboRenderer(family, lafOwner));

        return comboBox;
    }

    protected abstract JSpinner processDoubleRow(Object value, int row, M model);

    protected JSpinner processIntRow(Object value, final int row, final M model) {
        final JSpinner spinner = createIntSpinner(value);
        // The listener fires on each value change, from the arrows or from a committed typed edit,
        // and passes the spinner's current value on.
        spinner.addChangeListener(e -> updateModel(spinner.getValue(), row, model));
        return spinner;
    }

    protected JComboBox<String> processPriceRow(Object value, final int row, final M model) {
        JComboBox<String> comboBox = new JComboBox<>();
        // One item is added per FundamentalType.TS_CONSTANTS entry, in that order, showing its
        // name.
        for (FundamentalType type : FundamentalType.TS_CONSTANTS) {
            comboBox.addItem(type.getName());
        }

        return comboBox;
    }

    protected abstract JSpinner createIntSpinner(Object value);

    protected JSpinner createDoubleSpinner(Object value) {
        // The step is BigDecimal(1, scale 1), which is 1 × 10^-1 = 0.1, and the initial value is
        // passed as text through String.valueOf.
        SpinnerModel model = new BigDecimalAsStringSpinnerModel(
            BaseUtils.DOUBLE_INPUT_FORMAT,
            new BigDecimal(BigInteger.ONE, BIG_DECIMAL_SCALE),
            String.valueOf(value)
        );
        return GuiUtils.createSpinner(model, false);
    }

    protected Component processStringRow(Object value, final int row, final M model) {
        // String.valueOf turns a null value into the text "null".
        final JTextField field = new JTextField(String.valueOf(value));
        // Both losing focus and pressing Enter commit the text, so one edit can call updateModel
        // twice with the same string.
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                updateModel(field.getText(), row, model);
            }
        });
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    updateModel(field.getText(), row, model);
                }
            }
        });
        return field;
    }

    protected abstract Component processSymbolRow(Object value, final int row, final M model);

    /**
     * Receives the component's current value together with its row index and model, and is the
     * only write-back path for these components.
     */
    protected abstract void updateModel(Object value, final int row, final M model);
}
