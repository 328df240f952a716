/*
 * Contract for a drawable plot: a named data holder that also exposes visibility, color, line
 * style, weight, pixel offset, per-bar colors and paintable values, an approximation flag, a
 * regulator and its parent indicator.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.toschart.model.IRegulator;

import java.awt.Color;

public interface IPlot extends INamedDataHolder {
    boolean isInvisible();

    IRegulator takeRegulator();

    CustomColor getColor();

    int getLineStyle();

    int getLineWeight();

    int getPixelOffset();

    Color getActualColor(int itemIndex);

    CustomColor takeValueColor(int barIndex, int plotIndex);

    double takePaintableValue(int barIndex);

    boolean isApproximationEnabled();

    IIndicator takeParent();

}
