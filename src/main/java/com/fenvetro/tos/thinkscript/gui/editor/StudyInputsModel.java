/*
 * Table model of a study's input parameters that records each row's column-1 value when it is
 * built, so it can later tell whether a row still holds that value. Cells are read back as text,
 * and fixValue decides how each parameter kind is written as text. Double inputs are compared as
 * numbers; every other kind is compared as text.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.awt.Font;

public class StudyInputsModel extends FormatStudyTableModelBase implements WizardThinkscriptable {
    private static final long serialVersionUID = -228330794491676605L;

    private final InputsMetaInfoModel inputsMetaInfo;
    /**
     * Holds one entry per row, filled in the constructor and read by row index in
     * isDefaultValueAt.
     */
    private final String[] defaultValues;

    public StudyInputsModel(ScriptPublicApi study, Font font) {
        super(study, font);
        inputsMetaInfo = study.takeMetaInfo();
        // Rows are read only after the base constructor has built the table, so the snapshot holds
        // the initial values of column 1.
        int length = getRowCount();
        defaultValues = new String[length];
        for (int i = 0; i < length; i++) {
            defaultValues[i] = getValueAt(i, 1);
        }
    }

    @Override
    public boolean isDefaultValueAt(int i) {
        InputType type = getParameterType(i);
        String value = getValueAt(i, 1);
        // Non-double inputs compare as text ignoring case, so values that differ only in letter
        // case still count as default.
        if (type != InputType.DOUBLE)
            return value.equalsIgnoreCase(defaultValues[i]);
        else {
            // The current text is parsed plainly and the stored default goes through the price
            // format, so "1.50" and "1.5" match; a current value that cannot be parsed counts as
            // non-default.
            try {
                return Double.parseDouble(value) == DoubleFormat.PRICE.parse(defaultValues[i]);
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    @Override
    protected String fixValue(ScriptParameterValue<?> value, InputType propertyType) {
        Object result = value.getValue();
        switch (propertyType) {
            case TEXT:
            case ENUM:
            case PREDEFINED_CONST:
            case SYMBOL:
                // Text-like kinds are wrapped in double quotes so they read as string literals;
                // BOOLEAN uses the parameter's own string form, and every other kind falls through
                // to String.valueOf.
                return "\"" + result + "\"";
            case BOOLEAN:
                return value.getStringRepresentation();
            default:
        }
        return String.valueOf(result);

    }

    @Override
    public String getValueAt(int row, int column) {
        Object superValue = super.getValueAt(row, column);
        // Narrows whatever the base model holds to its toString form, passing null through
        // unchanged.
        return superValue == null ? null : superValue.toString();
    }

    public InputsMetaInfoModel getInputsMetaInfo() {
        return inputsMetaInfo;
    }

    @Override
    public StudyInputsModel clone() throws CloneNotSupportedException {
        return (StudyInputsModel) super.clone();
    }
}
