/*
 * Shared keys for Heikin-Ashi open, high, low and close values; the private constructor keeps this
 * class a holder of constants only.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;

public class HeikinAshiKey {
    public static final DoubleKey HIGH = new DoubleKey("HeikinAshi High");
    public static final DoubleKey LOW = new DoubleKey("HeikinAshi Low");
    public static final DoubleKey OPEN = new DoubleKey("HeikinAshi Open");
    public static final DoubleKey CLOSE = new DoubleKey("HeikinAshi Close");

    private HeikinAshiKey() {

    }
}
