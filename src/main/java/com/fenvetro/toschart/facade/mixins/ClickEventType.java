/*
 * Lists the mouse click kinds: left, middle, double left and right.
 */
package com.fenvetro.toschart.facade.mixins;

public enum ClickEventType {
    LEFT_CLICK,
    MIDDLE_CLICK,
    DOUBLE_LEFT_CLICK,
    RIGHT_CLICK
}
