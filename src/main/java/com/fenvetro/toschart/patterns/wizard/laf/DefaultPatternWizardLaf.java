/*
 * Supplies the colors, fonts, icons and cursors for the pattern wizard's default appearance. One
 * object answers every PatternWizardLaf query and hands out per-state sub-objects (regular, hover,
 * pressed, dragged) for pattern items, buttons, candle points, comparisons and item adders. Each
 * sub-object is a stateless private nested class created once as a field, so repeated getter calls
 * return the same instance. Most values come from shared static constants, so states differ only
 * where a class overrides them. Arrow, wedge and dot icons are drawn in a 16-pixel square in the
 * host component's foreground color, while the other icons are image resources loaded through
 * IconInfo.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import com.fenvetro.toschart.widgets.CursorUtils;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DefaultPatternWizardLaf implements PatternWizardLaf {
    /**
     * Image icons are located through IconInfo with this class as the lookup anchor and are always
     * handed out through getIconDefault.
     */
    private static final IconInfo CUSTOMIZE = new IconInfo("customize.png", false, DefaultPatternWizardLaf.class);
    private static final IconInfo DELETE = new IconInfo("delete.png", false, DefaultPatternWizardLaf.class);
    private static final IconInfo ADD = new IconInfo("add.png", false, DefaultPatternWizardLaf.class);

    private static final Color UP_BORDER_COLOR = Color.GREEN;
    private static final Color DOWN_BORDER_COLOR = Color.RED;
    private static final Color DOJI_BORDER_COLOR = Color.WHITE;
    /**
     * An alpha of 100 out of 255 makes the up, down and doji fills roughly 39% opaque, so whatever
     * lies beneath them stays visible.
     */
    private static final Color UP_FILL_COLOR = new Color(128, 255, 128, 100);
    private static final Color DOWN_FILL_COLOR = new Color(255, 128, 128, 100);
    private static final Color DOJI_FILL_COLOR = new Color(192, 192, 192, 100);
    /**
     * Alpha 160 makes the mixed-candle fill more opaque than the up, down and doji fills.
     */
    private static final Color MIXED_FILL_COLOR = new Color(64, 64, 64, 160);
    private static final Color MIXED_BORDER_COLOR = Color.GRAY;
    private static final Color MIXED_TEXT_COLOR = Color.WHITE;
    private static final Color MIXED_TEXT_BACKGROUND_COLOR = Color.BLACK;
    private static final Color INDEX_COLOR = Color.LIGHT_GRAY;

    private static final Color CANDLE_POINT_FILL_COLOR = Color.LIGHT_GRAY;
    private static final Color CANDLE_POINT_BORDER_COLOR = Color.BLACK;

    private static final Color HIGHLIGHT_COLOR = Color.CYAN;
    /**
     * Used as the pressed button fill and the hover adder fill.
     */
    private static final Color TRANSPARENT_CYAN = new Color(0, 255, 255, 100);
    private static final Color TRANSPARENT_BLUE = new Color(0, 128, 255, 100);
    private static final Color COMPARISON_LABEL_BACKGROUND_COLOR = Color.BLACK;
    private static final Color COMPARISON_LABEL_TEXT_COLOR = Color.WHITE;
    private static final Color COMPARISON_LINE_COLOR = Color.GRAY;
    /**
     * No alpha argument is given, so the background is fully opaque.
     */
    private static final Color MAIN_BACKGROUND_COLOR = new Color(48, 48, 48);
    private static final Color MARKER_COLOR = Color.LIGHT_GRAY;

    /**
     * Alpha 50 makes the adder fill fainter than any candle fill.
     */
    private static final Color ADDER_FILL_COLOR = new Color(192, 192, 192, 50);
    private static final Color ADDER_BORDER_COLOR = Color.GRAY;


    /**
     * Also the base of the 12-point drop-here and index font. If the "Courier" family is not
     * installed, AWT substitutes a default font.
     */
    private static final Font COMPARISON_LABEL_FONT = new Font("Courier", Font.PLAIN, 16);
    /**
     * Shared by mixed-candle labels and candle points, so changing it resizes both.
     */
    private static final Font SMALL_FONT = new Font("Courier", Font.PLAIN, 10);

    private static final Color LABEL_BORDER_COLOR = Color.BLACK;
    private static final Color LABEL_TEXT_COLOR = Color.WHITE;
    /**
     * Also used for the hover button fill, the hover text background, and the hover comparison
     * line and label background.
     */
    private static final Color CANDLE_POINT_HOVER_FILL_COLOR = new Color(0, 128, 255);

    /**
     * Used as both the width and the height of every drawn icon and as the base of the arrow and
     * wedge coordinates. The shapes use fixed pixel offsets (4 and 7), so a smaller value would
     * push them past the icon's edge.
     */
    private static final int ICON_SIZE = 16;
    /**
     * Each state object is built once per instance and holds no state, so callers may keep and
     * share the returned references.
     */
    private final DefaultRegularPatternItemLaf regularPatternItemLaf = new DefaultRegularPatternItemLaf();
    private final DefaultDraggedPatternItemLaf draggedPatternItemLaf = new DefaultDraggedPatternItemLaf();
    private final DefaultCurrentDraggedPatternItemLaf currentDraggedPatternItemLaf =
        new DefaultCurrentDraggedPatternItemLaf();
    private final DefaultHoverPatternItemLaf hoverPatternItemLaf = new DefaultHoverPatternItemLaf();
    private final DefaultRegularButtonLaf regularButtonLaf = new DefaultRegularButtonLaf();
    private final DefaultHoverButtonLaf hoverButtonLaf = new DefaultHoverButtonLaf();
    private final DefaultPressedButtonLaf pressedButtonLaf = new DefaultPressedButtonLaf();
    private final DefaultRegularComparisonLaf regularComparisonLaf = new DefaultRegularComparisonLaf();
    private final DefaultHoverComparisonLaf hoverComparisonLaf = new DefaultHoverComparisonLaf();
    private final DefaultPressedComparisonLaf pressedComparisonLaf = new DefaultPressedComparisonLaf();
    private final DefaultRegularItemAdderLaf regularItemAdderLaf = new DefaultRegularItemAdderLaf();
    private final DefaultHoverItemAdderLaf hoverItemAdderLaf = new DefaultHoverItemAdderLaf();
    private final DefaultPressedItemAdderLaf pressedItemAdderLaf = new DefaultPressedItemAdderLaf();
    private final DefaultRegularCandlePointLaf regularCandlePointLaf = new DefaultRegularCandlePointLaf();
    private final DefaultHoverCandlePointLaf hoverCandlePointLaf = new DefaultHoverCandlePointLaf();
    private final DefaultPressedCandlePointLaf pressedCandlePointLaf = new DefaultPressedCandlePointLaf();

    @Override
    public PatternItemLaf getRegularPatternItemLaf() {
        return regularPatternItemLaf;
    }

    @Override
    public PatternItemLaf getDraggedPatternItemLaf() {
        return draggedPatternItemLaf;
    }

    @Override
    public PatternItemLaf getCurrentDraggedPatternItemLaf() {
        return currentDraggedPatternItemLaf;
    }

    @Override
    public PatternItemLaf getHoverPatternItemLaf() {
        return hoverPatternItemLaf;
    }

    @Override
    public PatternItemButtonLaf getRegularButtonLaf() {
        return regularButtonLaf;
    }

    @Override
    public PatternItemButtonLaf getHoverButtonLaf() {
        return hoverButtonLaf;
    }

    @Override
    public PatternItemButtonLaf getPressedButtonLaf() {
        return pressedButtonLaf;
    }

    @Override
    public CandlePointLaf getRegularCandlePointLaf() {
        return regularCandlePointLaf;
    }

    @Override
    public CandlePointLaf getHoverCandlePointLaf() {
        return hoverCandlePointLaf;
    }

    @Override
    public CandlePointLaf getPressedCandlePointLaf() {
        return pressedCandlePointLaf;
    }

    @Override
    public ComparisonLaf getRegularComparisonLaf() {
        return regularComparisonLaf;
    }

    @Override
    public ComparisonLaf getHoverComparisonLaf() {
        return hoverComparisonLaf;
    }

    @Override
    public ComparisonLaf getPressedComparisonLaf() {
        return pressedComparisonLaf;
    }

    @Override
    public Font getComparisonLabelFont() {
        return COMPARISON_LABEL_FONT;
    }

    @Override
    public Font getMixedCandlesFont() {
        return SMALL_FONT;
    }

    @Override
    public Font getCandlePointsFont() {
        return SMALL_FONT;
    }

    @Override
    public Font getPatternItemIndexFont() {
        // Delegates to getDropHereFont, so the index font is also a fresh 12-point font on each
        // call.
        return getDropHereFont();
    }

    @Override
    public Font getDropHereFont() {
        // deriveFont builds a new Font on every call, with the comparison label's family and style
        // at 12 points instead of 16.
        return COMPARISON_LABEL_FONT.deriveFont(12f);
    }

    @Override
    public Color getDropHereTextColor() {
        return Color.WHITE;
    }

    @Override
    public Color getComparisonAdderHighlightColor() {
        // The same cyan is used for hover and dragged borders and the pressed comparison line.
        return HIGHLIGHT_COLOR;
    }

    @Override
    public Color getMainBackgroundColor() {
        return MAIN_BACKGROUND_COLOR;
    }

    @Override
    public Color getGridColor() {
        return Color.GRAY;
    }

    @Override
    public Color getDragNDropMarkerColor() {
        return MARKER_COLOR;
    }

    @Override
    public Color getDropTargetFillColor() {
        // A new Color is built on every call; alpha 128 makes it about half opaque.
        return new Color(0, 128, 255, 128);
    }

    @Override
    public Color getDropTargetBorderColor() {
        return Color.BLUE;
    }

    @Override
    public Color getSeparatorColor() {
        return Color.GRAY;
    }

    @Override
    public PatternWizardItemAdderLaf getRegularItemAdderLaf() {
        return regularItemAdderLaf;
    }

    @Override
    public PatternWizardItemAdderLaf getHoverItemAdderLaf() {
        return hoverItemAdderLaf;
    }

    @Override
    public PatternWizardItemAdderLaf getPressedItemAdderLaf() {
        return pressedItemAdderLaf;
    }

    @Override
    public Icon getHighestIcon() {
        // The highest and lowest icons are simply the up and down arrows.
        return getArrowUpIcon();
    }

    @Override
    public Icon getLowestIcon() {
        return getArrowDownIcon();
    }

    @Override
    public Icon getDeleteIcon() {
        return DELETE.getIconDefault();
    }

    @Override
    public Icon getAdderIconForText() {
        // Returns the same ADD image that the item-adder states use for their plus icon.
        return getItemAdderIcon();
    }

    @Override
    public Icon getArrowUpIcon() {
        return getArrowIcon(1);
    }

    @Override
    public Icon getArrowDownIcon() {
        return getArrowIcon(-1);
    }

    @Override
    public Icon getWedgeUpIcon() {
        return getWedgeIcon(1);
    }

    @Override
    public Icon getWedgeDownIcon() {
        return getWedgeIcon(-1);
    }

    @Override
    public Icon getPointsIcon() {
        // Each call returns a new anonymous Icon. The foreground of c is read at paint time, so c
        // must not be null.
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Drawing on a copy that is then disposed keeps the color change off the caller's
                // Graphics.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setColor(c.getForeground());
                // Insetting by 4 on each side gives a circle of diameter 16 - 8 = 8, which spans
                // x+4 to x+12 and is centered in the 16-pixel icon.
                g2.fillOval(x + 4, y + 4, ICON_SIZE - 8, ICON_SIZE - 8);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return ICON_SIZE;
            }

            @Override
            public int getIconHeight() {
                return ICON_SIZE;
            }
        };
    }

    @Override
    public Cursor getDraggableCursor() {
        // Both cursors are shared constants from CursorUtils; nothing is created here.
        return CursorUtils.DRAGGABLE_HAND_CURSOR;
    }

    @Override
    public Cursor getDragInProgressCursor() {
        return CursorUtils.DRAGGING_HAND_CURSOR;
    }

    // Arrow with its tip up for positive orientation and down for negative one
    @NotNull
    private static Icon getArrowIcon(int orientation) {
        // For orientation 1: x = 8, y = 8 - 7 = 1 and dy = 7. The points are tip (8,1), head
        // corners (12,8) and (4,8), and a shaft 2 pixels wide (x 7 to 9) from y 8 down to y 15.
        int size = 4;
        int dx = 1;
        int x = ICON_SIZE / 2;
        // Places the tip 7 pixels from the center, one pixel inside the top edge for orientation 1
        // and at y 15 for -1. Only ±1 keeps the shape inside the 16-pixel icon.
        int y = ICON_SIZE / 2 - orientation * 7;
        int dy = orientation * 7;
        // The seven points run from the tip, down the right side of the head and shaft, and back
        // up the left side, so the outline never crosses itself.
        Polygon arrow = new Polygon(new int[] { x, x + size, x + dx, x + dx,
            x - dx, x - dx, x - size },
            new int[] {y, y + dy, y + dy, y + 2 * dy, y + 2 * dy, y + dy, y + dy}, 7);
        return new PolygonIcon(ICON_SIZE, ICON_SIZE, arrow);
    }

    // Chevron-like wedge pointing up for positive orientation and down for negative one
    private static Icon getWedgeIcon(int orientation){
        // For orientation 1: x = 8, dy = 8, dy1 = 4 and dyThickness = 2. This gives apex (8,4),
        // arms to (12,8) and (4,8), and an inner notch at (8,6), which leaves a chevron 2 pixels
        // thick. Orientation -1 mirrors it about y = 8, with the apex at (8,12) and the notch at
        // (8,10).
        int size = 4;
        int thickness = 2;

        int x = ICON_SIZE / 2;
        // The name dy is used, but this is the vertical center (8) where both arm ends sit. Only
        // dy1 and dyThickness flip with orientation.
        int dy = ICON_SIZE / 2;
        int dy1 = orientation * 4;
        int dyThickness = orientation * 2;

        Polygon wedge = new Polygon(new int[] { x, x + size, x + thickness, x,
            x - thickness, x - size },
            new int[] {dy - dy1, dy, dy, dy - dy1 + dyThickness, dy, dy},
            6);
        return new PolygonIcon(ICON_SIZE, ICON_SIZE, wedge);
    }

    private static Icon getItemAdderIcon() {
        return ADD.getIconDefault();
    }

    /**
     * Paints a fixed polygon, given in icon-local coordinates, at the position Swing passes to
     * paintIcon.
     */
    private static class PolygonIcon implements Icon {
        private final Polygon polygon;

        private final int width;
        private final int height;

        public PolygonIcon(int width, int height, Polygon polygon) {
            this.width = width;
            this.height = height;
            // Rebuilds the polygon from the given points, so this icon holds its own Polygon
            // instance rather than the caller's.
            this.polygon = new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The color comes from the host component's foreground at each paint, so the same icon
            // follows that component's current foreground. The color set here stays on g
            // afterwards.
            g.setColor(c.getForeground());
            // Moving the origin lets the polygon's 0-to-16 coordinates land at (x,y). The matching
            // negative translate below returns g to the caller's origin.
            g.translate(x, y);
            g.fillPolygon(polygon);
            // Stroking the outline after filling adds the boundary pixels that a fill alone can
            // leave out, so small shapes keep their full extent.
            g.drawPolygon(polygon);
            g.translate(-x, -y);
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }
    }

    /**
     * Base palette for pattern items. The dragged and current-dragged states subclass it and
     * override colors, while the hover state wraps an instance of it.
     */
    private static class DefaultRegularPatternItemLaf implements PatternItemLaf {
        public DefaultRegularPatternItemLaf() {
        }

        @Override
        public Color getUpBorderColor() {
            return UP_BORDER_COLOR;
        }

        @Override
        public Color getUpFillColor() {
            return UP_FILL_COLOR;
        }

        @Override
        public Color getDownBorderColor() {
            return DOWN_BORDER_COLOR;
        }

        @Override
        public Color getDownFillColor() {
            return DOWN_FILL_COLOR;
        }

        @Override
        public Color getDojiBorderColor() {
            return DOJI_BORDER_COLOR;
        }

        @Override
        public Color getDojiFillColor() {
            return DOJI_FILL_COLOR;
        }

        @Override
        public Color getMixedCandlesBorderColor() {
            return MIXED_BORDER_COLOR;
        }

        @Override
        public Color getMixedCandlesFillColor() {
            return MIXED_FILL_COLOR;
        }

        @Override
        public Color getMixedCandlesTextColor() {
            return MIXED_TEXT_COLOR;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return MIXED_TEXT_BACKGROUND_COLOR;
        }

        @Override
        public Color getIndexColor() {
            return INDEX_COLOR;
        }
    }

    /**
     * Dragged state: every border and the index turn cyan, and the fills keep their hues at alpha
     * 25 (about 10% opaque). The doji fill here is built on white rather than the regular gray.
     * The mixed text color is inherited white.
     */
    private static class DefaultDraggedPatternItemLaf extends DefaultRegularPatternItemLaf {
        private static final int ALPHA = 25;

        @Override
        public Color getUpBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getUpFillColor() {
            // A new Color is built on every call, as in the other fill getters of this class.
            return new Color(128, 255, 128, ALPHA);
        }

        @Override
        public Color getDownBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getDownFillColor() {
            return new Color(255, 128, 128, ALPHA);
        }

        @Override
        public Color getDojiBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getDojiFillColor() {
            return new Color(255, 255, 255, ALPHA);
        }

        @Override
        public Color getMixedCandlesBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getMixedCandlesFillColor() {
            return new Color(128, 128, 128, ALPHA);
        }

        @Override
        public Color getIndexColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            // Follows this class's own mixed fill, so the text background is the faint gray, not
            // the regular black.
            return getMixedCandlesFillColor();
        }
    }

    /**
     * Current-dragged state: every border, fill, index and text-background color becomes one dark
     * gray at alpha 220. Only the mixed text color, inherited white, stays readable on it.
     */
    private static class DefaultCurrentDraggedPatternItemLaf extends DefaultRegularPatternItemLaf {
        private static final Color GRAY_OUT = new Color(100, 100, 100, 220);

        @Override
        public Color getUpBorderColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getUpFillColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getDownBorderColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getDownFillColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getDojiBorderColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getDojiFillColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getMixedCandlesBorderColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getMixedCandlesFillColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getIndexColor() {
            return GRAY_OUT;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return GRAY_OUT;
        }
    }

    /**
     * Hover state: borders become cyan, and every other color is the regular color passed through
     * Color.brighter. Brighter divides each channel by 0.7, caps it at 255 and keeps alpha. For
     * example, up fill (128,255,128,100) becomes (182,255,182,100), mixed fill 64 becomes 91,
     * light-gray 192 caps to white, and black only reaches a very dark gray.
     */
    private static class DefaultHoverPatternItemLaf implements PatternItemLaf {
        /**
         * A static nested class cannot reach the outer regularPatternItemLaf field, so it keeps
         * its own stateless instance of the regular palette.
         */
        private final DefaultRegularPatternItemLaf delegate = new DefaultRegularPatternItemLaf();

        public DefaultHoverPatternItemLaf() {
        }

        @Override
        public Color getUpBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getUpFillColor() {
            return delegate.getUpFillColor().brighter();
        }

        @Override
        public Color getDownBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getDownFillColor() {
            return delegate.getDownFillColor().brighter();
        }

        @Override
        public Color getDojiBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getDojiFillColor() {
            return delegate.getDojiFillColor().brighter();
        }

        @Override
        public Color getMixedCandlesBorderColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getMixedCandlesFillColor() {
            return delegate.getMixedCandlesFillColor().brighter();
        }

        @Override
        public Color getMixedCandlesTextColor() {
            // White is already at the 255 cap, so brighter leaves the hover text color white.
            return delegate.getMixedCandlesTextColor().brighter();
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return delegate.getMixedCandlesTextBackgroundColor().brighter();
        }

        @Override
        public Color getIndexColor() {
            return delegate.getIndexColor().brighter();
        }
    }

    /**
     * Regular button palette: candle button colors match the regular candle point colors, and
     * trend labels reuse the white-on-black mixed-text colors. The menu icon is the CUSTOMIZE
     * image.
     */
    private static class DefaultRegularButtonLaf implements PatternItemButtonLaf {

        @Override
        public Color getCandleButtonBorderColor() {
            return CANDLE_POINT_BORDER_COLOR;
        }

        @Override
        public Color getCandleButtonFillColor() {
            return CANDLE_POINT_FILL_COLOR;
        }

        @Override
        public Color getMixedCandlesTextColor() {
            return MIXED_TEXT_COLOR;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return MIXED_TEXT_BACKGROUND_COLOR;
        }

        @Override
        public Color getTrendLabelTextColor() {
            return MIXED_TEXT_COLOR;
        }

        @Override
        public Color getTrendLabelBackgroundColor() {
            return MIXED_TEXT_BACKGROUND_COLOR;
        }

        @Override
        public Icon getMenuIcon() {
            return CUSTOMIZE.getIconDefault();
        }
    }

    /**
     * Hover button: the fill and text background switch to the hover blue, and the other colors
     * are inherited from the regular button.
     */
    private static class DefaultHoverButtonLaf extends DefaultRegularButtonLaf {
        @Override
        public Color getCandleButtonFillColor() {
            return CANDLE_POINT_HOVER_FILL_COLOR;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return CANDLE_POINT_HOVER_FILL_COLOR;
        }

        /**
         * Calls the overridable getter rather than a constant, so the trend label background
         * always matches this class's text background.
         */
        @Override
        public Color getTrendLabelBackgroundColor() {
            return getMixedCandlesTextBackgroundColor();
        }
    }

    /**
     * Pressed button: the fill and text background become translucent cyan, and the trend label
     * background follows the text background.
     */
    private static class DefaultPressedButtonLaf extends DefaultRegularButtonLaf {
        @Override
        public Color getCandleButtonFillColor() {
            return TRANSPARENT_CYAN;
        }

        @Override
        public Color getMixedCandlesTextBackgroundColor() {
            return TRANSPARENT_CYAN;
        }

        @Override
        public Color getTrendLabelBackgroundColor() {
            // Dispatches to the override above, so it also yields translucent cyan.
            return getMixedCandlesTextBackgroundColor();
        }
    }

    /**
     * Regular candle point: light-gray fill, black border and black text, the same as the regular
     * button.
     */
    private static class DefaultRegularCandlePointLaf implements CandlePointLaf {
        @Override
        public Color getCandlePointBorderColor() {
            return CANDLE_POINT_BORDER_COLOR;
        }

        @Override
        public Color getCandlePointFillColor() {
            return CANDLE_POINT_FILL_COLOR;
        }

        @Override
        public Color getCandlePointTextColor() {
            return Color.BLACK;
        }
    }

    /**
     * Hover candle point: only the fill changes, to the hover blue.
     */
    private static class DefaultHoverCandlePointLaf implements CandlePointLaf {
        @Override
        public Color getCandlePointBorderColor() {
            return CANDLE_POINT_BORDER_COLOR;
        }

        @Override
        public Color getCandlePointFillColor() {
            return CANDLE_POINT_HOVER_FILL_COLOR;
        }

        @Override
        public Color getCandlePointTextColor() {
            return Color.BLACK;
        }
    }

    /**
     * Pressed candle point: a solid blue fill, paired with white text instead of black to stay
     * legible.
     */
    private static class DefaultPressedCandlePointLaf implements CandlePointLaf {
        @Override
        public Color getCandlePointBorderColor() {
            return CANDLE_POINT_BORDER_COLOR;
        }

        @Override
        public Color getCandlePointFillColor() {
            return Color.BLUE;
        }

        @Override
        public Color getCandlePointTextColor() {
            return Color.WHITE;
        }
    }

    /**
     * Regular comparison: a gray line and a white-on-black label. The label border is also black,
     * so it blends with the background.
     */
    private static class DefaultRegularComparisonLaf implements ComparisonLaf {

        @Override
        public Color getComparisonLineColor() {
            return COMPARISON_LINE_COLOR;
        }

        @Override
        public Color getLabelBackgroundColor() {
            return COMPARISON_LABEL_BACKGROUND_COLOR;
        }

        @Override
        public Color getLabelBorderColor() {
            return LABEL_BORDER_COLOR;
        }

        @Override
        public Color getLabelTextColor() {
            return COMPARISON_LABEL_TEXT_COLOR;
        }
    }

    /**
     * Hover comparison: the line and label background both use the hover blue, with white text.
     */
    private static class DefaultHoverComparisonLaf implements ComparisonLaf {
        @Override
        public Color getComparisonLineColor() {
            return CANDLE_POINT_HOVER_FILL_COLOR;
        }

        @Override
        public Color getLabelBackgroundColor() {
            return CANDLE_POINT_HOVER_FILL_COLOR;
        }

        @Override
        public Color getLabelBorderColor() {
            return LABEL_BORDER_COLOR;
        }

        @Override
        public Color getLabelTextColor() {
            return LABEL_TEXT_COLOR;
        }
    }

    /**
     * Pressed comparison: the line turns cyan while the label returns to the regular black
     * background.
     */
    private static class DefaultPressedComparisonLaf implements ComparisonLaf {
        @Override
        public Color getComparisonLineColor() {
            return HIGHLIGHT_COLOR;
        }

        @Override
        public Color getLabelBackgroundColor() {
            return COMPARISON_LABEL_BACKGROUND_COLOR;
        }

        @Override
        public Color getLabelBorderColor() {
            return LABEL_BORDER_COLOR;
        }

        @Override
        public Color getLabelTextColor() {
            return LABEL_TEXT_COLOR;
        }
    }

    /**
     * Regular adder: gray border and a faint gray fill. All three adder states share the ADD icon
     * and differ only in border and fill.
     */
    private static class DefaultRegularItemAdderLaf implements PatternWizardItemAdderLaf {
        @Override
        public Color getBorderColor() {
            return ADDER_BORDER_COLOR;
        }

        @Override
        public Color getFillColor() {
            return ADDER_FILL_COLOR;
        }

        @Override
        public Icon getPlusIcon() {
            return getItemAdderIcon();
        }
    }

    /**
     * Hover adder: a cyan border over the translucent cyan fill.
     */
    private static class DefaultHoverItemAdderLaf implements PatternWizardItemAdderLaf {
        @Override
        public Color getBorderColor() {
            return Color.CYAN;
        }

        @Override
        public Color getFillColor() {
            return TRANSPARENT_CYAN;
        }

        @Override
        public Icon getPlusIcon() {
            return getItemAdderIcon();
        }
    }

    /**
     * Pressed adder: a solid blue border over translucent blue (0,128,255) at alpha 100.
     */
    private static class DefaultPressedItemAdderLaf implements PatternWizardItemAdderLaf {
        @Override
        public Color getBorderColor() {
            return Color.BLUE;
        }

        @Override
        public Color getFillColor() {
            return TRANSPARENT_BLUE;
        }

        @Override
        public Icon getPlusIcon() {
            return getItemAdderIcon();
        }
    }
}
