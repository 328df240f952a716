/*
 * Simple up, down and neutral colors plus a close-price-level switch.
 */
package com.fenvetro.toschart.regular.model.hloc;

public interface EquiVolumeHlocSettings<C> extends SimpleHlocSettings<C> {

	boolean isIndicateClosePriceLevel();
}
