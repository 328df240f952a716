/*
 * Swing component that draws the pattern editor and tracks the cursor so hover styles can follow
 * it. Mouse listeners record the latest cursor position, or a far off-screen point on exit, and
 * schedule repaints. Editor NEED_REPAINT events and width changes rebuild the paintable list and
 * the x-axis converter, which also resets the preferred size and revalidates the parent. Each
 * paint builds a y-axis converter for the current height, collects styles for the cursor, and
 * paints the paintables layer by layer in ascending priority. After painting, it hands the same
 * converters to the mouse controller.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class PatternWizardPainter extends JComponent implements ModelListener<CandlestickPatternEditor.Event> {
    /**
     * Subtracted from the width when the content is narrower than the component, so the preferred
     * width stays just below the current width, e.g. width 500 gives preferred width 490.
     */
    private static final int HACK_OFFSET = 10;
    /**
     * Set on mouse exit; its coordinates lie far above and to the left of the component, so cursor
     * hit tests against drawn shapes fail.
     */
    private static final Point OUT_OF_EDITOR = new Point(Short.MIN_VALUE, Short.MIN_VALUE);
    /**
     * Converted to pixels for the minimum height, which updateXAxisConverter also uses as the
     * preferred height.
     */
    private static final float MIN_HEIGHT_FONT_SIZE = 20;

    private final CandlestickPatternEditor editor;
    private final PatternWizardLafOwner lafOwner;
    private final MouseController mouseController;
    private Point currentCursorPosition = new Point(0, 0);
    private Collection<Paintable> paintables;
    /**
     * Scratch dimension; setPreferredSize receives a copy, so later changes here do not alias the
     * component's preferred size.
     */
    private final Dimension size = new Dimension(0, 0);
    private XAxisConverter xConverter;
    /**
     * Null until setViewRectSupplier is called; each x converter keeps the supplier it was created
     * with, so the one built in the constructor holds null.
     */
    private Supplier<Rectangle> viewRectSupplier;

    public PatternWizardPainter(CandlestickPatternEditor editor, PatternWizardLafOwner lafOwner) {
        this.setOpaque(true);
        this.editor = editor;
        this.lafOwner = lafOwner;
        mouseController = new MouseController(editor.getEditorParts(), lafOwner);
        this.addMouseListener(mouseController);
        this.addMouseMotionListener(mouseController);
        // repaint only schedules a paint, so the position recorded by the listener below is in
        // place when paintComponent runs.
        this.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                repaint();
            }
        });

        editor.addModelListener(this);
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                currentCursorPosition = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                currentCursorPosition = e.getPoint();
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                currentCursorPosition = OUT_OF_EDITOR;
            }
        });

        int minHeight = lafOwner.getFontSizeConverter().convertFontSizeToPixels(MIN_HEIGHT_FONT_SIZE);
        this.setMinimumSize(new Dimension(1, minHeight));
        this.addComponentListener(new ComponentAdapter() {
            // Cached so resize events that change only the height do not rebuild the x converter.
            private volatile int width = getWidth();

            @Override
            public void componentResized(ComponentEvent e) {
                final int newWidth = getWidth();
                if (width != newWidth) {
                    width = newWidth;
                    updateXAxisConverter();
                }
            }
        });
        // Gives paintComponent a converter before the deferred viewChanged runs; it is built with
        // the width at construction time.
        this.xConverter = createSimpleXAxisConverter();
        this.paintables = editor.getPaintables();
        // Deferred because updateXAxisConverter calls getParent(), so the component needs a parent
        // by the time this runs.
        SwingUtilities.invokeLater(this::viewChanged);
    }

    @Override
    public void onModelChange(CandlestickPatternEditor.Event event) {
        // Only NEED_REPAINT is handled; any other event value throws, so a new enum constant needs
        // a case here.
        switch (event) {
            case NEED_REPAINT:
                this.viewChanged();
                return;
            default:
                throw new IllegalStateException("Unhandled Editor.Event enum value: " + event);
        }
    }

    public void focusLost() {
        mouseController.focusLost();
    }

    private void viewChanged() {
        paintables = editor.getPaintables();
        updateXAxisConverter();
    }

    /**
     * Centers narrow content and widens the preferred size for wide content, e.g. width 500 with
     * maxX 300 gives offset 100 and preferred width 490, while width 200 with maxX 300 gives no
     * offset and preferred width 300.
     */
    private void updateXAxisConverter() {
        final SimpleXAxisConverter simpleXAxisConverter = createSimpleXAxisConverter();
        final int maxX = editor.getMaxX(simpleXAxisConverter);
        final int width = getWidth();
        int newPreferredWidth;
        if (width > maxX) {
            int offset = (width - maxX) / 2;
            xConverter = new OffsetXAxisConverter(offset, simpleXAxisConverter);
            newPreferredWidth = width - HACK_OFFSET;
        } else {
            xConverter = simpleXAxisConverter;
            newPreferredWidth = maxX;
        }
        final int minHeight = getMinimumSize().height;
        size.setSize(newPreferredWidth, minHeight);

        this.setPreferredSize(new Dimension(size));
        this.getParent().revalidate();
        this.getParent().repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        // Read once so the whole paint, including style collection, uses a single cursor position.
        Point cursor = currentCursorPosition;
        // Works on a copy so antialiasing and colour changes do not leak to the caller; the copy
        // is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);

        int h = getHeight();
        g2.setColor(lafOwner.getPatternWizardLaf().getMainBackgroundColor());
        g2.fillRect(0, 0, getWidth(), h);

        // Rebuilt on every paint because it depends on the current height and the editor's y
        // bounds.
        final YAxisConverter yConverter = YAxisConverter.createYAxisConverter(editor, h, lafOwner);

        final Converters converters = new Converters(xConverter, yConverter);
        final PatternWizardStyles styles = editor.collectStyles(cursor, converters);
        // TreeMap keys ascend, so lower priorities paint first and higher ones paint on top;
        // paintables with equal priority keep collection order.
        final SortedMap<Integer, List<Paintable>> layers = collectLayers(this.paintables, styles);
        for (List<Paintable> layer : layers.values()) {
            for (Paintable paintable : layer) {
                paintable.paint(g2, converters, cursor, this.lafOwner, styles);
            }
        }

        // Gives the mouse controller the converters used for this paint, so its hit testing
        // matches what was drawn.
        mouseController.update(converters);

        g2.dispose();
    }

    public void setViewRectSupplier(Supplier<Rectangle> viewRectSupplier) {
        this.viewRectSupplier = viewRectSupplier;
    }

    private SimpleXAxisConverter createSimpleXAxisConverter() {
        final List<CalculatedPatternItem> calculatedPatternItems = editor.getCalculatedPatternItems();
        return SimpleXAxisConverter.createSimpleXConverter(calculatedPatternItems, lafOwner.getFontSizeConverter(),
                getWidth(), viewRectSupplier);
    }

    /**
     * Priorities come from the current styles, so a style change, such as a hover, can move a
     * paintable to another layer.
     */
    private static SortedMap<Integer, List<Paintable>> collectLayers(Collection<Paintable> paintables,
                                                                     PatternWizardStyles styles) {
        //noinspection Java8MapApi
        return paintables.stream()
                .collect(Collectors.groupingBy(paintable -> paintable.getPriority(styles), TreeMap::new,
                        Collectors.toList()));
    }
}
