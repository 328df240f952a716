// Stand-in for a removed parameter of a study in the thinkScript engine's code port.
package com.fenvetro.tos.thinkscript.codeport;

/**
 * A parameter (input) a study had in an older version.
 */
public class FunctionParameter {
    private final String name;

    public FunctionParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
