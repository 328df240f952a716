/*
 * Paints a highlighted copy of every classic pattern that the runtime data reports under the
 * crosshair. For each hovered pattern it extends the pattern lines as far as the chart state and
 * time axis allow. It then draws those lines through PatternBackgroundPainter's static line
 * routine with a stroke of width 3, and adds the predicted range unless the model's display
 * setting is NEVER. Nothing is painted when no pattern is under the mouse point.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternLine;
import com.fenvetro.util.Pair;

import java.awt.BasicStroke;
import java.util.List;

class PatternForegroundPainter
    extends BasePatternForegroundPainter<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters, ClassicPatternName, PatternDisplayParameters, ClassicPatternStorableModel> {
    /**
     * Passed to PatternsUtil when pattern lines are extended, so chart flags affect how far the
     * hovered lines reach.
     */
    private final PatternsChartStateOwner chartStateOwner;

    protected PatternForegroundPainter(
        BasePatternsRuntimeData<ClassicPattern, ClassicPatternQueryModel, ClassicPatternParameters, ClassicPatternName, PatternDisplayParameters, ClassicPatternStorableModel> runtimeData,
        PatternsChartStateOwner chartStateOwner, ConvertersAndFormatters converters)
    {
        super(runtimeData, converters);
        this.chartStateOwner = chartStateOwner;
    }

    @Override
    void paintInternal(ChartGraphics<? extends PatternsLafOwner> chartGraphics, VisibleChartData visibleData,
        CrosshairPoint crosshairPoint)
    {
        List<Pair<ClassicPatternStorableModel, ClassicPattern>> patternsUnderMouse =
            runtimeData.getPatternsUnderMouse(crosshairPoint.toPoint(), converters);
        // Fetched once and shared by every hovered pattern painted in this call.
        YAxisConverter converter = converters.getYConverter(null);
        for (Pair<ClassicPatternStorableModel, ClassicPattern> pair : patternsUnderMouse) {
            ClassicPatternStorableModel model = pair.getFirst();
            ClassicPattern patternData = pair.getSecond();
            List<PatternLine> patternLines = PatternsUtil
                .extendPatternLinesIfPossible(patternData, chartStateOwner, converters.getTimeAxisConverter());
            // The width-3 stroke is passed explicitly for these hovered lines; the predicted range
            // below is painted without it.
            PatternBackgroundPainter.paintLines(chartGraphics, model, patternLines, converters, converter, new BasicStroke(3));

            PatternDisplayParameters displayParameters = model.getPatternDisplayParameters();
            // Any setting other than NEVER paints the predicted range while the pattern is
            // hovered.
            if (displayParameters.getShowPredictedRange() != PatternDisplayParameters.ShowPredictedRange.NEVER) {
                PatternBackgroundPainter.paintPredictedRange(chartGraphics, model, patternData, converters, converter);
            }
        }
    }
}
