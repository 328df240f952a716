package com.fenvetro.toschart.zooming.laf;

import java.awt.Cursor;

import javax.swing.Icon;

public interface ZoomingLookAndFeel {

    /**
     * Icon for zooming in
     *
     * @return the icon
     */
    Icon getZoomInIcon();

    /**
     * Icon for zooming out
     *
     * @return the icon
     */
    Icon getZoomOutIcon();

    /**
     * Icon for panning mode
     *
     * @return the icon
     */
    Icon getPanIcon();


    /**
     * Icon for default mode
     *
     * @return the icon
     */
    Icon getPointerIcon();

    /**
     * This cursor is shown while a pan drag is in progress.
     */
    Cursor getPanningInProcessCursor();

    /**
     * This cursor is shown in panning mode when no drag is running.
     */
    Cursor getPanningCursor();

    /**
     * This cursor is shown in the default pointer mode.
     */
    Cursor getPointerCursor();

}
