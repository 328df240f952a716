package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Drop line painter for vertically arranged items in the dialog window.
 * The drop line is kept within the bounds of the panel.
 */
public class MyToolsDialogDropLinePainter extends MyToolsDropLinePainter {

    /**
     * {@code MyToolsDialogDropLinePainter} constructor.
     * Creates painter with specific look and feel.
     *
     * @param lafOwner look and feel of MyTools
     */
    MyToolsDialogDropLinePainter(MyToolsLafOwner lafOwner) {
        super(lafOwner);
    }

    @Override
    public void paintDropLineBeforeItem(Graphics g, Rectangle itemBounds, Rectangle panelBounds) {
        int halfDropLineThickness = getHalfDropLineThickness();
        int dropLineThickness = halfDropLineThickness * 2;

        int beforeItemY = itemBounds.y - halfDropLineThickness;
        int beforeFirstItemY = panelBounds.y;
        // Clamp to the panel top so the line above the first item stays inside the panel. For
        // example, item y 0 with half thickness 2 gives -2, which is clamped to panelBounds.y.
        int dropLineY = Math.max(beforeFirstItemY, beforeItemY);
        Rectangle dropLine = new Rectangle(0, dropLineY, panelBounds.width, dropLineThickness);
        paintDropLine(g, dropLine);
    }

    @Override
    public void paintDropLineAfterItem(Graphics g, Rectangle itemBounds, Rectangle panelBounds) {
        int halfDropLineThickness = getHalfDropLineThickness();
        int dropLineThickness = halfDropLineThickness * 2;

        int afterItemY = itemBounds.y + itemBounds.height - halfDropLineThickness;
        int afterLastItemY = panelBounds.y + panelBounds.height - dropLineThickness;
        // Clamp so the line never passes the panel bottom. For example, panel y 0, height 100 and
        // thickness 4 allow y up to 96.
        int dropLineY = Math.min(afterLastItemY, afterItemY);
        Rectangle dropLine = new Rectangle(0, dropLineY, panelBounds.width, dropLineThickness);
        paintDropLine(g, dropLine);
    }

}
