/*
 * Lists the three zoom states: no zoom, auto zoom and most-recent zoom.
 */
package com.fenvetro.toschart.core;

public enum ZoomState {

    NO_ZOOM,
    ZOOM_AUTO,
    ZOOM_MOST_RECENT
}
