// Stand-in for the thinkScript engine's description of the inputs of a compiled script.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.Map;

/**
 * The inputs of a script: their names in declaration order and their types.
 */
public interface InputsMetaInfoModel {
    /** The type of the input of that name, or null. */
    InputType getType(String name);

    /** The types by input name. */
    Map<String, InputType> getInputTypes();

    /** The input names in declaration order. */
    String[] getOrderedInputNames();

    /**
     * The input whose name matches: exactly when useSameMethod, else ignoring case (and spaces); null if none.
     */
    String findSameBeanName(String name, boolean useSameMethod);
}
