// Stand-in for an input added to a study in the thinkScript engine's code port.
package com.fenvetro.tos.thinkscript.codeport;

/**
 * An input a study got in a newer version, with the value that keeps the old behaviour.
 */
public class AdditionalParamInfo {
    private final String paramName;
    private final Object value;

    public AdditionalParamInfo(String paramName, Object value) {
        this.paramName = paramName;
        this.value = value;
    }

    public String getParamName() {
        return paramName;
    }

    public Object getValue() {
        return value;
    }
}
