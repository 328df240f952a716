// Stand-in for the thinkScript engine's readable series of values per bar.
package com.fenvetro.tos.thinkscript.data;

/**
 * A value per bar index.
 */
public interface PlainIDataHolder {
    /**
     * @return the value at the bar index, NaN where there is none
     */
    double takeValue(int index);
}
