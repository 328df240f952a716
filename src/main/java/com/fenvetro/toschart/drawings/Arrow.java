package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Arrow shape built at the origin with its tip at (0, 0) and its body along negative X. Location
 * and angle are applied only when painting or measuring bounds.
 */
public class Arrow {

    /**
     * Define the available sizes for an arrow.
     */
    public enum Size {
        EXTRA_SMALL(LocalizerHook.getString_u("toschart.drawings.Arrow.Size.ExtraSmall",
                "Extra Small"),    5.0f, 1.5f, 5.0f, 1.0f),
        SMALL(      LocalizerHook.getString_u("toschart.drawings.Arrow.Size.Small",
                "Small"),          6.0f, 2.0f, 6.0f, 2.0f),
        MEDIUM(     LocalizerHook.getString_u("toschart.drawings.Arrow.Size.Medium",
                "Medium"),         7.0f, 2.5f, 7.0f, 3.0f),
        LARGE(      LocalizerHook.getString_u("toschart.drawings.Arrow.Size.Large",
                "Large"),          8.0f, 3.0f, 8.0f, 4.0f),
        EXTRA_LARGE(LocalizerHook.getString_u("toschart.drawings.Arrow.Size.ExtraLarge",
                "Extra Large"),    9.0f, 3.5f, 9.0f, 5.0f);

        private static final Map<String, Size> TEXT_LOOKUP = new HashMap<String, Size>();
        /**
         * Keyed by the truncated tail width (1 to 5). Two sizes with the same integer tail width
         * would overwrite each other.
         */
        private static final IntMap<Size> WIDTH_LOOKUP = new IntHashMap<Size>();

        private final String text;

        public final float pointerLength;
        public final float pointerWidth;
        public final float tailLength;
        public final float tailWidth;

        static {
            for (Size size : values()) {
                // Keyed by localized text, so lookups must use the same localized string.
                TEXT_LOOKUP.put(size.text, size);
                WIDTH_LOOKUP.put(size.width(), size);
            }
        }

        /**
         *
         * @param text          The string text representation for this size.
         * @param pointerLength The length of the pointer.
         * @param pointerWidth  The width of the pointer.
         * @param tailLength    The length of the tail.
         * @param tailWidth     The width of the tail.
         */
        Size(String text, float pointerLength, float pointerWidth, float tailLength, float tailWidth) {
            this.text = text;
            this.pointerLength = pointerLength;
            this.pointerWidth = pointerWidth;
            this.tailLength = tailLength;
            this.tailWidth = tailWidth;
        }

        @Override
        public String toString() {
            return text;
        }

        public int width() {
            // Truncates the tail width, e.g. 1.0f gives 1.
            return (int)tailWidth;
        }

        /**
         * @param text The string to get the size for.
         * @return The size or null if not found.
         */
        public static Size getByText(String text) {
            return TEXT_LOOKUP.get(text);
        }

        /**
         * @param width The width of the stroke to get the size for.
         * @return The size or null if not found.
         */
        public static Size valueOf(int width) {
            // Overloads the enum's name-based valueOf(String) and looks up by tail width instead,
            // e.g. 3 gives MEDIUM.
            return WIDTH_LOOKUP.get(width);
        }
    }

    private final GeneralPath pointer = new GeneralPath();
    private final Line2D tail = new Line2D.Double();

    private float tailLength;
    private float tailWidth;
    private double angle;
    private final Point2D location = new Point2D.Double();
    private Size size;

    /**
     * @param size The initial size of the arrow.
     */
    public Arrow(Size size) {
        this.setSize(size);
    }

    public Size getSize() {
        return size;
    }

    /**
     * @param size The initial size of the arrow.
     *             If size is null, the current size is retained.
     */
    public void setSize(Size size) {
        if (size != null) {
            this.size = size;
            this.resize(size.pointerLength, size.pointerWidth, size.tailLength, size.tailWidth);
        }
    }

