package com.fenvetro.toschart.widgets.shrinkable;

/**
 * Enumeration which controls how components position themselves inside their container when reducing components.
 */
public enum VerticalAlignment {
    /** Align component to the top of its container. */
    TOP,

    /** Align component to the center of its container. */
    CENTER,

    /** Align component to the bottom of its container. */
    BOTTOM,

    /** Increase components vertical size so it fill the whole container. */
    FILL
}
