// Stand-in for the value of a boolean script input in the thinkScript engine.
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * A yes/no input's value; written <code>Yes</code> or <code>No</code>.
 */
public class BooleanScriptParameterValue extends ScriptParameterValue<Boolean> {
    public BooleanScriptParameterValue(Boolean value) {
        super(InputType.BOOLEAN, value);
    }

    @Override
    public String getStringRepresentation() {
        return getInputBooleanValue(getValue());
    }

    /** "Yes" or "No" for a Boolean, a script's yes/no/true/false text, or a value holding one. */
    public static String getInputBooleanValue(Object value) {
        if (value instanceof ScriptParameterValue)
            value = ((ScriptParameterValue<?>) value).getValue();
        boolean b = value instanceof Boolean ? (Boolean) value
            : value != null && ("yes".equalsIgnoreCase(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        return b ? "Yes" : "No";
    }
}