    private void resize(float pointerLength, float pointerWidth, float tailLength, float tailWidth) {
        pointer.reset();
        pointer.moveTo(0, 0);

        // Half-height of the head includes half the tail width, e.g. MEDIUM is 2.5 + 1.5 = 4, so
        // the head is 8 px tall and 7 px long.
        float wingSize = pointerWidth + tailWidth / 2.0f;
        pointer.lineTo(-pointerLength, -wingSize);
        pointer.lineTo(-pointerLength,  wingSize);
        pointer.lineTo( 0,  0);

        if (tailLength > 0) {
            // The tail starts at the base of the head and runs further back. A zero or negative
            // length leaves a degenerate line at the tip.
            tail.setLine(-pointerLength, 0, -(pointerLength + tailLength), 0);
        } else {
            tail.setLine(0, 0, 0, 0);
        }

        this.tailLength = tailLength;
        this.tailWidth = tailWidth;
    }

    /**
     * Paints an arrow.
     * <p/>
     * @param g         The graphics to use.
     * @param highlight If true, the stroke width is increased by one to highlight the arrow.
     */
    public void paint(Graphics2D g, boolean highlight) {
        g = (Graphics2D)g.create();

        BasicStroke stroke = new BasicStroke(highlight ? 2 : 1);
        g.setStroke(stroke);

        // Translate before rotate, so the arrow turns around its tip at the given location.
        g.translate(location.getX(), location.getY());
        g.rotate(angle);
        g.draw(pointer);
        // The head is both outlined and filled, so the stroke width widens it and highlighting
        // makes it visibly larger.
        g.fill(pointer);

        if (tailLength > 0) {
            // CAP_SQUARE extends each tail end by half the stroke width.
            stroke = new BasicStroke(highlight ? tailWidth + 1 : tailWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            g.setStroke(stroke);
			g.draw(tail);
        }

        g.dispose();
    }

    public Rectangle getBoundsTransformed() {
        AffineTransform transform = new AffineTransform();
        transform.translate(location.getX(), location.getY());
        transform.rotate(angle);

        // Union the pointer and tail bounding boxes.
        return transform.createTransformedShape(pointer).getBounds().union(
               transform.createTransformedShape(tail).getBounds());
    }

    /**
     * Moves the arrow to a different location.
     *
     * @param x the x location to move to.
     * @param y the y location to move to.
     */
    public void move(double x, double y) {
        location.setLocation(x, y);
    }

    /**
     * Rotates the arrow to a new angle in radians.
     *
     * @param angle The new angle.
     */
    public void rotate(double angle) {
        this.angle = angle;
    }

    /**
     * Sets the length of the tail. This handles cases regardless of the size of the tail.
     *
     * @param tailLength The new length of the tail.
     */
    public void setTailLength(float tailLength) {
        // The head is rebuilt from the current size, so only the tail length differs from the size
        // defaults.
        this.resize(this.size.pointerLength, this.size.pointerWidth, tailLength, this.size.tailWidth);
    }

    /**
     * @return Returns the length of the tail.
     */
    public float getTailLength() {
        return this.tailLength;
    }

    /**
     * Returns a copy of the arrow.
     */
    public Arrow copy() {
        Arrow arrow = new Arrow(this.getSize());
        // Only size and tail length are carried over; the copy keeps angle 0 and location at the
        // origin.
        arrow.setTailLength(this.getTailLength());
        return arrow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Arrow arrow = (Arrow) o;

        // Equality uses angle and size only, ignoring location and tail length.
        if (Double.compare(arrow.angle, angle) != 0) return false;
        return size == arrow.size;

    }

    @Override
    public int hashCode() {
        long temp;
        // -0.0 also hashes as 0. Equals treats 0.0 and -0.0 as different, which is still
        // consistent.
        temp = angle != +0.0d ? Double.doubleToLongBits(angle) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + size.hashCode();
        return result;
    }
}
