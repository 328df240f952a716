/*
 * Settings supplying up, down and neutral colors of type C.
 */
package com.fenvetro.toschart.regular.model.hloc;

public interface SimpleHlocSettings<C> extends HlocSettings {

	C takeUpColor();

	C takeDownColor();

	C takeNeutralColor();
}
