/*
 * Supplies the default zooming icons and cursors. Icons are loaded as image resources placed next
 * to this class through IconInfo: the zoom icons use the size-dependent variant, and the pan and
 * pointer icons use the default variant. The cursors come from the predefined AWT set and from
 * CursorUtils.
 */
package com.fenvetro.toschart.zooming.laf;

import com.fenvetro.toschart.widgets.CursorUtils;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Cursor;

import javax.swing.Icon;

public class DefaultZoomingLaf implements ZoomingLookAndFeel {

    /**
     * These are static constants, so every instance returns icons from the same IconInfo objects.
     */
    public static final IconInfo ZOOM_IN = new IconInfo("icon_ZoomIn.png", true, DefaultZoomingLaf.class);

    public static final IconInfo ZOOM_OUT = new IconInfo("icon_ZoomOut.png", true, DefaultZoomingLaf.class);

    public static final IconInfo PAN = new IconInfo("icon_Pan.png", true, DefaultZoomingLaf.class);

    public static final IconInfo POINTER = new IconInfo("icon_Pointer.png", true, DefaultZoomingLaf.class);

    @Override
    public Icon getZoomInIcon() {
        return ZOOM_IN.getSizeDependentIcon();
    }

    @Override
    public Icon getZoomOutIcon() {
        return ZOOM_OUT.getSizeDependentIcon();
    }

    @Override
    public Icon getPanIcon() {
        return PAN.getIconDefault();
    }

    @Override
    public Icon getPointerIcon() {
        return POINTER.getIconDefault();
    }

    @Override
    public Cursor getPanningInProcessCursor() {
        // An in-progress pan shows the open hand cursor from CursorUtils, which differs from the
        // predefined hand cursor used for panning mode.
        return CursorUtils.OPEN_HAND_CURSOR;
    }

    @Override
    public Cursor getPanningCursor() {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    @Override
    public Cursor getPointerCursor() {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
}
