/*
 * Draws and measures small chart labels for list renderers: rounded order pills, notched position
 * flags and arrow-shaped alert pills. Order pills can carry leading icons, a cancel icon and
 * stacked crescents for multiple orders. Sizes given in font-size units, the *_FS constants and
 * the PillParams gaps, become pixels through the look-and-feel's FontSizeConverter, so the shapes
 * scale with the font. calcOrderWidth, calcCloseIconRect and calcAlertRect repeat the arithmetic
 * of paintOrder and paintAlert, so callers can size or hit-test a label without drawing; changing
 * one side alone makes them disagree. The painting methods that switch antialiasing on put the
 * previous hint back before they return.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * encapsulates graphics routines used by different lists renderers. this class is a singleton.
 */
public enum GraphicsPrimitives {
    /**
     * Single shared instance; the enum has no per-instance state.
     */
    INSTANCE;

    /**
     * Empty icon array for pills without leading icons, so the icon loops do nothing and
     * getIconsWidth gives 0.
     */
    public static final Icon[] NO_ICONS = new Icon[0];
    /**
     * One-pixel image shared by every createMockGraphics call; it only supplies a Graphics2D for
     * measuring fonts.
     */
    private static final BufferedImage MOCK_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /**
     * Depth in pixels of the notch cut into the right edge of a position flag; unlike the *_FS
     * sizes, it does not scale with the font.
     */
    private static final int CORNER_XOFF = 5; // x offset to make corner

    /**
     * Defines spacing between multiply order pills
     */
    private static final float MULTI_PILL_SPACING_FS = 0.1f;

    /**
     * Defines the horizontal shift between multiply order pills
     */
    private static final float MULTI_PILL_SHIFT_FS = 0.2f;

    /**
     * Defines the gap between icons and text
     */
    private static final float ICON_GAP_FS = 0.18f;

    /**
     * order alert pill gap between trailing arrow icon
     */
    private static final float ALERT_PILL_ICON_GAP_FS = 0.4f;

    /**
     * order alert pill gap between leading arrow icon
     */
    private static final float ALERT_PILL_HGAP_FS = 0.7f;

    /**
     * order alert pill line thickness
     */
    private static final float ALERT_PILL_LINE_FS = 0.1f;

    /**
     * Returns an overall height of the order cell according to the provided font height
     * 
     * @param aFont
     *            the font
     * @return overall height of the order cell
     */
    public static int getHeight(Font aFont) {
        int fontSize = aFont.getSize();
        // Pads the text above and below by 30% of the font size, rounded; for a 12-point font,
        // round(3.6) = 4, so the height is 12 + 2 * 4 = 20.
        return fontSize + Math.round(fontSize * 0.3f) * 2;
    }

    /**
     * Paints an order pill (used by list renderers)
     * 
     * @param g
     *            graphics context
     * @param x
     *            x position
     * @param y
     *            y position
     * @param msg
     *            message (usual way as "2.60 DAY GOOD WORKING")
     * @param direction
     *            direction of the order
     * @param laf
     *            the ChartLookAndFeel (to get colors appropriate)
     * @param pilCancelIconPt
     *            (out) field point of the cancel icon starting coordinates
     * @param multiPill
     *            true, if you need to show multi pill
     * @return the rectangle width
     */
    public int paintOrder(Graphics2D g, int x, int y, String msg, ActiveTraderRendererDirection direction,
            ChartLookAndFeel laf, Point pilCancelIconPt, boolean multiPill)
    {
        // Uses no leading icons and the default gaps; the cancel icon is shown exactly when the
        // direction reports isWithIcon.
        return paintOrder(g, x, y, NO_ICONS, new PillParams(direction, multiPill, direction.isWithIcon(), msg),
                laf, pilCancelIconPt);
    }

    /**
     * Immutable set of what an order pill shows and how it is padded, in font-size units; the
     * four-argument constructor fills in the default gaps and radius.
     */
    public static class PillParams {

        /**
         * Default vertical gap in fonts (used for top and bottom pill borders)
         */
        private static final float DEFAULT_VERTICAL_GAP_FS = 0.3f;

