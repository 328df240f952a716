/*
 * Adapts a FunctionImpl to the parameter table: row i reads the function's parameter name and
 * default value at index i plus the prefix length. The default strings are cached at construction.
 * They are used to tell whether a row still holds its default and whether a parameter is optional.
 * A row whose value is empty gets a warning naming the parameter before the parent's checks apply.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterType;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;

import java.awt.Font;

/**
 * A parameter model for one Function (which can be represented as study in Editing Screen).
 */
public class FunctionParameterModel extends ThinkScriptParameterModel<FunctionParameterType>
        implements WizardThinkscriptable {

    private static final long serialVersionUID = 603194454758883971L;

    private static final String NO_DEFAULT_VALUE = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.FunctionParameterModel.NoDefaultValue",
            "No default value for the parameter \"%s\"");

    private final FunctionImpl functionRecord;

    /**
     * Default parameter values of the function
     */
    private final String[] defaultValues;

    /**
     * The row count comes from getExpectedParamCount. functionRecord is assigned before
     * init(font), so getInit callbacks made during init can read it, but defaultValues stays null
     * until init has finished.
     */
    public FunctionParameterModel(FunctionImpl functionRecord, Font font) {
        super(functionRecord.getExpectedParamCount());
        final int parametersCount = functionRecord.getExpectedParamCount();
        this.functionRecord = functionRecord;
        init(font);
        defaultValues = new String[parametersCount];
        // Caches each row's initial default; with a prefix length of 1, for example, row 0 stores
        // the function's default at index 1.
        for (int i = 0; i < defaultValues.length; i++) {
            defaultValues[i] = getInitValue(i);
        }
    }

    public String getInitValue(int row) {
        return functionRecord.getDefaultValueString(row + functionRecord.getPrefixLength());
    }

    protected String getInitParameterName(int i) {
        return functionRecord.getParameterName(i + functionRecord.getPrefixLength());
    }

    protected FunctionParameterType getInitParameterType(int i) {
        return functionRecord.getFunctionParameterType(i);
    }

    /**
     * Offers no fixed choices for any row.
     */
    public String[] getInitComboValues(int row) {
        return null;
    }

    /**
     * Reads column 1 and calls isEmpty on it, so that value must not be null. An empty value for a
     * parameter named "length" yields the no-default message with "length" filled in.
     */
    public String getWarningFor(int row) {

        String value = getValueAt(row, 1);

        if (value.isEmpty()) {
            return String.format(NO_DEFAULT_VALUE, getParameterName(row));
        }

        return super.getWarningFor(row);
    }

    /**
     * Narrows the parent's value to a String: null stays null, and anything else becomes its
     * toString.
     */
    @Override
    public String getValueAt(int row, int column) {
        Object superValue = super.getValueAt(row, column);
        return superValue == null ? null : superValue.toString();
    }

    /**
     * Non-double parameters match case-insensitively, so "Close" equals a default of "close".
     * Doubles compare as numbers: a value of "1.50" parses to 1.5 and matches whenever the default
     * parses to 1.5. A NumberFormatException yields false.
     */
    @Override
    public boolean isDefaultValueAt(int row) {
        FunctionParameterType type = getParameterType(row);
        String value = getValueAt(row, 1);
        if (type != FunctionParameterType.DOUBLE) {
            return value.equalsIgnoreCase(defaultValues[row]);
        }
        try {
            return Double.parseDouble(value) == DoubleFormat.PRICE.parse(defaultValues[row]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return true if passed parameter is optional for study
     */
    public boolean isOptionalParameter(int index) {
        // A non-empty cached default means the parameter may be left out; an empty one means it is
        // required, the same case getWarningFor flags.
        return !defaultValues[index].isEmpty();
    }

    public FunctionImpl getFunctionRecord() {
        return functionRecord;
    }

    public FunctionParameterModel clone() throws CloneNotSupportedException {
        return (FunctionParameterModel) super.clone();
    }

    /**
     * Calls without parameters are written with brackets unless
     * ThinkScriptUtils.isFundamentalOrExtraPlot accepts the function's script method name.
     */
    @Override
    protected boolean needBracketsIfNoParameters() {
        return !ThinkScriptUtils.isFundamentalOrExtraPlot(functionRecord.getScriptMethodName());
    }
}
