// Stand-in for the description of a function argument passed to the constructor of its implementation.
package com.fenvetro.tos.thinkscript.functions;

/**
 * Which argument of a call (by index) is given to the constructor of the function's implementation, and with
 * what default when the call leaves it out.
 */
public class ArgToConstructor {
    private final int index;
    private final int defaultValue;

    public ArgToConstructor(int index) {
        this(index, 0);
    }

    public ArgToConstructor(int index, int defaultValue) {
        this.index = index;
        this.defaultValue = defaultValue;
    }

    public int getIndex() {
        return index;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
