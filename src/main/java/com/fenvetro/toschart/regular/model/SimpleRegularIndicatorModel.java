/*
 * Fixes the generic indicator model to java.awt.Color throughout, with plain color plots and basic
 * painting settings; the settings pass straight to the superclass.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;

import java.awt.Color;

public class SimpleRegularIndicatorModel extends RegularIndicatorModel<Color, RegularIndicatorUISettings<Color, RegularPlotModel<Color, PlotPaintingSettings<Color>>>> {

    public SimpleRegularIndicatorModel(IndicatorType type, RegularIndicatorUISettings<Color, RegularPlotModel<Color, PlotPaintingSettings<Color>>> settings) {
        super(type, settings);
    }
}
