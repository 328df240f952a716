/*
 * Exposes a FibonacciQualityPanelLaf, through which its three icon sequences are reached.
 */
package com.fenvetro.toschart.patterns.laf;

public interface FibonacciQualityPanelLafOwner {

    FibonacciQualityPanelLaf getFibonacciQualityPanelLaf();
}
