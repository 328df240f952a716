/*
 * Settings for area-style HLOC series, supplying one color of type C.
 */
package com.fenvetro.toschart.regular.model.hloc;

public interface AreaHlocSettings<C> extends HlocSettings {

	C takeColor();
}
