package com.fenvetro.toschart.zooming.laf;

/**
 * This supplies the look and feel passed to the zooming menu and to the drag processors.
 */
public interface ZoomingLafOwner {

    /**
     * The basic L&F for all zooming elements
     *
     * @return look and feel for zooming elements
     */
    ZoomingLookAndFeel getZoomingLookAndFeel();

}
