package com.fenvetro.toschart.core;

/**
 * Enum for choosing layer to repaint
 */
public enum RepaintLayer {
    BACKGROUND_LAYER,
    ACTIVE_LAYER
}
