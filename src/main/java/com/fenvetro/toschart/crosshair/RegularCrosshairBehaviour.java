/*
 * Crosshair behaviour driven by the chart context: each line shows only while the chart is not
 * printing and when its common style setting enables it, and the colour is the cursor colour from
 * colour settings, converted by the look and feel. Settings are read on every call, so changes
 * apply on the next paint.
 */
package com.fenvetro.toschart.crosshair;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;

import java.awt.Color;

public class RegularCrosshairBehaviour implements CrosshairBehaviour {
    private final ChartContext context;

    public RegularCrosshairBehaviour(ChartContext context) {
        this.context = context;
    }

    @Override
    public boolean isVerticalVisible() {
        return !context.isIsPrinting() && context.getCommonStyleSettings().isVerticalCrossPartEnabled();
    }

    @Override
    public boolean isHorizontalVisible() {
        return !context.isIsPrinting() && context.getCommonStyleSettings().isHorizontalCrossPartEnabled();
    }

    @Override
    public Color getColor(Color defaultColor) {
        return context.getLookAndFeel().convertColor(context.getCommonStyleSettings().getColorSettings().getCursorColor());
    }
}
