/*
 * Represents one clickable price point (high, low, open or close) of a laid-out HLOC item, drawn
 * as a bordered circle with the point's letter. Its style comes from the shared
 * PatternWizardStyles, and the style sets both the painting priority and the look and feel. Y
 * comes from the owning item and X from the X converter, using the item index and the point type.
 * The painted ellipse is kept for hit testing and centre lookup, so those depend on an earlier
 * paint.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.CandlePointLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

import org.jetbrains.annotations.NonNls;

final class CalculatedCandlePoint implements Paintable, Clickable {

    /**
     * The circle radius as a fraction of font size, passed to paintBorderedCircle.
     * CalculatedCandle's button uses the same value, so both circles match in size.
     */
    public static final float CANDLE_POINT_RADIUS_FONT_SIZE = 0.5f;

    private final CalculatedPatternItemWithHloc patternItem;
    private final CandlePointType type;
    /**
     * Replaced on each paint with a visible style. A paint with style NONE returns early and
     * leaves the previous value in place.
     */
    private Ellipse2D shape;

    CalculatedCandlePoint(CalculatedPatternItemWithHloc patternItem, CandlePointType type) {
        this.patternItem = patternItem;
        this.type = type;
    }

    CalculatedPatternItemWithHloc getPatternItem() {
        return patternItem;
    }

    public CandlePointType getType() {
        return type;
    }

    /**
     * Callers must paint first. With assertions disabled, a null shape throws NullPointerException
     * here instead.
     */
    Point getCenter() {
        assert shape != null;
        return new Point((int) shape.getCenterX(), (int) shape.getCenterY());
    }

    @Override
    public boolean isMouseOver(Point cursor, Converters converters) {
        if (shape == null) {
            return false;
        }
        return shape.contains(cursor);
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return getStyle(styles).getPriority();
    }

    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor,
                      PatternWizardLafOwner lafOwner, PatternWizardStyles styles) {
        CandlePointStyle style = getStyle(styles);
        // A NONE point draws nothing. The early return also keeps paint from asking NONE for its
        // look and feel, which would throw.
        if (style == CandlePointStyle.NONE) {
            return;
        }

        CandlePointLaf laf = style.getLookAndFeel(lafOwner);

        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        // Y is delegated to the owning item, so open and close follow that item's body
        // orientation. For example, a candle's UP open maps to its body bottom.
        int y = calculateY(converters.getYConverter(), fontSizeConverter);
        int x = calculateX(converters.getXConverter());

        shape = paintCandlePoint(g2, fontSizeConverter, x, y,
            laf.getCandlePointFillColor(), laf.getCandlePointBorderColor());
        paintLetter(g2, x, y, laf, lafOwner);
    }

    int calculateY(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return patternItem.calculateYCoordinate(type, yConverter, fontSizeConverter);
    }

    int calculateX(XAxisConverter xConverter) {
        return xConverter.candlePointToPixel(patternItem.getIndex(), type);
    }

    private CandlePointStyle getStyle(PatternWizardStyles styles) {
        // Points with no registered style fall back to NONE, which has priority 0 and is not
        // painted.
        return styles.getStyle(this, CandlePointStyle.NONE);
    }

    private void paintLetter(Graphics2D g2, int x, int y, CandlePointLaf laf, PatternWizardLafOwner lafOwner) {
        PaintUtils.paintCenteredText(g2, x, y, type.getLetter(),
            lafOwner.getPatternWizardLaf().getCandlePointsFont(), laf.getCandlePointTextColor());
    }

    @NonNls
    @Override
    public String toString() {
        return "CalculatedCandlePoint{" +
            "patternItem=" + patternItem +
            ", type=" + type +
            '}';
    }

    /**
     * Static so that CalculatedCandle's centre button draws the identical circle. It returns the
     * ellipse so callers can keep it for hit testing.
     */
    static Ellipse2D paintCandlePoint(Graphics2D g2, FontSizeConverter fontSizeConverter, int x, int y,
                                      Color fillColor, Color borderColor) {
        return PaintUtils.paintBorderedCircle(g2, fontSizeConverter, x, y, CANDLE_POINT_RADIUS_FONT_SIZE,
            fillColor, borderColor);
    }

    /**
     * Each style pairs a priority with a look and feel. HOVER_COMPARISON and HOVER share the hover
     * look and feel but differ in priority.
     */
    enum CandlePointStyle implements PatternWizardStyle<CalculatedCandlePoint, CandlePointStyle> {
        NONE {
            @Override
            int getPriority() {
                return 0;
            }

            @Override
            CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                throw new UnsupportedOperationException("Style 'NONE' has no LookAndFeel");
            }
        },
        REGULAR {
            @Override
            int getPriority() {
                return REGULAR_CANDLE_POINT;
            }

            @Override
            CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getRegularCandlePointLaf();
            }
        },
        HOVER_COMPARISON {
            @Override
            int getPriority() {
                return HOVER_COMPARISON_CANDLE_POINT;
            }

            @Override
            CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getHoverCandlePointLaf();
            }
        },
        HOVER {
            @Override
            int getPriority() {
                return HOVER_SINGLE_CANDLE_POINT;
            }

            @Override
            CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getHoverCandlePointLaf();
            }
        },
        PRESSED {
            @Override
            int getPriority() {
                return PRESSED_CANDLE_POINT;
            }

            @Override
            CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
                return lafOwner.getPatternWizardLaf().getPressedCandlePointLaf();
            }
        };

        abstract int getPriority();

        abstract CandlePointLaf getLookAndFeel(PatternWizardLafOwner lafOwner);

    }
}
