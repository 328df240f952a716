// Stand-in for an argument of a thinkScript function that knows whether it came from an input.
package com.fenvetro.tos.thinkscript.functions;

/**
 * A function argument together with whether the script passed it from an input (so the user may change it).
 */
public class FunctionParameterWrapper<T> {
    private final T value;
    private final boolean inputDependant;

    public FunctionParameterWrapper(T value, boolean inputDependant) {
        this.value = value;
        this.inputDependant = inputDependant;
    }

    public T getValue() {
        return value;
    }

    /** The argument as the script gave it. */
    public T getRawFunctionParameter() {
        return value;
    }

    /** Whether the argument is an input's value. */
    public boolean isInputDependant() {
        return inputDependant;
    }
}
