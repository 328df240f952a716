/*
 * Declares access to three icon sequences: time symmetry, price symmetry and Fibonacci clarity.
 */
package com.fenvetro.toschart.patterns.laf;

public interface FibonacciQualityPanelLaf {

    SensitivityIconsSequence getTimeSymmetryIconsSequence();

    SensitivityIconsSequence getPriceSymmetryIconsSequence();

    SensitivityIconsSequence getFibClarityIconsSequence();
}
