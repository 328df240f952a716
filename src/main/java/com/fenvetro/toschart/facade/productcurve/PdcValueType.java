/*
 * Two value kinds, used as the key type of the ServiceProvider subscription central.
 */
package com.fenvetro.toschart.facade.productcurve;

public enum PdcValueType {
    PRODUCT_CURVE_POINTS,
    HISTORICAL_PRODUCT_CURVE_POINTS
}
