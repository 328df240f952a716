/*
 * Indexed read access to a sequence of values, each paired with a long time.
 */
package com.fenvetro.toschart.productcurve;

public interface IndexedTimeAndValue<V> {

    long getTime(int i);

    V getValue(int i);

    int getSize();

}
