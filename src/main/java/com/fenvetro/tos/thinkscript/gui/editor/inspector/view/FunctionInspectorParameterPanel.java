/*
 * Builds the parameter table the inspector shows for a function call. The panel sets up a titled
 * table over a FunctionParameterModel. Its nested FunctionParameterEditors picks a cell renderer
 * and editor for each row from that row's FunctionParameterType. String-like rows get plain text,
 * integer and double rows get spinners whose models hold the value as a string, and boolean and
 * price rows get combo boxes. Color and other predefined-constant rows get combo boxes that list
 * the visible constants of a family, looked up through the LanguageStrategy and displayed as
 * family-qualified names.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterType;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.gui.FormattedComboBoxEditor;
import com.fenvetro.tos.thinkscript.gui.FormattedComboBoxRenderer;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.JSpinnerCellEditorWrapper;
import com.fenvetro.tos.thinkscript.gui.JSpinnerCellRendererWrapper;
import com.fenvetro.tos.thinkscript.gui.PredefinedConstantComboRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionParameterModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.BigDecimalAsStringSpinnerModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.IntegerAsStringSpinnerModel;
import com.fenvetro.tos.thinkscript.widgets.HintButton;
import com.fenvetro.tos.thinkscript.widgets.OnlyWarningButton;
import com.fenvetro.tos.thinkscript.widgets.ThinkScriptParameterEditors;
import com.fenvetro.tos.thinkscript.widgets.ThinkScriptParameterPanel;
import com.fenvetro.toschart.model.BaseUtils;

import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;

import org.jetbrains.annotations.NonNls;

public class FunctionInspectorParameterPanel extends ThinkScriptParameterPanel<FunctionParameterType, FunctionParameterModel> {
    /**
     * Localized table title, looked up once when the class loads, with "Parameters:" as the
     * fallback text.
     */
    private static final String PARAMETERS = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.FunctionInspectorParameterPanel.Parameters", "Parameters:");
    /**
     * Shared formatter for price combo items. It maps the value's string form through
     * FundamentalType.toFundamentalTypeName and upper-cases the result, so the fundamental type
     * name is shown in capitals.
     */
    public static final FormattedComboBoxRenderer.Formatter PRICE_FORMATTER = new FormattedComboBoxRenderer.Formatter() {
        @Override
        public String format(Object value) {
            return FundamentalType.toFundamentalTypeName(String.valueOf(value)).toUpperCase();
        }
    };

    /**
     * Kept so that getStudyInputEditors can pass this strategy and the look-and-feel owner to each
     * editor factory it creates.
     */
    private final LanguageStrategy languageStrategy;
    private final ThinkScriptLafOwner lafOwner;

    public FunctionInspectorParameterPanel(FunctionParameterModel model, LanguageStrategy languageStrategy, ThinkScriptLafOwner lafOwner) {
        super(model);
        this.languageStrategy = languageStrategy;
        this.lafOwner = lafOwner;
        // initTable runs only after both fields are assigned, so any override reached from it
        // finds them set.
        initTable(PARAMETERS, lafOwner.getThinkScriptLaf());
    }

    @Override
    public ThinkScriptParameterEditors<FunctionParameterType, FunctionParameterModel> getStudyInputEditors() {
        return new FunctionParameterEditors(languageStrategy, lafOwner);
    }

    @Override
    protected HintButton createButtonForRow(int row) {
        // Every row gets the same kind of button: an OnlyWarningButton tied to the panel's
        // look-and-feel owner.
        return new OnlyWarningButton(lafOwner);
    }

    @Override
    protected void showHint(MouseEvent e, JTable table, Point p, int row) {
        System.err.println("show hint for row:" + row);
    }

    @Override
    protected ItemListener getItemListener() {
        return null;
    }

    /**
     * Shows a constant qualified by its family: a value X in family Color is displayed as
     * "Color.X".
     */
    private static class ConstantFormatter extends FormattedComboBoxRenderer.Formatter {
        private final String family;

        private ConstantFormatter(String family) {
            this.family = family;
        }

        @Override
        public String format(Object value) {
            return family + "." + value;
        }
    }

    /**
     * Per-cell editor factory that also keeps the language strategy, which is needed to list the
     * constants of a family.
     */
    public static class FunctionParameterEditors extends ThinkScriptParameterEditors<FunctionParameterType, FunctionParameterModel> {
        @NonNls
        private static final String AGGREGATION_PERIOD = "AggregationPeriod";
        private final LanguageStrategy languageStrategy;

        public FunctionParameterEditors(LanguageStrategy languageStrategy, ThinkScriptLafOwner lafOwner) {
            super(lafOwner);
            this.languageStrategy = languageStrategy;
        }

        @Override
        public RendererAndEditor createRendererAndEditor(JTable table, Object value, int row, int column, FunctionParameterModel model) {
            // Dispatches on the declared type of the row. ANY, STRING and SYMBOL all share the
            // plain string editor.
            FunctionParameterType type = model.getParameterType(row);
            switch (type) {
                case ANY:
                case STRING:
                case SYMBOL:
                    return processStringRow(value);
                case BOOLEAN:
                    return processBoolRow(row, table, value, column);
                case INTEGER:
                    return processIntRow(value);
                case DOUBLE:
                    return processDoubleRow(value);
                case COLOR:
                    // A color row is handled as a predefined constant of the fixed family "Color".
                    return processPredefinedConstantRow("Color", row, table, value, column);
                case PRICE:
                    return processPriceRow(row, table, value, column);
                case PREDEFINED_CONSTANT:
                    // For a generic constant row the type does not fix the family, so it is read
                    // from the annotation that the function record attaches to this row's control.
                    Annotation customControlAnnotation = model.getFunctionRecord().getCustomControlAnnotation(row);
                    String family = getConstantsFamilyFromAnnotation(customControlAnnotation);

                    if (family != null) {
                        return processPredefinedConstantRow(family, row, table, value, column);
                    }

                    // Reached when the annotation is null or of a kind that
                    // getConstantsFamilyFromAnnotation does not map to a family.
                    throw new IllegalArgumentException("Unsupported annotation type: " + customControlAnnotation);
                default:
                    // Any FunctionParameterType without a case above makes this call throw instead
                    // of producing an editor.
                    throw new IllegalStateException("Unknown type: " + type);
            }
        }

        /**
         * Maps a control annotation to a constants family name. The multi-period marker gives
         * AggregationPeriod, the default-constant annotation gives its family(), the renderer
         * annotation gives its value(), and the price-type marker gives PriceType. Any other
         * annotation, including null, gives null, which callers treat as unsupported.
         */
        public static String getConstantsFamilyFromAnnotation(Annotation annotation) {
            if (annotation instanceof MultiPeriodParameterMarker) {
                return AGGREGATION_PERIOD;
            } else if (annotation instanceof DefaultThinkScriptConstantValue) {
                DefaultThinkScriptConstantValue defaultValueAnnotation = (DefaultThinkScriptConstantValue) annotation;
                return defaultValueAnnotation.family();
            } else if (annotation instanceof ThinkScriptConstantRenderer) {
                ThinkScriptConstantRenderer ann = (ThinkScriptConstantRenderer) annotation;
                return ann.value();
            } else if (annotation instanceof PriceTypeMarker) {
                return "PriceType";
            } else {
                return null;
            }
        }

        private static RendererAndEditor processPriceRow(int row, JTable table, Object value, int column) {
            // Renderer and editor share PRICE_FORMATTER, so a typed value and a listed value are
            // displayed the same way. The finished combo is handed to the inherited overload.
            FormattedComboBoxRenderer.Formatter formatter = PRICE_FORMATTER;
            FormattedComboBoxRenderer renderer = new FormattedComboBoxRenderer(formatter);
            renderer.setEditable(true);
            FormattedComboBoxEditor comboBoxEditor = new FormattedComboBoxEditor(renderer, formatter);
            renderer.setEditor(comboBoxEditor);
            return processPriceRow(renderer, row, table, value, column);
        }

        private RendererAndEditor processPredefinedConstantRow(String family, int row, JTable table, Object value, int column) {
            // ConstantFormatter qualifies displayed values with the family, while
            // PredefinedConstantComboRenderer draws the dropdown entries.
            ConstantFormatter formatter = new ConstantFormatter(family);
            FormattedComboBoxRenderer renderer = new FormattedComboBoxRenderer(formatter);
            renderer.setEditable(true);
            renderer.setRenderer(new PredefinedConstantComboRenderer(family, lafOwner));
            FormattedComboBoxEditor comboBoxEditor = new FormattedComboBoxEditor(renderer, formatter);
            renderer.setEditor(comboBoxEditor);

            Map<String, ConstantRecord> constantsByFamily = languageStrategy.getConstantProvider().getConstantsByFamily(family);
            Collection<String> propertyValues = new ArrayList<>(constantsByFamily.size());
            // Only constants that are not marked hidden are offered, in the map's iteration order.
            // An empty family yields an empty choice list.
            for (Map.Entry<String, ConstantRecord> entry : constantsByFamily.entrySet()) {
                if (entry.getValue().isHidden()) {
                    continue;
                }
                // The map key, not the ConstantRecord, becomes the choice value.
                propertyValues.add(entry.getKey());
            }

            return processEnumRow(renderer, row, table, value, propertyValues, column);
        }

        private static RendererAndEditor processIntRow(Object value) {
            // The integer is held as a string, and 1 is passed as the model's first argument. A
            // null cell value starts the model as an empty string rather than the text "null".
            SpinnerModel model = new IntegerAsStringSpinnerModel(1, value == null ? "" : value.toString());
            JSpinner spinner = GuiUtils.createSpinner(model, false);
            // One spinner instance backs both the editor wrapper and the renderer wrapper.
            JSpinnerCellEditorWrapper editor = new JSpinnerCellEditorWrapper(spinner);
            JSpinnerCellRendererWrapper renderer = new JSpinnerCellRendererWrapper(spinner);
            return new RendererAndEditor(renderer, editor);
        }

        private static RendererAndEditor processDoubleRow(Object value) {
            // new BigDecimal(BigInteger.ONE, 1) is unscaled 1 with scale 1, i.e. 0.1. It is passed
            // with BaseUtils.DOUBLE_INPUT_FORMAT, and a null value starts the model as an empty
            // string.
            SpinnerModel model = new BigDecimalAsStringSpinnerModel(BaseUtils.DOUBLE_INPUT_FORMAT, new BigDecimal(BigInteger.ONE, 1), value == null ? "" : value.toString());
            JSpinner spinner = GuiUtils.createSpinner(model, false);
            JSpinnerCellEditorWrapper editor = new JSpinnerCellEditorWrapper(spinner);
            JSpinnerCellRendererWrapper renderer = new JSpinnerCellRendererWrapper(spinner);
            return new RendererAndEditor(renderer, editor);
        }

        private static RendererAndEditor processBoolRow(int row, JTable table, Object value, int column) {
            // Uses an editable combo with the default formatter. Because the value goes through
            // String.valueOf, a null value arrives as "null".
            FormattedComboBoxRenderer renderer = new FormattedComboBoxRenderer();
            renderer.setEditable(true);
            return processBoolRow(renderer, row, table, String.valueOf(value), column);
        }
    }
}
