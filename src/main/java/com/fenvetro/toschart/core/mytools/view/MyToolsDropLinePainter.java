package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.regular.widgets.listeddatapanel.DropLinePainter;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Drop line painter specific for MyTools.
 */
public abstract class MyToolsDropLinePainter implements DropLinePainter {

    /**
     * The relative half thickness of the drop line with respect to the font size.
     */
    private static final float RELATIVE_HALF_DROP_LINE_THICKNESS = 0.1f;

    /**
     * The thickness is recomputed from the font size converter on every paint, so the drop line
     * follows font size changes.
     */
    private final MyToolsLafOwner lafOwner;

    /**
     * {@code MyToolsDropLinePainter} constructor.
     * Creates painter with specific look and feel.
     *
     * @param lafOwner look and feel of MyTools
     */
    protected MyToolsDropLinePainter(MyToolsLafOwner lafOwner) {
        this.lafOwner = lafOwner;
    }

    /**
     * Gets half of the thickness of the drop line.
     *
     * @return half of the thickness of the drop line.
     */
    protected int getHalfDropLineThickness() {
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        // Returns half the thickness, so callers always get an even full thickness (half times 2)
        // and can offset the line by exactly half.
        return fontSizeConverter.convertFontSizeToPixels(RELATIVE_HALF_DROP_LINE_THICKNESS);
    }

    /**
     * Paints drop line using specified graphics.
     *
     * @param g        specified graphics
     * @param dropLine the drop line to be painted
     */
    protected void paintDropLine(Graphics g, Rectangle dropLine) {
        g.setColor(lafOwner.getMyToolsLookAndFeel().getDropLineColor());
        // Fills the whole rectangle with the look and feel's drop line color.
        g.fillRect(dropLine.x, dropLine.y, dropLine.width, dropLine.height);
    }

}
