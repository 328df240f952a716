/*
 * Paints the vertical drop line shown while reordering items in a horizontal MyTools panel. The
 * line is centred on the left or right edge of the target item and spans the full panel height. It
 * is clamped so it never starts left of the panel or runs past its right edge.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;

import java.awt.Graphics;
import java.awt.Rectangle;

public class MyToolsPanelDropLinePainter extends MyToolsDropLinePainter {
    MyToolsPanelDropLinePainter(MyToolsLafOwner lafOwner) {
        super(lafOwner);
    }

    @Override
    public void paintDropLineBeforeItem(Graphics g, Rectangle itemBounds, Rectangle panelBounds) {
        int halfDL = getHalfDropLineThickness();
        // The line width is twice the half thickness, so half of it lies on each side of the item
        // edge.
        int dropLineWidth = 2 * halfDL;

        int dropLineXPosition = itemBounds.x - halfDL;
        int leftMost = panelBounds.x; // lower bound of drop line caret
        // Clamp example: half thickness 2, item x 0, panel x 0 gives max(0, −2) = 0.
        dropLineXPosition = Math.max(leftMost, dropLineXPosition);

        Rectangle rect = new Rectangle(dropLineXPosition, 0, dropLineWidth, panelBounds.height);
        paintDropLine(g, rect);
    }

    @Override
    public void paintDropLineAfterItem(Graphics g, Rectangle itemBounds, Rectangle panelBounds) {
        int halfDropLine = getHalfDropLineThickness();
        int dropLineWidth = 2 * halfDropLine;

        int dropLineXPosition = itemBounds.x + itemBounds.width - halfDropLine;
        // Example: panel x 0 and width 100, item x 80 and width 20, half thickness 2 gives
        // position 98, which is clamped to 96 so the 4-pixel line ends at 100.
        int rightMost = panelBounds.x + panelBounds.width - dropLineWidth; // higher bound of drop line caret
        dropLineXPosition = Math.min(rightMost, dropLineXPosition);

        Rectangle rect = new Rectangle(dropLineXPosition, 0, dropLineWidth, panelBounds.height);
        paintDropLine(g, rect);
    }
}