        /**
         * Default horizontal gap in fonts (used for left and right pill borders)
         */
        private static final float DEFAULT_HORIZONTAL_GAP_FS = 0.5f;

        /**
         * Default pill border radius (used for the corners)
         */
        private static final float DEFAULT_BORDER_RADIUS_FS = 0.7f;

        /**
         * Pill direction
         */
        private final ActiveTraderRendererDirection direction;

        /**
         * Multi pill support
         */
        private final boolean multiPile;

        /**
         * true, if you need to show with delete order icon
         */
        private final boolean withDeleteIcon;

        /**
         * The pill message
         */
        private final String message;

        /**
         * Top and bottom border padding in fonts
         */
        private final float verticalGapFs;

        /**
         * Left and right border padding in fonts
         */
        private final float horizontalGapFs;

        /**
         * Corners border radius in fonts
         */
        private final float borderRadiusFs;

        public PillParams(ActiveTraderRendererDirection direction, boolean multiPill, boolean withDeleteIcon,
                String message, float verticalGapFs, float horizontalGapFs, float borderRadiusFs)
        {
            this.direction = direction;
            multiPile = multiPill;
            this.withDeleteIcon = withDeleteIcon;
            this.message = message;
            this.verticalGapFs = verticalGapFs;
            this.horizontalGapFs = horizontalGapFs;
            this.borderRadiusFs = borderRadiusFs;
        }

        public PillParams(ActiveTraderRendererDirection direction, boolean multiPill, boolean withDeleteIcon,
                String message)
        {
            this(direction, multiPill, withDeleteIcon, message, DEFAULT_VERTICAL_GAP_FS, DEFAULT_HORIZONTAL_GAP_FS,
                    DEFAULT_BORDER_RADIUS_FS);
        }

        public ActiveTraderRendererDirection getDirection() {
            return direction;
        }

        public boolean isMultiPile() {
            return multiPile;
        }

        public boolean isWithDeleteIcon() {
            return withDeleteIcon;
        }

        public String getMessage() {
            return message;
        }

        public float getVerticalGapFs() {
            return verticalGapFs;
        }

        public float getHorizontalGapFs() {
            return horizontalGapFs;
        }

        public float getBorderRadiusFs() {
            return borderRadiusFs;
        }
    }

    /**
     * Returns the pill size without drawing. The width is the icons, the text and the left and
     * right gaps, plus the cancel icon and one icon gap when shown, plus two spacing-and-shift
     * steps for a multi pill. The height is the font size plus two vertical gaps. This width
     * equals what paintOrder returns, because the 2 * (hGap - borderRadius) in its body plus its
     * two radius-wide caps adds back up to 2 * hGap. For example, text 40, no icons, hGap 6,
     * cancel icon 10 and icon gap 2 give 64.
     */
    public Dimension calcOrderWidth(Graphics2D g, Icon[] leadingIcons, PillParams pillParams, ChartLookAndFeel laf) {
        // Fails at once on a null look-and-feel, with the parameter name as the message.
        if (laf == null) {
            throw new NullPointerException("laf");
        }
        Font font = g.getFont();
        boolean withDeleteIcon = pillParams.isWithDeleteIcon();
        // The multiplier is 1 or 0, so the extra width for the two trailing crescents counts only
        // for a multi pill.
        int isMultiMultiplier = pillParams.isMultiPile() ? 1 : 0;
        int multiShift = isMultiMultiplier * 2 * (getMultiPillSpacing(laf) + getMultiPillShift(laf));
        int iconGap = getIconGap(laf);
        int leftIconsWidth = getIconsWidth(leadingIcons, iconGap);
        int textWidth = g.getFontMetrics().stringWidth(pillParams.getMessage());
        int hGap = laf.getFontSizeConverter().convertFontSizeToPixels(pillParams.getHorizontalGapFs());
        int rectWidth = leftIconsWidth + textWidth + 2 * hGap
                + (withDeleteIcon ? laf.getOrderPillCancelIcon().getIconWidth() + iconGap : 0);
        int vGap = laf.getFontSizeConverter().convertFontSizeToPixels(pillParams.getVerticalGapFs());
        return new Dimension(rectWidth + multiShift, font.getSize() + 2 * vGap);
    }

