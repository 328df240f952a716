/*
 * Drives a chart used as an alert setup wizard. init configures the chart with overlapped volume,
 * hidden corporate actions, wizard mode, one year of daily bars, the symbol and a 300 by 300
 * panel. replaceStudy adds the study, and a PriceLevel drawing labelled as the alarm threshold
 * marks the chosen price on it. The study kept in studyImpl is looked up again by name on the
 * chart before each use. setWizardPriceListener watches the selected drawing set and reports when
 * the threshold drawing moves to a value other than priceLevel.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.drawings.sync.CurrentDrawingSet;
import com.fenvetro.drawings.sync.CurrentDrawingSetListener;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.WizardPriceListener;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.model.PriceLevelData;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Collection;
import javax.swing.JOptionPane;

public class WizardFacade {
    private static final Logging log = Logging.getLogging(WizardFacade.class);
    private static final String NO_SPACE_FOR_LOWER_STUDY = LocalizerHook.getString_u(
        "toschart.model.WizardFacade.NoSpaceForLowerStudy", "Please remove some lower studies or expand " +
            "Alert Setup dialog size");
    private static final String CAN_NOT_ADD_STUDY = LocalizerHook.getString_u("toschart.model.WizardFacade.CanNotAddStudy",
        "Can not add study");

    private final Commands chartingCommands;
    private Study studyImpl;

    private final ChartContext context;
    private final PriceLevel priceLevelDrawing;
    /**
     * NaN means no threshold is set; replacePriceLevelDrawing then leaves the drawing off the
     * chart.
     */
    private double priceLevel = Double.NaN;
    /**
     * Handle for the current drawing-set listener. It is closed before a new one is registered, so
     * at most one stays active.
     */
    private Closeable priceListenerClosable;
    private static final ChartRange CHART_RANGE = ChartRange.YEAR1;
    private final static String ALARM_THRESHOLD = LocalizerHook.getString_u("toschart.model.WizardFacade.AlarmThreshold", "Alarm Threshold");

    public WizardFacade(Commands commands) {
        chartingCommands = commands;
        context = chartingCommands.getChart().getContext();
        // A single drawing created once at 0,0 on the base indicator. It is reused throughout and
        // recognized in the listener by its UUID.
        priceLevelDrawing = PriceLevel.createPriceLevel(context, 0, 0,
            ALARM_THRESHOLD,
            commands.getBaseSubgraph().getBaseIndicator());
    }

    /**
     * A null listener is ignored and leaves any existing listener in place.
     */
    public void setWizardPriceListener(WizardPriceListener wizardPriceListener) {
        if (wizardPriceListener == null) {
            return;
        }
        if (priceListenerClosable != null) {
            priceListenerClosable.close();
        }
        // Captures the drawing set selected at registration time; drawingSetSwitched and
        // drawingSetInfoChanged do nothing.
        final CurrentDrawingSet ds = context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSet();
        priceListenerClosable = ds.addChangeListener(new CurrentDrawingSetListener() {
            public void drawingsChanged(boolean releaseDrawingModeConditionally) {
                Study indicator = findStudy();
                if (indicator == null){
                    return;
                }
                ThinkscriptIndicatorModel indicatorModel =
                    indicator.getIndicatorModel();
                IndicatorId indicatorId = indicatorModel.getIndicatorId();
                Collection<DrawingModel> drawings = ds.getDrawings(indicatorId);
                for (DrawingModel drawingModel : drawings) {
                    // Only the facade's own threshold drawing counts; other drawings on the study
                    // are skipped.
                    if (!drawingModel.getGuid().equals(priceLevelDrawing.getUuid())) {
                        continue;
                    }
                    PriceLevelData priceLevelModel = (PriceLevelData) drawingModel.getData();
                    double currValue = priceLevelModel.getStart().getValue();
                    // Double.compare treats NaN as a value, so with priceLevel NaN and the drawing
                    // at 105.0 the listener receives 105.0. A drawing still at priceLevel is not
                    // reported.
                    if (Double.compare(currValue, priceLevel) != 0) {
                        wizardPriceListener.onPriceLevelModification(currValue);
                    }
                    break;
                }
            }

            public void drawingSetSwitched() {
            }

            public void drawingSetInfoChanged() {
            }
        });
    }

    public void setTradingHoursOnly(boolean tradingHoursOnly) {
        chartingCommands.setTradingHoursOnly(tradingHoursOnly);
    }

    /**
     * applyChartAggregationOnlyIfChanged applies the aggregation here only when it differs from
     * the chart's current aggregation. The symbol is set after that.
     */
    public void init(String symbol) {
        chartingCommands.setOverlappedVolume(true);
        chartingCommands.setCorpActionsHide(true);
        chartingCommands.setAlertWizardMode(true);
        TimeFrameAggregationSettings timeFrame = TimeFrameAggregationSettings
            .createTickOrTimeAggregation(CHART_RANGE, ChartAggregationPeriod.DAY);
        chartingCommands.applyChartAggregationOnlyIfChanged(timeFrame);
        chartingCommands.setSymbol(symbol);
        chartingCommands.getChart().getAllSubgraphsPanel().setBounds(0, 0, 300, 300);
    }

    /**
     * Shows studies, saves the study's script to user storage, adds it with user defaults and
     * refills event regulators. It then marks the stored study read-only.
     */
    public void replaceStudy(Study study) {
        context.getCommonStyleSettings().setShowStudies(true);
        saveInStorage(study);
        chartingCommands.addIndicator(study.applyUserDefaults());
        studyImpl = study;
        chartingCommands.getChart().getContext().getEventManager().refillAllRegulators();
        if (studyImpl == null) {
            JOptionPane.showMessageDialog(chartingCommands.getChart().getChartPanel().getTopLevelAncestor(),
                NO_SPACE_FOR_LOWER_STUDY, CAN_NOT_ADD_STUDY,
                JOptionPane.ERROR_MESSAGE);
        } else {
            studyImpl.setReadOnlyFlag(true);
        }
    }

    private void saveInStorage(Study study) {
        ScriptCode code = new ScriptCode(study.getEssence().getName(), study.getEssence());
        ConfigurationProviderWrapper provider = chartingCommands.getChart().getContext().getConfigurationProvider();
        provider.getUserScriptsStorage().saveScript(code, false);
    }

    /**
     * Removes and forgets the study; a second call does nothing.
     */
    public void deleteStudy() {
        if (studyImpl != null) {
            chartingCommands.deleteIndicator(studyImpl, true);
            studyImpl = null;
        }
    }

    /**
     * Keeps visible only the plot whose name equals selectedPlot and hides all others. A null name
     * hides every plot. It then requests a full repaint.
     */
    public void setVisiblePlot(String selectedPlot) {
        Study studyImpl = findStudy();
        if (studyImpl != null) {
            for (Plot plot : studyImpl.providePlots()) {
                boolean isHiding = !plot.getName().equals(selectedPlot);
                plot.setHiding(isHiding);
            }
            recalculate();
            redraw(context);
        }
    }

    public static void redraw(ChartContext context) {
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    private void recalculate() {
        Study studyImpl = findStudy();
        recalculate(studyImpl);
    }

    public static void recalculate(Study studyImpl) {
        if (studyImpl == null) {
            return;
        }
    }

    /**
     * Looks the study up by name on the chart, so it returns null once the study is gone from the
     * chart.
     */
    private Study findStudy() {
        if (studyImpl == null) {
            return null;
        }
        return chartingCommands.getChart().findStudyByName(studyImpl.takeName());
    }

    /**
     * The drawing is attached only when a study is found and priceLevel is not NaN; otherwise it
     * stays removed.
     */
    public void replacePriceLevelDrawing() {
        removePriceLevelDrawing();
        Study studyImpl = findStudy();
        if (studyImpl == null) {
            return;
        }
        log.debug("replacePriceLevelDrawing " + studyImpl);
        chartingCommands.removeDrawing(priceLevelDrawing);
        if (!Double.isNaN(priceLevel)) {
            chartingCommands.addDrawing(priceLevelDrawing, studyImpl);
        }
    }

    public void removePriceLevelDrawing() {
        if (priceLevelDrawing != null) {
            chartingCommands.removeDrawing(priceLevelDrawing);
        }
    }

    private void setDisplayedPriceLevelValue(double value) {
        if (priceLevelDrawing == null) {
            return;
        }
        log.debug("setPriceLevel changeProperty " + value);
        // Moves the start point without firing an event; setPriceLevel repaints afterwards.
        priceLevelDrawing.setBeginNoEvent(
            new ChartingPoint(System.currentTimeMillis() - 172800000000L, value));
    }

    /**
     * Stores the value, moves the drawing, repaints and then reattaches the drawing. A NaN value
     * leaves the drawing removed.
     */
    public void setPriceLevel(double priceLevel) {
        this.priceLevel = priceLevel;
        if (priceLevelDrawing == null) {
            return;
        }
        setDisplayedPriceLevelValue(priceLevel);
        chartingCommands.fullChartRepaint();
        replacePriceLevelDrawing();
    }

    public double getPriceLevel() {
        return priceLevel;
    }

    public void setPriceType(CandlePrice priceType) {
        context.getCommands().setPriceType(priceType);
    }
}
