// Stand-in for the thinkScript engine's inputs of a script instance with their current values.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;

/**
 * The inputs of a script instance and their values.
 */
public interface IInputsAndValues extends InputsMetaInfoModel {
    ScriptParameterValue<?> getInputValue(String inputName);
}
