// Stand-in for the thinkScript engine's series of values per bar with offsets.
package com.fenvetro.tos.thinkscript.data;

/**
 * A value per bar index, also readable at an offset from a bar.
 */
public interface IDataHolder extends PlainIDataHolder {
    /**
     * @return the value at bar index + offset
     */
    double takeValue2(int index, int offset);
}
