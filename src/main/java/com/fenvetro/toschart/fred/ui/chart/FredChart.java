/*
 * Ties a chart view to its model and makes the model's settings storable as a string. The same
 * model object is handed out as both the subscription model and the painting model. Restoring,
 * copying and resetting all change that object in place, so anything already holding it sees the
 * new values.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.fred.ui.chart.storing.FredChartModelSerializer;
import com.google.gson.JsonParseException;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FredChart implements Storable {

    private static final Logging log = Logging.getLogging(FredChart.class);
    @NonNls
    private static final String SERIALIZATION_ID = "FRED_CHART";
    private final FredChartView view;
    private final FredChartModel model;

    public FredChart(FredChartView view, FredChartModel model) {
        this.view = view;
        this.model = model;
    }

    public JComponent getView() {
        return view.getComponent();
    }

    public FredSubscriptionMutableModel getSubscriptionModel() {
        return model;
    }

    public FredPaintingSettingsMutableModel getPaintingModel() {
        return model;
    }

    @Override
    public String getState() {
        return FredChartModelSerializer.INSTANCE.serialize(model);
    }

    @Override
    public void applyState(@NotNull String state) {
        try {
            FredChartModel restoredModel = FredChartModelSerializer.INSTANCE.deserialize(state);
            // The restored values are applied onto the existing model; the final, shared field is
            // not replaced.
            model.apply(restoredModel);
        } catch (JsonParseException e) {
            log.error("Can't restore setting, parsing error:", e);
        }
    }

    public void copySettings(FredChart fredChart) {
        model.apply(fredChart.model);
    }

    public void reset() {
        model.reset();
    }

    @Override
    public String getId() {
        return SERIALIZATION_ID;
    }
}
