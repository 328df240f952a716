package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfilePocVaValue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints Profile Value Area.
 */
public class ValueAreaPainter<V extends ProfilePocVaValue & ChartProfileValue, M extends ProfileModel<? extends V>>
    extends ProfilePainter<V, M> {

    /**
     * opacityCoeff scales the profile's own opacity in calculateComposite. The edge and inner
     * opacities are 0..100 percentages for createTransparentColor, so the composite scales their
     * alpha further.
     */
    private final float opacityCoeff;
    private final int edgeColorOpacity;
    private final int innerColorOpacity;


    /**
     * Value Area painter
     * @param opacityCoeff The painter part of the VA opacity level. 100 - all. Zero to disable painting.
     * @param edgeColorOpacity opacity level of [top|bottom] border color of the rectangle.
     *                         Depends on the VA opacity level.
     * @param innerColorOpacity opacity level of border of the rectangle interior parts.
     *                          Depends on the VA opacity level.
     */
    public ValueAreaPainter(float opacityCoeff,
                            int edgeColorOpacity,
                            int innerColorOpacity) {
        this.opacityCoeff = opacityCoeff;
        this.edgeColorOpacity = edgeColorOpacity;
        this.innerColorOpacity = innerColorOpacity;
    }

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, int from, V profileValue,
                         XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter formatter,
                         boolean foreground) {
        // Works on a copy so the composite and paint set here stay off the caller's graphics. The
        // copy is released by dispose below.
        Graphics2D g = (Graphics2D) graphics.getGraphics().create();
        PaletteLookAndFeel laf = graphics.getLookAndFeel().getPaletteLookAndFeel();
        // ProfileValue transparency and transparency from this painter create combined transparency.
        g.setComposite(calculateComposite(profileValue.getOpacity(), opacityCoeff, foreground));
        PaletteBasedColor vaColor = profileValue.getVaColor();
        // Without a VA color nothing is painted, and isMouseOverProfile reports no hover for the
        // same profile.
        if (vaColor != null) {
            Color edgeColor = createTransparentColor(vaColor.getColor(laf), edgeColorOpacity);
            Color innerColor = createTransparentColor(vaColor.getColor(laf), innerColorOpacity);
            drawValueAreaRectangle(g, profileValue, from, yAxisConverter, xAxisConverter, edgeColor, innerColor);
            // The two VA rectangles leave the POC row uncovered; this fills it with the inner
            // color after them.
            paintPocBackground(g, profileValue, from, yAxisConverter, xAxisConverter, innerColor);
        }
        g.dispose();
    }

    protected void paintPocBackground(Graphics2D g, V profileValue, int from,
                                      YAxisConverter yAxisConverter, XAxisConverter xAxisConverter, Color color) {
        if (profileValue.getPocColor() != null) {
            // POC has its own color, so its background is not painted here
            return;
        }
        int pocIndex = profileValue.getPocIndex();
        int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
        int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + profileValue.getOriginalItemsCount());
        int endY = (int) calculateBottomY(profileValue, yAxisConverter, pocIndex);
        int startY = (int) calculateTopY(profileValue, yAxisConverter, pocIndex);
        g.setPaint(color);
        g.fillRect(startX, startY, endX - startX, endY - startY);
    }

    /**
     * Value area consists of 2 rectangles. Both of them have the same color logic, but from different sides.
     * First one - top part of VA, second one - bottom part.
     * Poc lays in the middle.
     */
    protected void drawValueAreaRectangle(Graphics2D g, V profileValue, int from, YAxisConverter yAxisConverter,
                                          XAxisConverter xAxisConverter, Color edgeColor, Color innerColor) {
        int pocIndex = profileValue.getPocIndex();
        int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
        int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + profileValue.getOriginalItemsCount());

        int startY = (int) calculateTopY(profileValue, yAxisConverter, profileValue.getHighVaIndex());
        // The upper part spans from the top of the high VA row down to the top of the POC row,
        // with higher prices at smaller y. fillRect draws nothing if that height comes out
        // negative.
        int endY = (int) calculateTopY(profileValue, yAxisConverter, pocIndex);
        // paint upper part of the VA rectangle. Border color is high VA color, interior parts color is poc.
        g.setPaint(new GradientPaint(0, startY, edgeColor, 0, endY, innerColor));
        g.fillRect(startX, startY, endX - startX, endY - startY);

        // The lower part starts at the bottom of the POC row, skipping the POC row itself.
        startY = (int) calculateBottomY(profileValue, yAxisConverter, pocIndex);
        endY = (int) calculateTopY(profileValue, yAxisConverter, profileValue.getLowVaIndex());
        // paint lower part of the VA rectangle. Border color is low VA color, interior parts color is poc.
        g.setPaint(new GradientPaint(0, startY, innerColor, 0, endY, edgeColor));
        g.fillRect(startX, startY, endX - startX, endY - startY);
    }

    @Override
    protected boolean isMouseOverProfile(Point2D point, int from, V profileValue, XAxisConverter xAxisConverter,
                                         YAxisConverter yAxisConverter, ChartFormatter formatter,
                                         ToschartThinkScriptLafOwner laf) {
        PaletteBasedColor vaColor = profileValue.getVaColor();
        if (vaColor == null) {
            return false;
        }
        int startX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from);
        int endX = (int) xAxisConverter.convertVisibleIndexToCoordinate(from + profileValue.getOriginalItemsCount());
        // Horizontal bounds are inclusive at both ends and match the painted span, from the first
        // bar to the bar after the profile.
        if (point.getX() < startX || point.getX() > endX) {
            return false;
        }

        // The vertical hit range runs from the top of the high VA row to the top of the low VA
        // row. It includes the POC row even when paintPocBackground skipped it.
        double startY = calculateTopY(profileValue, yAxisConverter, profileValue.getHighVaIndex());
        double endY = calculateTopY(profileValue, yAxisConverter, profileValue.getLowVaIndex());
        return point.getY() >= startY && point.getY() <= endY;
    }
}
