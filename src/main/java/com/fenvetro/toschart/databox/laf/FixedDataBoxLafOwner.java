/*
 * Lets a single object supply the fixed data box colors through getFixedDataBoxLaf.
 */
package com.fenvetro.toschart.databox.laf;

public interface FixedDataBoxLafOwner {
    FixedDataBoxLaf getFixedDataBoxLaf();
}
