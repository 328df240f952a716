/*
 * Supplies the fixed visuals for chart drawings. Icons come from the shared icon helpers: one
 * size-dependent icon for the feature and one per tool. The draw cursor is a shared constant, and
 * magenta marks modifications.
 */
package com.fenvetro.toschart.drawings.laf;

import com.fenvetro.toschart.control.ChartIconFactory;
import com.fenvetro.toschart.control.IconInfoUtil;
import com.fenvetro.toschart.core.Tool;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Icon;

public class DefaultDrawingsLookAndFeel implements DrawingsLookAndFeel {
    @Override
    public Icon getDrawingsIcon() {
        return IconInfoUtil.DRAWINGS.getSizeDependentIcon();
    }

    @Override
    public Icon getDrawingToolIcon(Tool tool) {
        return ChartIconFactory.getDrawingIcon(tool);
    }

    @Override
    public Cursor getDrawCursor() {
        return ChartIconFactory.DRAW_CURSOR;
    }

    @Override
    public Color getModificationColor() {
        // The color is a constant, so it does not vary by tool or by state.
        return Color.MAGENTA;
    }
}