    /**
     * Returns the cancel icon's area relative to the pill's top-left corner, or an empty rectangle
     * when the pill has no cancel icon. It needs the same font on g as paintOrder, since the text
     * width decides the x offset.
     */
    public Rectangle calcCloseIconRect(Graphics2D g, Icon[] leadingIcons, PillParams pillParams, ChartLookAndFeel laf) {
        if (laf == null) {
            throw new NullPointerException("laf");
        }
        Rectangle rect = new Rectangle();

        boolean withDeleteIcon = pillParams.isWithDeleteIcon();
        if (!withDeleteIcon) {
            return rect;
        }

        Font font = g.getFont();
        int isMultiMultiplier = pillParams.isMultiPile() ? 1 : 0;
        int multiShift = isMultiMultiplier * 2 * (getMultiPillSpacing(laf) + getMultiPillShift(laf));
        int iconGap = getIconGap(laf);
        int leftIconsWidth = getIconsWidth(leadingIcons, iconGap);
        int textWidth = g.getFontMetrics().stringWidth(pillParams.getMessage());
        int hGap = laf.getFontSizeConverter().convertFontSizeToPixels(pillParams.getHorizontalGapFs());

        // Same horizontal offset paintOrder uses for the icon, minus the pill's own x: left gap,
        // icons with their gaps, text, then one icon gap.
        rect.x = hGap + leftIconsWidth + textWidth + iconGap;
        rect.width = laf.getOrderPillCancelIcon().getIconWidth();
        // Vertically the area covers the font-size band below the top gap, not the icon's own
        // height.
        rect.y = laf.getFontSizeConverter().convertFontSizeToPixels(pillParams.getVerticalGapFs());
        rect.height = font.getSize();

        return rect;
    }

