/*
 * Drives the product curve subgraph in three ways: it keeps three warnings in step with the
 * product curve settings, adds visible plot values to the Y-axis range, and supplies the
 * buffer-layer painters. The constructor registers a settings listener and also calls
 * updateWarnings once, so the warnings are correct before any settings event arrives. Each warning
 * is raised only while the delta subgraph is enabled and its own condition holds. Otherwise the
 * warning is set to NO_WARNINGS.
 */
package com.fenvetro.toschart.productcurve.mixin;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsAgent;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.fill.SimpleFillPainter;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;
import com.fenvetro.toschart.productcurve.ProductCurveSettings;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.mixin.painter.PdcBackgroundPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.HashSet;
import java.util.Set;

/**
 * This mixin is responsible for
 * painting product curve indicators and the background fill on the buffer layer,
 * and for the warnings shown when the delta cannot be displayed.
 */
public class PdcMixin extends SubgraphMixin<PdcIndicatorModel, PdcLookAndFeel> {

    private static final String MULTIPLE_INSTRUMENTS_WARNING_TEXT =
        LocalizerHook.getString_u("toschart.productcurve.mixin.PdcMixin.MultipleInstrumentsWarningText",
            "Delta cannot be shown for multiple instruments.");

    private static final String FIXED_AXIS_WARNING_TEXT =
        LocalizerHook.getString_u("toschart.productcurve.mixin.PdcMixin.FixedAxisWarningText",
            "Delta cannot be shown when the time axis is locked.");

    private static final String ONE_CURVE_WARNING_TEXT =
        LocalizerHook.getString_u("toschart.productcurve.mixin.PdcMixin.OneCurveWarningText",
            "Delta cannot be shown when there is only one curve on chart.");

    /**
     * Each warning is a one-piece HTML array built once and reused on every update.
     */
    private static final HtmlPiece[] MULTIPLE_INSTRUMENTS_WARNING =
        new HtmlPiece[] { HtmlPiece.rawText(MULTIPLE_INSTRUMENTS_WARNING_TEXT)};
    private static final HtmlPiece[] FIXED_AXIS_WARNING =
        new HtmlPiece[] { HtmlPiece.rawText(FIXED_AXIS_WARNING_TEXT)};
    private static final HtmlPiece[] ONE_CURVE_WARNING =
        new HtmlPiece[] { HtmlPiece.rawText(ONE_CURVE_WARNING_TEXT)};

    private final ProductCurveCommands settings;
    /**
     * One agent per warning, so each warning is set or cleared on its own.
     */
    private final WarningsAgent multiInstrumentsWarning;
    private final WarningsAgent fixedAxisWarning;
    private final WarningsAgent oneCurveEarning;

    public PdcMixin(ProductCurveCommands settings, WarningsStorage warningsStorage) {
        this.settings = settings;

        multiInstrumentsWarning = warningsStorage.createAgent("pdc.hide.delta.on.multi.instruments");
        fixedAxisWarning = warningsStorage.createAgent("pdc.hide.delta.on.fixed.x.axis");
        oneCurveEarning = warningsStorage.createAgent("pdc.hide.delta.with.one.curve");

        // The listener ignores the event's contents and recomputes all three warnings from the
        // current settings.
        ModelListener<ProductCurveCommands.Event> listener = event -> updateWarnings();
        settings.addListener(listener);
        updateWarnings();
    }

    /**
     * Reads the settings afresh and sets all three agents on every call. Example: with delta
     * disabled, all three flags are false and every agent gets NO_WARNINGS, whatever the axis lock
     * or curve count.
     */
    private void updateWarnings() {
        boolean withDelta = settings.isDeltaSubgraphEnabled();

        boolean fixedAxis = withDelta && settings.isFixedXAxisEnabled();
        fixedAxisWarning.rememberWarnings(fixedAxis ? FIXED_AXIS_WARNING: WarningsAgent.NO_WARNINGS);

        boolean multiSymbol = withDelta && !ProductCurveSettings.isSingleSymbol(settings.getProductCurves());
        multiInstrumentsWarning.rememberWarnings(multiSymbol ? MULTIPLE_INSTRUMENTS_WARNING : WarningsAgent.NO_WARNINGS);

        // Zero curves also trigger this warning, because the test is size <= 1.
        boolean oneCurve = withDelta && settings.getProductCurves().size() <= 1;
        oneCurveEarning.rememberWarnings(oneCurve ? ONE_CURVE_WARNING : WarningsAgent.NO_WARNINGS);
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<PdcIndicatorModel> indicators,
        VisibleChartData visibleChartData, ChartData chartData, TimeAxisConverter timeAxisConverter,
        PdcLookAndFeel lafOwner)
    {
        for (PdcIndicatorModel indicator : indicators) {
            // A painter is chosen per indicator from the indicator and the current settings.
            // Hidden plots are skipped, so they do not widen the Y range.
            DataSequencePainter<PdcLookAndFeel, PdcPlotModel> painter =
                PdcBackgroundPainter.choosePainter(indicator, settings);

            for (PdcPlotModel plotModel : indicator.getPlots()) {
                if (!plotModel.isVisible()) {
                    continue;
                }
                painter.fillYDataAccumulator(result, plotModel, visibleChartData, timeAxisConverter, lafOwner);
            }
        }
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super PdcLookAndFeel>>> createBufferLayerPainters(
        SubgraphModel<PdcIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        // Returns two painters: a new PdcBackgroundPainter at priority 1000, bound to this
        // subgraph model and these converters, and the shared fill painter at priority 0.
        Set<Prioritized<? extends BackgroundPainter<? super PdcLookAndFeel>>> result = new HashSet<>();

        BackgroundPainter<? super PdcLookAndFeel> painter =
            new PdcBackgroundPainter(subgraphModel, settings, converters);
        result.add(Prioritized.create(1000, painter));
        result.add(Prioritized.create(0, SimpleFillPainter.INSTANCE));

        return result;
    }
}
