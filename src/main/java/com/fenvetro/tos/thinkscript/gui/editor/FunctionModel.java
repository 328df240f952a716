package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.functions.FunctionParameterType;

/**
 * Model of a function call (study).
 */
public class FunctionModel extends CallInvocationModel<FunctionParameterType, FunctionParameterModel> {
    /**
     * Create a new  study model for a Function with the given functions implementation.
     *
     * @param name           the name of Function implemented by study
     * @param offset         bar offset
     * @param parameterModel list of parameters of the Function
     */
    public FunctionModel(String name, String offset, FunctionParameterModel parameterModel) {
        super(name, offset, parameterModel);
    }

    /**
     * Name, then the parameter text, then an offset clause unless the offset is "0". For example,
     * "Avg" with parameters "(close)" and offset "2" gives "Avg(close) from 2 bars ago".
     */
    public String getThinkscriptRepresentation() {
        StringBuilder result = new StringBuilder(getName());
        result.append(getParameterModel().getThinkscriptRepresentation());
        String offset = getOffset();
        if (offset != null && !"0".equals(offset))
            result.append(" from ").append(offset).append(" bars ago");
        return result.toString();
    }

    public FunctionModel clone() throws CloneNotSupportedException {
        return (FunctionModel) super.clone();
    }

    /**
     * Invalid as soon as any row has a warning, for example an empty parameter value.
     */
    public boolean isValid() {

        if (!super.isValid()) {
            return false;
        }

        FunctionParameterModel parameterModel = getParameterModel();

        for (int row = 0; row < parameterModel.getRowCount(); row++) {
            Object value = parameterModel.getWarningFor(row);
            if (value != null) {
                return false;
            }
        }

        return true;
    }
}