    /**
     * Draws an order pill
     *
     * @param g
     *            graphics context
     * @param x
     *            x position
     * @param y
     *            y position
     * @param leadingIcons
     *            pill leading icons: symbol, quantity etc
     * @param pillParams
     *            order params
     * @param laf
     *            the ChartLookAndFeel (to get colors appropriate)
     * @param closeIconRelLoc
     *            (out) field point of the cancel icon starting coordinates
     * @return the rectangle width
     */
    public int paintOrder(Graphics2D g, int x, int y, Icon[] leadingIcons, PillParams pillParams, ChartLookAndFeel laf,
            Point closeIconRelLoc)
    {
        // The hint is saved so the caps' curves can be antialiased without leaving the caller's
        // antialiasing setting changed.
        Object oldAAHints = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        GraphicsUtils.enableAntialiasing(g);

        String msg = pillParams.getMessage();
        ActiveTraderRendererDirection direction = pillParams.getDirection();
        boolean isMultiPile = pillParams.isMultiPile();
        boolean withDeleteIcon = pillParams.isWithDeleteIcon();
        final Font font = g.getFont();

        FontSizeConverter fontSizeConverter = laf.getFontSizeConverter();
        int vGap = fontSizeConverter.convertFontSizeToPixels(pillParams.getVerticalGapFs());
        int hGap = fontSizeConverter.convertFontSizeToPixels(pillParams.getHorizontalGapFs());
        int height = font.getSize() + 2 * vGap;
        int iconGap = getIconGap(laf);
        int leftIconsWidth = getIconsWidth(leadingIcons, iconGap);
        int borderRadius = fontSizeConverter.convertFontSizeToPixels(pillParams.getBorderRadiusFs());
        int textWidth = g.getFontMetrics().stringWidth(msg);
        Icon orderPillCancelIcon = laf.getOrderPillCancelIcon();
        // This is the width of the flat body only, because each rounded cap takes borderRadius out
        // of the side gap. With text 40, no icons, hGap 6, radius 5 and no cancel icon, the body
        // is 40 + 2 * (6 - 5) = 42, and the method returns 42 + 2 * 5 = 52.
        final int rectWidth = leftIconsWidth + textWidth + 2 * (hGap - borderRadius)
                + (withDeleteIcon ? orderPillCancelIcon.getIconWidth() + iconGap : 0);
        final int isMultiMultiplier = isMultiPile ? 1 : 0;

        // Each cap is half of an ellipse two radii wide and as tall as the pill, and the clip
        // rectangles keep only the outer half. The left cap covers x to x + radius, the body
        // covers rectX to rectEndX + radius, and the right cap covers the next radius.
        final Shape left = new Ellipse2D.Double(x, y, 2 * borderRadius, height);
        final Shape leftClip = new Rectangle2D.Double(x, y, borderRadius, height);
        final int rectEndX = x + rectWidth;
        final Shape right = new Ellipse2D.Double(rectEndX, y, 2 * borderRadius, height);
        final Shape rightClip = new Rectangle2D.Double(rectEndX + borderRadius, y, borderRadius, height);
        g.setColor(laf.getOrderPillBackgroundColor(direction));
        final int rectX = x + borderRadius;

        // The clip is intersected, not replaced, so the caps also respect the caller's clip. It is
        // restored after each fill so the next shape is not cut off.
        Shape oldClip = g.getClip();
        g.clip(leftClip);
        g.fill(left);
        g.setClip(oldClip);

        oldClip = g.getClip();
        g.clip(rightClip);
        g.fill(right);
        g.setClip(oldClip);

        int multiPillSpacing = getMultiPillSpacing(laf);
        int multiPillShift = getMultiPillShift(laf);
        int multiShift = isMultiMultiplier * 2 * (multiPillSpacing + multiPillShift);

        // Two crescents follow the right cap, each shifted one spacing-plus-shift further right.
        // The outer one ends exactly multiShift past the right cap, which is why multiShift is
        // added to the returned width.
        if (isMultiPile) {
            int right2X = rectEndX + multiPillSpacing;
            g.fill(createMultiOrderShape(right2X, y, borderRadius, multiPillShift, height));

            int right3X = right2X + multiPillSpacing + multiPillShift;
            g.fill(createMultiOrderShape(right3X, y, borderRadius, multiPillShift, height));
        }

        // paint the pill body
        g.setColor(laf.getOrderPillBackgroundColor(direction));
        g.fillRect(rectX, y, rectWidth, height);

        // paint leading icons
        int iconPos = x + hGap;
        // Icons run left to right from the left gap, each centred vertically and followed by one
        // icon gap, as getIconsWidth counts them.
        for (Icon icon : leadingIcons) {
            int yOffset = (height - icon.getIconHeight()) / 2;
            icon.paintIcon(null, g, iconPos, y + yOffset);
            iconPos += icon.getIconWidth() + iconGap;
        }

        // paint caption
        g.setColor(laf.getOrderPillTextColor(direction));
        Rectangle textRec = new Rectangle();
        FontMetrics fm = g.getFontMetrics();
        // layoutCompoundLabel centres the text vertically in the pill and left-aligns it after the
        // icons, in a box as wide as the measured text. It returns the text, cut short with an
        // ellipsis if it does not fit, and writes the line's position into textRec; adding the
        // ascent to its top gives the baseline.
        String clippedText = SwingUtilities.layoutCompoundLabel(null, fm, msg,
                null, SwingUtilities.CENTER, SwingUtilities.LEFT,
                SwingUtilities.CENTER, SwingUtilities.LEFT,
                new Rectangle(x + hGap + leftIconsWidth, y, textWidth, height), new Rectangle(), textRec, 0);
        int textX = textRec.x; // align left
        int textY = textRec.y + fm.getAscent(); // align by baseline
        g.drawString(clippedText, textX, textY);

        // paint deletion cross
        if (withDeleteIcon) {
            int iconYOffset = (height - orderPillCancelIcon.getIconHeight()) / 2;
            // Same offset calcCloseIconRect reports, here in absolute coordinates, with the icon
            // centred vertically.
            int iconX = x + hGap + leftIconsWidth + textWidth + iconGap;
            int iconY = y + iconYOffset;
            // The out-point is written only when one is supplied and the cancel icon is drawn;
            // otherwise it keeps its values.
            if (closeIconRelLoc != null) {
                closeIconRelLoc.x = iconX;
                closeIconRelLoc.y = iconY;
            }
            orderPillCancelIcon.paintIcon(null, g, iconX, iconY);
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAHints);
        // Total drawn width: two caps, the body and, for a multi pill, the crescent extension.
        return rectWidth + 2 * borderRadius + multiShift;
    }

