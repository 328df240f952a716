// Stand-in for the parameter types of thinkScript functions.
package com.fenvetro.tos.thinkscript.functions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The types of the parameters of functions, as the help and the inspector show them.
 */
public enum FunctionParameterType {
    ANY("Any"),
    BOOLEAN("boolean"),
    INTEGER("int"),
    DOUBLE("double"),
    STRING("String"),
    SYMBOL("Symbol"),
    COLOR("CustomColor"),
    PRICE("IDataHolder"),
    PREDEFINED_CONSTANT("Constant");

    /** The types in the order the help lists them. */
    public static final List<FunctionParameterType> PARAMETER_TYPES =
        Collections.unmodifiableList(Arrays.asList(values()));

    private final String helpName;

    FunctionParameterType(String helpName) {
        this.helpName = helpName;
    }

    public String getHelpName() {
        return helpName;
    }
}
