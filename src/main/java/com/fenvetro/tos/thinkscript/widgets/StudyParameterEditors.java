/*
 * Builds a Swing renderer and editor pair for each study input row, choosing the kind by the
 * InputType the model reports for that row. The superclass's initCells calls
 * createRendererAndEditor once per row, and each type goes to its own helper. Combo-based types
 * reuse the superclass's static builders, where one FormattedComboBoxRenderer serves as both the
 * painted renderer and the editor component. Number types share one JSpinner between the renderer
 * wrapper and the editor wrapper. The protected create methods let subclasses swap in other
 * renderers or spinners.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.FormattedComboBoxRenderer;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.JSpinnerCellEditorWrapper;
import com.fenvetro.tos.thinkscript.gui.JSpinnerCellRendererWrapper;
import com.fenvetro.tos.thinkscript.gui.PredefinedConstantComboRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.parameter.BooleanScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.toschart.model.BaseUtils;

import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

/**
 * <p>Manager of table cell renderers and editors. Each ThinkScript property type is related
 * to it's own renderer and editor.
 *
 * @param <M> Type of the model which is represented in the table
 */
public class StudyParameterEditors<M extends FormatStudyTableModelBase> extends ThinkScriptParameterEditors<InputType, M> {
    public StudyParameterEditors(ThinkScriptLafOwner lafOwner) {
        super(lafOwner);
    }

    @Override
    public RendererAndEditor createRendererAndEditor(JTable table, Object value, int row, int column, M model) {
        // The type is read per row, so rows of the same column can get different renderer and
        // editor kinds.
        InputType parameterType = model.getParameterType(row);

        switch (parameterType) {
        case PRICE:
            return processPriceRow(row, table, value, column);
        case BOOLEAN:
            return processBoolRow(row, table, value, column);
        case INTEGER:
            return processIntRow(value, row, model);
        case DOUBLE:
            return processDoubleRow(value);
        // A predefined constant needs both its allowed values and a family name, and the family
        // name goes to the item renderer that draws each entry.
        case PREDEFINED_CONST: {
            String propertyName = model.getPropertyName(row);
            GenerationResult gr = model.getGenerationResult();
            return processPredefinedConstRow(row, table, value,
                gr.getValuesByPropertyName(propertyName),
                gr.getConstInputsData().getFamilyNameByPropertyName(propertyName),
                column);
        }
        case ENUM: {
            GenerationResult gr = model.getGenerationResult();
            // Arrays.asList adapts the array to the Iterable the shared enum builder takes, and it
            // throws NullPointerException if the array itself is null.
            Iterable<String> valuesByPropertyName = Arrays.asList(gr.getValuesByPropertyName(model.getPropertyName(row)));
            return processEnumRow(row, table, value, valuesByPropertyName, column);
        }
        case TEXT:
            return processStringRow(value);
        case SYMBOL:
            return processSymbolRow(value);
        default:
            // Reached only for an InputType constant that has no case above.
            throw new IllegalStateException("Unknown property type " + parameterType);
        }
    }

    protected RendererAndEditor processBoolRow(int row, JTable table, Object value, int column) {
        // The raw model value is first converted by
        // BooleanScriptParameterValue.getInputBooleanValue into the String the shared builder
        // hands to the editor, which then selects the matching combo item.
        return processBoolRow(new FormattedComboBoxRenderer(), row, table, BooleanScriptParameterValue.getInputBooleanValue(value), column);
    }

    private RendererAndEditor processEnumRow(int row, JTable table, Object value, Iterable<String> propertyValues, int column) {
        assert propertyValues != null;
        FormattedComboBoxRenderer renderer = createEnumRenderer();
        return processEnumRow(renderer, row, table, value, propertyValues, column);
    }

    private RendererAndEditor processPredefinedConstRow(int row, JTable table, Object value,
                                                        String[] propertyValues, String family, int column) {
        assert propertyValues != null;
        FormattedComboBoxRenderer renderer = createEnumRenderer();
        // Items must be in the combo before the editor call below, because selecting the current
        // value can only match an item that is already present.
        for (String propertyValue : propertyValues) {
            renderer.addItem(propertyValue);
        }
        // Each entry is drawn by a renderer that knows the constant family.
        renderer.setRenderer(new PredefinedConstantComboRenderer(family, lafOwner));
        TableCellEditor editor = new DefaultCellEditor(renderer);
        // This call runs DefaultCellEditor's value setting, which selects the value in the combo
        // box, and the same combo is the renderer, so the cell shows the current value before any
        // edit starts.
        editor.getTableCellEditorComponent(table, value, true, row, column);
        return new RendererAndEditor(renderer, editor);
    }

    private RendererAndEditor processDoubleRow(Object value) {
        JSpinner spinner = createDoubleSpinner(value);
        // The renderer and editor wrappers share one spinner, so both show the same value.
        return new RendererAndEditor(new JSpinnerCellRendererWrapper(spinner), new JSpinnerCellEditorWrapper(spinner));
    }

    private RendererAndEditor processIntRow(Object value, int index, FormatStudyTableModelBase model) {
        JSpinner spinner = createIntSpinner(value);
        JSpinnerCellEditorWrapper jSpinnerCellEditorWrapper = new JSpinnerCellEditorWrapper(spinner);
        // Integer editors get the model and row index, while double editors are built without
        // them.
        jSpinnerCellEditorWrapper.setModel(model);
        jSpinnerCellEditorWrapper.setIndex(index);
        return new RendererAndEditor(new JSpinnerCellRendererWrapper(spinner), jSpinnerCellEditorWrapper);
    }

    private RendererAndEditor processPriceRow(int row, JTable table, Object value, int column) {
        return processPriceRow(createPriceRenderer(), row, table, value, column);
    }

    /**
     * A new combo is returned per call, because the builder adds items to it, and one shared
     * instance would pile up items from every row.
     */
    protected FormattedComboBoxRenderer createPriceRenderer() {
        return new FormattedComboBoxRenderer();
    }


    protected FormattedComboBoxRenderer createEnumRenderer() {
        return new FormattedComboBoxRenderer();
    }

    protected JSpinner createIntSpinner(Object value) {
        // The value must be an Integer or this cast fails. The range is the whole int range with
        // step 1, so a starting value of 14 steps to 13 or 15.
        SpinnerNumberModel model = new SpinnerNumberModel(
            ((Integer)value).intValue(),
            Integer.MIN_VALUE,
            Integer.MAX_VALUE,
            1
        );
        return GuiUtils.createIntegerSpinner(model, false);
    }

    protected JSpinner createDoubleSpinner(Object value) {
        // The value must be a Double. The lower bound is -Double.MAX_VALUE, the most negative
        // finite double, and the step is 0.1, so 2.0 steps to 2.1 or 1.9. Text is formatted with
        // BaseUtils.DOUBLE_INPUT_FORMAT.
        SpinnerNumberModel model = new SpinnerNumberModel(
            ((Double)value).doubleValue(),
            -Double.MAX_VALUE,
            Double.MAX_VALUE,
            0.1
        );
        return GuiUtils.createDecimalSpinner(model, BaseUtils.DOUBLE_INPUT_FORMAT, false);
    }
}