    /**
     * Builds a crescent: the right half of an ellipse widened by borderShift, minus the plain cap
     * ellipse at the same x. This leaves a band about borderShift wide that follows the curve of a
     * right cap.
     */
    private static Shape createMultiOrderShape(int x, int y, int borderRadius, int borderShift, int height) {
        Area shape = new Area(new Arc2D.Double(x, y,
                2 * borderRadius + borderShift, height, 270, 180, Arc2D.OPEN));

        shape.subtract(new Area(new Ellipse2D.Double(x, y, 2 * borderRadius, height)));
        return shape;
    }

    /**
     * Each icon adds its width plus one gap, so the gap between the last icon and the text is
     * included; an empty array gives 0.
     */
    private static int getIconsWidth(Icon[] leadingIcons, int iconGap) {
        int result = 0;
        for (Icon icon : leadingIcons) {
            result += icon.getIconWidth() + iconGap;
        }
        return result;
    }

    /**
     * Converts on every call; no pixel value is cached.
     */
    private static int getMultiPillSpacing(ChartLookAndFeel laf) {
        return laf.getFontSizeConverter().convertFontSizeToPixels(MULTI_PILL_SPACING_FS);
    }

    private static int getMultiPillShift(ChartLookAndFeel laf) {
        return laf.getFontSizeConverter().convertFontSizeToPixels(MULTI_PILL_SHIFT_FS);
    }

    private static int getIconGap(ChartLookAndFeel laf) {
        return laf.getFontSizeConverter().convertFontSizeToPixels(ICON_GAP_FS);
    }
    
    /**
     * Text width plus the notch depth plus 4 pixels, which leaves room for the 3-pixel text inset
     * in paintPosition.
     */
    public int calcPositionWidth(Graphics g, String msg) {
        return g.getFontMetrics().stringWidth(msg) + CORNER_XOFF + 4;
    }

    /**
     * Draws a flag whose right edge has a V-shaped notch reaching CORNER_XOFF pixels in at
     * mid-height. The same five points are filled in the background colour and then outlined in
     * the border colour. Returns the width, so callers can place the next element after it.
     */
    public int paintPosition(Graphics g, int x, int y, String msg, GroupingColor color,
            ChartLookAndFeel laf)
    {
        int height = getHeight(g.getFont());
        int width = calcPositionWidth(g, msg);
        g.setColor(laf.getPosFlagBackgroundColor(color));
        g.fillPolygon(new int[] { x, x + width, x + width - CORNER_XOFF, x + width, x },
                new int[] { y, y, y + height / 2, y + height, y + height }, 5);
        g.setColor(laf.getPosFlagBorderColor(color));
        g.drawPolygon(new int[] { x, x + width, x + width - CORNER_XOFF, x + width, x },
                new int[] { y, y, y + height / 2, y + height, y + height }, 5);
        g.setColor(laf.getPosFlagFontColor(color));
        // The text starts 3 pixels in and its baseline sits 5 pixels above the bottom edge; both
        // are fixed pixel values, not font-relative.
        g.drawString(msg, x + 3, y + height - 5);
        return width;
    }

