// Stand-in for the thinkScript engine's base of named series.
package com.fenvetro.tos.thinkscript.data;

/**
 * A named series; values are NaN unless a subclass reads them from somewhere.
 */
public class NamedDataHolderImpl implements INamedDataHolder {
    private final String name;

    public NamedDataHolderImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double takeValue(int index) {
        return Double.NaN;
    }

    @Override
    public double takeValue2(int index, int offset) {
        return takeValue(index + offset);
    }

    @Override
    public String toString() {
        return name;
    }
}
