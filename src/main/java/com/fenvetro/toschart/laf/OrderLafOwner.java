/*
 * Gives access to the order look-and-feel settings.
 */
package com.fenvetro.toschart.laf;

public interface OrderLafOwner {

  OrderLookAndFeel getOrderLookAndFeel();
}