    /**
     * Computes the rectangle paintAlert returns, without drawing. (x, y) is a right-hand anchor at
     * mid-height. The shape is moved left so that its tip, or for a multi alert its trailing
     * chevrons, end two line thicknesses before x. y moves up by half the height.
     */
    public Rectangle calcAlertRect(Graphics g, int x, int y, String msg, ChartLookAndFeel laf, boolean isMulti) {
        int iconGap = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_ICON_GAP_FS);
        int hGap = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_HGAP_FS);
        int lineThickness = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_LINE_FS);

        // Body width: left gap, text, the delete icon and its gap, plus four line thicknesses for
        // a multi alert.
        int width = hGap + g.getFontMetrics().stringWidth(msg) +
                (isMulti ? 4 * lineThickness : 0) + laf.getDeleteIcon().getIconWidth() + iconGap;

        int height = getHeight(g.getFont());
        x -= (width + hGap + lineThickness * 2 + (isMulti ? 4 * lineThickness : 0));
        y -= height / 2;

        // The rectangle spans the body and the tip, hGap wide, but not the chevrons drawn past the
        // tip of a multi alert.
        return new Rectangle(x, y, width + hGap, height);
    }

    /**
     * Draws a right-pointing arrow label in colours chosen by isMouseOver, placed as in
     * calcAlertRect. It reports the cancel icon's top-left through imagePt when one is given and
     * returns the same rectangle as calcAlertRect.
     */
    public Rectangle paintAlert(Graphics2D g, int x, int y, String msg, ChartLookAndFeel laf, Point imagePt,
            boolean isMulti, boolean isMouseOver)
    {
        Object oldAAHints = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        GraphicsUtils.enableAntialiasing(g);

        int iconGap = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_ICON_GAP_FS);
        int hGap = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_HGAP_FS);
        int lineThickness = laf.getFontSizeConverter().convertFontSizeToPixels(ALERT_PILL_LINE_FS);

        final Font font = g.getFont();
        int height = getHeight(font);
        int width = hGap + g.getFontMetrics().stringWidth(msg) + (isMulti ? 4 * lineThickness : 0) +
                laf.getDeleteIcon().getIconWidth() + iconGap;

        x -= (width + hGap + lineThickness * 2 + (isMulti ? 4 * lineThickness : 0));
        y -= height / 2;

        g.setColor(laf.getAlertArrowBackgroundColor(isMouseOver));
        // Five points: the rectangular body from x to x + width, then a tip hGap further right at
        // mid-height.
        g.fillPolygon(new int[] { x, x + width, x + width + hGap, x + width, x },
                new int[] { y, y, y + height / 2, y + height, y + height }, 5);

        // A multi alert gets two chevron bands, each one line thick, the first one line thickness
        // to the right of the tip's outline and the second two line thicknesses further on. The
        // point count of 6 leaves out the repeated start point, which the polygon closes anyway.
        if (isMulti) {
            int cornerx = x + width + lineThickness;
            for (int i = 1; i < 3; i++) {
                g.fillPolygon(new int[] { cornerx, cornerx + hGap, cornerx,
                        cornerx + lineThickness, cornerx + hGap + lineThickness,
                        cornerx + lineThickness, cornerx },
                        new int[] { y, y + height / 2, y + height, y + height,
                                y + height / 2, y, y }, 6);
                cornerx += lineThickness * 2;
            }
        }
        g.setColor(laf.getAlertArrowFontColor(isMouseOver));
        // The baseline sits at the font size plus half of the 30% padding from getHeight; for a
        // 12-point font, textHeight is 4 and the baseline is 14 pixels below the top.
        int textHeight = Math.round(font.getSize() * 0.3f);
        int textX = x + hGap;
        g.drawString(msg, textX, y + font.getSize() + textHeight / 2);

        // paint deletion cross
        int iconYOffset = (height - laf.getOrderPillCancelIcon().getIconHeight()) / 2;
        // The icon follows the text directly, with no gap, and is centred vertically in the label.
        int iconX = textX + g.getFontMetrics().stringWidth(msg);
        int iconY = y + iconYOffset;
        if (imagePt != null) {
            imagePt.x = iconX;
            imagePt.y = iconY;
        }

        laf.getOrderPillCancelIcon().paintIcon(null, g, iconX, iconY);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAHints);
        return new Rectangle(x, y, width + hGap, height);
    }

    /**
     * Creates a graphics instance that can be used to calculate fonts metrics and write to an invisible image
     * 
     * @param font
     *            font used to initialize the graphics
     * @return the Graphics instance
     */
    public static Graphics2D createMockGraphics(Font font) {
        // Each call returns a new Graphics2D, owned by the caller, on the shared one-pixel image.
        // It serves for measuring text, for example with calcOrderWidth, when no on-screen
        // Graphics is at hand.
        Graphics2D g = MOCK_IMAGE.createGraphics();
        g.setFont(font);
        return g;
    }

}
