/*
 * Draws a comparison condition between two candle points in the visual editor. The constructor
 * resolves each end to a CalculatedCandlePoint. getPaintables then exposes two layers: a line
 * joining the points, and a round label at their midpoint that shows the comparison sign. Both
 * layers recompute pixel coordinates through the converters on every paint. Both also ask
 * PatternWizardStyles for the comparison's style, defaulting to REGULAR, which sets their paint
 * priority and colours. The label keeps the circle it last painted, so hit testing and
 * getBottomCenter depend on a prior paint.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.ComparisonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class CalculatedComparison {

    /**
     * Stroke width of the line, in font-size units, converted to pixels at paint time so the
     * thickness follows the font size converter.
     */
    private static final float LINE_FONT_SIZE = 0.1F;
    /**
     * Radius of the label circle, in font-size units.
     */
    private static final float BALLOON_RADIUS_FONT_SIZE = 1.0F;

    private final ComparisonCondition underlying;
    private final CalculatedCandlePoint from;
    private final CalculatedCandlePoint to;
    /**
     * Label and line are created once per comparison, so getPaintables hands out the same
     * instances and the label's painted shape survives between calls.
     */
    private final Label label = new Label();
    private final Line line = new Line();

    /**
     * Each end takes the candle point of the type the condition names for that end; for example, a
     * condition from HIGH to LOW picks the first item's high point and the second item's low
     * point.
     */
    CalculatedComparison(ComparisonCondition condition, CalculatedPatternItemWithHloc from,
        CalculatedPatternItemWithHloc to)
    {
        underlying = condition;
        this.from = from.getCandlePoint(underlying.getFrom().getType());
        this.to = to.getCandlePoint(underlying.getTo().getType());
    }

    Label getLabel() {
        return label;
    }

    ComparisonCondition getUnderlying() {
        return underlying;
    }

    CalculatedCandlePoint getFrom() {
        return from;
    }

    CalculatedCandlePoint getTo() {
        return to;
    }

    /**
     * Builds a new list on each call; the order in the list does not decide drawing order, since
     * each layer reports its own priority.
     */
    public Collection<Paintable> getPaintables() {
        List<Paintable> layers = new ArrayList<>(2);
        layers.add(label);
        layers.add(line);
        return layers;
    }

    private int getXFrom(XAxisConverter xConverter) {
        return from.calculateX(xConverter);
    }

    private int getXTo(XAxisConverter xConverter) {
        return to.calculateX(xConverter);
    }

    private int getYFrom(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return from.calculateY(yConverter, fontSizeConverter);
    }

    private int getYTo(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return to.calculateY(yConverter, fontSizeConverter);
    }

    /**
     * The style is looked up under the comparison itself, not under Label or Line, so both layers
     * always share one style; REGULAR applies when none was set.
     */
    private ComparisonStyle getStyle(PatternWizardStyles styles) {
        return styles.getStyle(this, ComparisonStyle.REGULAR);
    }

    private class Line implements Paintable {

        @Override
        public int getPriority(PatternWizardStyles styles) {
            return getStyle(styles).getLinePaintablePriority();
        }

        @Override
        public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner,
            PatternWizardStyles styles)
        {
            XAxisConverter xConverter = converters.getXConverter();
            YAxisConverter yConverter = converters.getYConverter();
            FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
            int xFrom = getXFrom(xConverter);
            int yFrom = getYFrom(yConverter, fontSizeConverter);
            int xTo = getXTo(xConverter);
            int yTo = getYTo(yConverter, fontSizeConverter);

            // The stroke width is converted again on every paint, so a font size change is picked
            // up without rebuilding the comparison.
            g2.setStroke(new BasicStroke(lafOwner.getFontSizeConverter().convertFontSizeToPixels(LINE_FONT_SIZE)));
            g2.setColor(getStyle(styles).getLookAndFeel(lafOwner).getComparisonLineColor());
            g2.drawLine(xFrom, yFrom, xTo, yTo);
        }
    }

    /**
     * The clickable part of the comparison; getComparison lets a click handler get from the label
     * back to the comparison it belongs to.
     */
    class Label implements Paintable, Clickable {

        /**
         * Circle from the most recent paint, in pixels; it stays null until the label has been
         * painted once.
         */
        private Ellipse2D shape;

        CalculatedComparison getComparison() {
            return CalculatedComparison.this;
        }

        @Override
        public int getPriority(PatternWizardStyles styles) {
            return getStyle(styles).getLabelPaintablePriority();
        }

        @Override
        public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner,
            PatternWizardStyles styles)
        {
            ComparisonLaf comparisonLaf = getStyle(styles).getLookAndFeel(lafOwner);
            FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
            String sign = underlying.getType().getSign();
            int centerX = getCenterX(converters.getXConverter());
            int centerY = getCenterY(converters.getYConverter(), fontSizeConverter);
            // The ellipse returned by the painter is kept as the hit area for isMouseOver and
            // getBottomCenter.
            shape = PaintUtils.paintBorderedCircle(g2, fontSizeConverter, centerX, centerY, BALLOON_RADIUS_FONT_SIZE,
                comparisonLaf.getLabelBackgroundColor(), comparisonLaf.getLabelBorderColor());
            PaintUtils.paintCenteredText(g2, centerX, centerY, sign,
                lafOwner.getPatternWizardLaf().getComparisonLabelFont(), comparisonLaf.getLabelTextColor());
        }

        @Override
        public boolean isMouseOver(Point cursor, Converters converters) {
            // Before the first paint there is no shape, so the label never reports the mouse over
            // it.
            return shape != null && shape.contains(cursor);
        }

        /**
         * Needs a prior paint, because shape is read without a null check; y is the circle's lower
         * edge, its top plus its height.
         */
        Point getBottomCenter() {
            int x = (int) shape.getCenterX();
            int y = (int) (shape.getY() + shape.getHeight());
            return new Point(x, y);
        }

        private int getCenterY(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
            int yFrom = getYFrom(yConverter, fontSizeConverter);
            int yTo = getYTo(yConverter, fontSizeConverter);
            // Integer midpoint, truncated; for example, yFrom 100 and yTo 151 give 125.
            return (yFrom + yTo) / 2;
        }

        private int getCenterX(XAxisConverter xConverter) {
            int xFrom = getXFrom(xConverter);
            int xTo = getXTo(xConverter);
            return (xFrom + xTo) / 2;
        }
    }

    /**
     * Marks the comparison and both of its end points in one call, applying the same candle point
     * style to each end.
     */
    static void addStyle(PatternWizardStyles styles, CalculatedComparison comparison, ComparisonStyle comparisonStyle,
        CalculatedCandlePoint.CandlePointStyle candlePointStyle)
    {
        styles.addStyle(comparison, comparisonStyle);
        styles.addStyle(comparison.getFrom(), candlePointStyle);
        styles.addStyle(comparison.getTo(), candlePointStyle);
    }

    /**
     * Each constant supplies a line priority, a label priority and a look and feel; separate
     * priorities let the line and the label sort independently among other paintables.
     */
    enum ComparisonStyle implements PatternWizardStyle<CalculatedComparison, ComparisonStyle> {
        REGULAR {
            @Override
            int getLinePaintablePriority() {
                return Paintable.COMPARISON_LINE;
            }

            @Override
            int getLabelPaintablePriority() {
                return Paintable.COMPARISON_LABEL;
            }

            @Override
            public ComparisonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getRegularComparisonLaf();
            }
        },

        HOVER {
            @Override
            int getLinePaintablePriority() {
                return Paintable.HOVER_COMPARISON_LINE;
            }

            @Override
            int getLabelPaintablePriority() {
                return Paintable.HOVER_COMPARISON_LABEL;
            }

            @Override
            public ComparisonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getHoverComparisonLaf();
            }
        },

        PRESSED {
            @Override
            int getLinePaintablePriority() {
                return Paintable.PRESSED_COMPARISON_LINE;
            }

            @Override
            int getLabelPaintablePriority() {
                return Paintable.PRESSED_COMPARISON_LABEL;
            }

            @Override
            ComparisonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getPressedComparisonLaf();
            }
        };

        abstract int getLinePaintablePriority();

        abstract int getLabelPaintablePriority();

        abstract ComparisonLaf getLookAndFeel(PatternWizardLafOwner lafOwner);
    }
}
