/*
 * Contract for the visual resources of drawing tools: the feature icon, per-tool icons, the cursor
 * while drawing, and the modification color.
 */
package com.fenvetro.toschart.drawings.laf;

import com.fenvetro.toschart.core.Tool;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Icon;

public interface DrawingsLookAndFeel {
    Icon getDrawingsIcon();
    Icon getDrawingToolIcon(Tool tool);
    Cursor getDrawCursor();
    Color getModificationColor();
}
