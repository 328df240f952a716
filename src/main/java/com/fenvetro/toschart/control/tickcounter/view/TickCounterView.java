/*
 * Base for tick counter components: holds the display type, the look-and-feel owner, the model and
 * a highlight flag, plus a factory that picks the subclass. Subclasses build a shape from the
 * model and pass it to updateSize, which sets preferred and actual size to the shape's bounds plus
 * border thickness.
 */
package com.fenvetro.toschart.control.tickcounter.view;

import com.fenvetro.toschart.control.tickcounter.laf.TickCounterLafOwner;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterModel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartAggregationType;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;

public abstract class TickCounterView<L extends TickCounterLafOwner> extends JComponent {
    
    public static final int MARGIN = 11;

    /**
     * Returns null for any aggregation other than TICK, and for OFF or a null type.
     */
    public static <L extends TickCounterLafOwner> TickCounterView<L> createTickCounterView(
            ChartAggregationType aggregationType, TickCounterType tickCounterType, L lafOwner)
    {
        if (aggregationType != ChartAggregationType.TICK) {
            return null;
        }
        if (tickCounterType == TickCounterType.DETAILED) {
            return new TickCounterDetailedView<L>(lafOwner);
        } else if (tickCounterType == TickCounterType.COUNT_UP || tickCounterType == TickCounterType.COUNT_DOWN) {
            return new TickCounterSmallView<L>(tickCounterType, lafOwner);
        }
        return null;
    }

    /**
     * Starts true, but assignModel clears it before a model is in place.
     */
    protected boolean isHighlighted = true;
    private TickCounterModel model;

    private final TickCounterType type;
    protected final L lafOwner;

    protected TickCounterView(TickCounterType type, L lafOwner) {
        this.type = type;
        this.lafOwner = lafOwner;
    }

    public void assignModel(TickCounterModel model) {
        this.model = model;
        // Assigning a model always resets highlighting to off; no repaint is requested here.
        setHighlighted(false);
    }

    protected void updateSize(Shape shape) {
        Rectangle shapeBounds = shape.getBounds();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        int borderThickness = fontSizeConverter.convertFontSizeToPixels(0.1f);
        // Pads by the border thickness so the stroke on the right and bottom edges is not clipped;
        // e.g. bounds 82 by 33 with a 1-pixel border give 83 by 34.
        int width = shapeBounds.width + borderThickness;
        int height = shapeBounds.height + borderThickness;

        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        setSize(size);
    }

    protected TickCounterModel getModel() {
        return model;
    }

    public void setHighlighted(boolean        highlighted) {
        this.isHighlighted = highlighted;
    }

    public final TickCounterType getType() {
        return type;
    }
}
