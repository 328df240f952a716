/*
 * Stands in for a Graphics2D whose real target changes with each painting, so painters can hold
 * one object while the back-buffer graphics beneath it is swapped. startPainting installs the
 * target and raises the in-progress flag. Every drawing, state, hint, transform and clip call then
 * passes straight to that target. finishPainting disposes the target, clears it and lowers the
 * flag. The forwarding methods therefore work only between those two calls: target is null before
 * the first painting and after each one ends, and a call made then throws NullPointerException.
 */
package com.fenvetro.toschart.view;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics that {@link AsynchRenderingStrategy} renders a chart through into its back buffer.
 * One painting runs at a time: {@link #startPainting} takes the back buffer's graphics, every
 * drawing call goes to it, and {@link #finishPainting} releases it and hands the finished image
 * on. While a painting is in progress, further paint requests are skipped.
 * Drawing happens on the thread that calls render.
 */
public class ParallelGraphics extends Graphics2D {

    /**
     * Plain, non-volatile field: null until startPainting, and null again once finishPainting has
     * disposed it.
     */
    private Graphics2D target;
    /**
     * Volatile, so a thread that polls isPaintingInProgress sees the value most recently written
     * by the painting thread.
     */
    private volatile boolean paintingInProgress;

    public boolean isPaintingInProgress() {
        return paintingInProgress;
    }

    /**
     * Checks neither the flag nor an earlier target, so the caller must check isPaintingInProgress
     * first and pair each call with exactly one finishPainting.
     */
    public void startPainting(Graphics2D target) {
        // target is written before the volatile flag, so any thread that reads the flag as true
        // also sees this target.
        this.target = target;
        paintingInProgress = true;
    }

    /**
     * Releases the target graphics, then runs onFinished (which shows the finished image).
     */
    public void finishPainting(Runnable onFinished) {
        // dispose runs before onFinished, so the buffer's graphics is released before the image is
        // handed on. If dispose throws, onFinished is skipped. The finally block still lowers the
        // flag, so a failure does not block later paintings.
        try {
            target.dispose();
            // Cleared before onFinished runs, so any drawing done via this object from onFinished
            // throws NullPointerException instead of reaching the released graphics.
            target = null;
            onFinished.run();
        } finally {
            paintingInProgress = false;
        }
    }

    /**
     * A copy of the target graphics, so changes made to the copy stay off this one.
     */
    @Override
    public Graphics create() {
        // Returns the target's own copy, not a forwarder, so it keeps drawing into this painting's
        // buffer. It is a real graphics object, and whoever called create must dispose it.
        return target.create();
    }

    /**
     * The target is released by {@link #finishPainting}, not by the painters.
     */
    @Override
    public void dispose() {
    }

    /**
     * Drawing and filling use the paint, stroke, transform and clip last set via this object,
     * because the setters go to the same target.
     */
    @Override
    public void draw(Shape s) {
        target.draw(s);
    }

    /**
     * The boolean is the target's answer: false means the image is not yet fully loaded and the
     * observer will be notified as more arrives.
     */
    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        return target.drawImage(img, xform, obs);
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        target.drawImage(img, op, x, y);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        target.drawRenderedImage(img, xform);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        target.drawRenderableImage(img, xform);
    }

    /**
     * Text is laid out with the target's font and font render context; setFont and the rendering
     * hints below change both on the target.
     */
    @Override
    public void drawString(String str, int x, int y) {
        target.drawString(str, x, y);
    }

    @Override
    public void drawString(String str, float x, float y) {
        target.drawString(str, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        target.drawString(iterator, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        target.drawString(iterator, x, y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        target.drawGlyphVector(g, x, y);
    }

    @Override
    public void fill(Shape s) {
        target.fill(s);
    }

    /**
     * Answered by the target, so the result reflects its current transform and clip, and also its
     * stroke when onStroke is true.
     */
    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return target.hit(rect, s, onStroke);
    }

    /**
     * Gives the target's configuration, so images made compatible with it match the buffer being
     * painted.
     */
    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return target.getDeviceConfiguration();
    }

    @Override
    public void setComposite(Composite comp) {
        target.setComposite(comp);
    }

    @Override
    public void setPaint(Paint paint) {
        target.setPaint(paint);
    }

    @Override
    public void setStroke(Stroke s) {
        target.setStroke(s);
    }

    /**
     * Hints live on the target and are lost when finishPainting disposes it, so each painting
     * starts from the hints of the newly given target.
     */
    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        target.setRenderingHint(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return target.getRenderingHint(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        target.setRenderingHints(hints);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        target.addRenderingHints(hints);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return target.getRenderingHints();
    }

    /**
     * All painters in one painting share this object and so share one target transform. A painter
     * that translates, rotates or scales must undo it, or work on a create copy, or later painters
     * draw shifted.
     */
    @Override
    public void translate(int x, int y) {
        target.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        target.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        target.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        target.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        target.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        target.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        target.transform(tx);
    }

    /**
     * Replaces the target's whole transform, including any it came with, whereas translate and
     * transform above combine with the current one.
     */
    @Override
    public void setTransform(AffineTransform tx) {
        target.setTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        return target.getTransform();
    }

    @Override
    public Paint getPaint() {
        return target.getPaint();
    }

    @Override
    public Composite getComposite() {
        return target.getComposite();
    }

    @Override
    public void setBackground(Color color) {
        target.setBackground(color);
    }

    @Override
    public Color getBackground() {
        return target.getBackground();
    }

    @Override
    public Stroke getStroke() {
        return target.getStroke();
    }

    /**
     * clip narrows the target's clip by intersection, while setClip below replaces it outright.
     */
    @Override
    public void clip(Shape s) {
        target.clip(s);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return target.getFontRenderContext();
    }

    @Override
    public Color getColor() {
        return target.getColor();
    }

    @Override
    public void setColor(Color c) {
        target.setColor(c);
    }

    @Override
    public void setPaintMode() {
        target.setPaintMode();
    }

    /**
     * XOR mode stays on the target until setPaintMode is called, so it carries over to later
     * painters within the same painting.
     */
    @Override
    public void setXORMode(Color c) {
        target.setXORMode(c);
    }

    @Override
    public Font getFont() {
        return target.getFont();
    }

    @Override
    public void setFont(Font font) {
        target.setFont(font);
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return target.getFontMetrics(f);
    }

    /**
     * Returns null when the target has no clip, as Graphics defines.
     */
    @Override
    public Rectangle getClipBounds() {
        return target.getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        target.clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        target.setClip(x, y, width, height);
    }

    @Override
    public Shape getClip() {
        return target.getClip();
    }

    @Override
    public void setClip(Shape clip) {
        target.setClip(clip);
    }

    /**
     * Copies pixels within the target's own surface, which is the buffer being painted.
     */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        target.copyArea(x, y, width, height, dx, dy);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        target.drawLine(x1, y1, x2, y2);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        target.fillRect(x, y, width, height);
    }

    /**
     * Fills with the target's background colour, which setBackground above sets.
     */
    @Override
    public void clearRect(int x, int y, int width, int height) {
        target.clearRect(x, y, width, height);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        target.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        target.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        target.drawOval(x, y, width, height);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        target.fillOval(x, y, width, height);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        target.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        target.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * As Graphics defines, only the first nPoints entries of each array are used.
     */
    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        target.drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        target.drawPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        target.fillPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return target.drawImage(img, x, y, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return target.drawImage(img, x, y, width, height, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return target.drawImage(img, x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        return target.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    /**
     * Scales the image's source rectangle (sx1, sy1)-(sx2, sy2) onto the destination (dx1,
     * dy1)-(dx2, dy2). For example, source 0,0-10,10 drawn onto 0,0-20,20 doubles the size.
     */
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        return target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }
}
