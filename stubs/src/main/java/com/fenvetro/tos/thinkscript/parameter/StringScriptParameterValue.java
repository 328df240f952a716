// Stand-in for the value of a text-like script input in the thinkScript engine.
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.runtime.InputType;

/**
 * The value of a text, symbol, enum or constant input.
 */
public class StringScriptParameterValue extends ScriptParameterValue<String> {
    public StringScriptParameterValue(InputType type, String value) {
        super(type, value);
    }
}
