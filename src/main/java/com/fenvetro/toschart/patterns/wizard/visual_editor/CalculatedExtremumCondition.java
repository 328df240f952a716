/*
 * Paints an extremum condition as a bracket. A horizontal line at the target item's low (LOWEST)
 * or high (HIGHEST) price runs from the start item's x to the target item's x, and a short
 * vertical tick sits at the start end. A circle carrying the condition type's icon is drawn at the
 * midpoint of the line. Priority is fixed at EXTREMUM_CONDITION whatever the styles say, and
 * colours come from the regular comparison and candle point looks.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.CandlePointLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;

import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Icon;

public class CalculatedExtremumCondition implements Paintable {

    private static final float BALLOON_RADIUS_FONT_SIZE = 1.0F;

    private final ExtremumCondition underlying;
    private final CalculatedPatternItemWithHloc target;
    private final CalculatedPatternItem startItem;

    public CalculatedExtremumCondition(ExtremumCondition underlying, CalculatedPatternItemWithHloc target,
        CalculatedPatternItem startItem)
    {
        this.underlying = underlying;
        this.target = target;
        this.startItem = startItem;
    }

    public ExtremumCondition getUnderlying() {
        return underlying;
    }

    public CalculatedPatternItemWithHloc getTarget() {
        return target;
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return EXTREMUM_CONDITION;
    }

    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner,
        PatternWizardStyles styles)
    {
        // Works on a copy of the graphics so the colour changes stay local; the copy is disposed
        // at the end.
        g2 = (Graphics2D) g2.create();
        int startIndex = startItem.getIndex();
        int finishIndex = target.getIndex();
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter();
        // Both ends use the HIGH point type for x, so start and finish are measured against the
        // same horizontal reference within their candles.
        int finishX = xConverter.candlePointToPixel(finishIndex, CandlePointType.HIGH);
        int startX = xConverter.candlePointToPixel(startIndex, CandlePointType.HIGH);
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        // The tick's length equals the balloon radius in pixels.
        int bracketHeight = fontSizeConverter.convertFontSizeToPixels(BALLOON_RADIUS_FONT_SIZE);

        int targetY;
        int bracketEndY;
        // The tick goes in opposite directions for the two types; with targetY 200 and
        // bracketHeight 12, LOWEST ends at 188 and HIGHEST at 212.
        switch (underlying.getType()) {
            case LOWEST:
                double targetLow = target.getLow();
                targetY = yConverter.valueToPixel(targetLow);
                bracketEndY = targetY - bracketHeight;
                break;
            case HIGHEST:
                double targetHigh = target.getHigh();
                targetY = yConverter.valueToPixel(targetHigh);
                bracketEndY = targetY + bracketHeight;
                break;
            default:
                // A new ExtremumCondition type that is not handled here fails here, before
                // anything is drawn.
                throw new IllegalStateException("Unhandled ExtremumCondition.Type value: " + underlying.getType());
        }

        PatternWizardLaf patternWizardLaf = lafOwner.getPatternWizardLaf();
        g2.setColor(patternWizardLaf.getRegularComparisonLaf().getComparisonLineColor());
        g2.drawLine(startX, targetY, finishX, targetY);
        g2.drawLine(startX, targetY, startX, bracketEndY);

        CandlePointLaf candlePointLaf = patternWizardLaf.getRegularCandlePointLaf();
        int centerX = (startX + finishX) / 2;
        PaintUtils.paintBorderedCircle(g2, fontSizeConverter, centerX, targetY, BALLOON_RADIUS_FONT_SIZE,
            candlePointLaf.getCandlePointFillColor(), candlePointLaf.getCandlePointBorderColor());
        Icon balloonIcon = underlying.getType().getIcon(patternWizardLaf);
        // The icon is centred on the circle by subtracting half its width and half its height from
        // the centre point.
        balloonIcon.paintIcon(null, g2, centerX - balloonIcon.getIconWidth() / 2, targetY
            - balloonIcon.getIconHeight() / 2);
        g2.dispose();
    }
}
