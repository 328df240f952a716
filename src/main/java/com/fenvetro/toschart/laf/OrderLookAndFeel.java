/*
 * Colors used for profitable and unprofitable orders.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface OrderLookAndFeel {

  Color getDefaultProfitableColor();

  Color getDefaultUnprofitableColor();
}
