/*
 * Single callback that receives a boolean flag when a pin action fires.
 */
package com.fenvetro.toschart.widgets;

public interface PinActionListener {
    void onPin(boolean flag);
}
