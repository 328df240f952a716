// Stand-in for the mutable int holder of the maker's utility library.
package com.fenvetro.util;

/**
 * An int that can be changed in place, e.g. a counter used from a lambda.
 */
public class MutableInteger {
    private int value;

    public MutableInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void increment() {
        value++;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
