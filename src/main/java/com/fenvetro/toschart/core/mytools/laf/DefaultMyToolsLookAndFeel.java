/*
 * Supplies MyTools colors and icons. Each color is read from a Swing UIManager key and replaced by
 * a built-in default when that key has no color. The icons come from size-dependent IconInfoUtil
 * entries.
 */
package com.fenvetro.toschart.core.mytools.laf;

import com.fenvetro.toschart.control.IconInfoUtil;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Provides L&F settings for MyTools dialog
 */
public class DefaultMyToolsLookAndFeel implements MyToolsLookAndFeel {
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(0x1a, 0x1a, 0x1a);
    private static final Color DEFAULT_EDIT_BACKGROUND_COLOR = new Color(0x20, 0x31, 0x56);
    private static final Color DEFAULT_DROP_LINE_COLOR = Color.WHITE;

    @Override
    public Color getMyToolsRegularBackground() {
        // UIManager.getColor returns null for an unset key, which is when the default applies; the
        // other color getters follow the same pattern.
        Color color = UIManager.getColor("TosChart.MyTools.panel.background");
        return color == null ? DEFAULT_BACKGROUND_COLOR : color;
    }

    @Override
    public Color getMyToolsEditBackground() {
        Color color = UIManager.getColor("TosChart.MyTools.edit.panel.background");
        return color == null ? DEFAULT_EDIT_BACKGROUND_COLOR : color;
    }

    @Override
    public Color getDropLineColor() {
        Color color = UIManager.getColor("List.dropLineColor");
        return color == null ? DEFAULT_DROP_LINE_COLOR : color;
    }
    
    @Override
    public Color getBorderColor() {
        Color c = UIManager.getColor("TosChart.AxisForeground");
        // This fallback is a new Color built on each call rather than a shared constant.
        return c == null ? new Color(0x00, 0x44, 0x7d) : c;
    }

    @Override
    public Icon getCustomizeModeIcon() {
        return IconInfoUtil.MYTOOLS_CUSTOMIZE.getSizeDependentIcon();
    }

    @Override
    public Icon getMyToolsAllModeIcon() {
        return IconInfoUtil.MYTOOLS_ALL.getSizeDependentIcon();
    }

    @Override
    public Icon getMyToolsGridModeIcon() {
        return IconInfoUtil.MYTOOLS_GRID.getSizeDependentIcon();
    }

    @Override
    public Icon getMyToolsSingleModeIcon() {
        return IconInfoUtil.MYTOOLS_SINGLE.getSizeDependentIcon();
    }
}
