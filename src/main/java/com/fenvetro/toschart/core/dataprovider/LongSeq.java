/*
 * Read access to longs by index, used here for bar times.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface LongSeq {

    long getValue(int index);
}
