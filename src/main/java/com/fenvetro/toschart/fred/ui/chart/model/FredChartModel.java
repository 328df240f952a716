/*
 * Mutable chart model that holds the current FRED subscription key and painting settings. Each
 * value has its own listener set. Setters ignore a value equal to the current one; otherwise they
 * store it and then fire it to that value's listeners. apply and reset go through the same
 * setters, so they notify only for the fields that really change. equals and hashCode use the two
 * values only, never the listeners.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;

import org.jetbrains.annotations.NonNls;

public class FredChartModel implements FredSubscriptionMutableModel, FredPaintingSettingsMutableModel {
    // data subscription model
    private FredSubscriptionKey subscriptionKey = FredSubscriptionKey.EMPTY_SUBSCRIPTION;

    // painting settings
    private FredChartPaintingSettings paintingSettings = FredChartPaintingSettingsBuilder.DEFAULT_SETTINGS;

    /**
     * Transient keeps the listener sets out of Java serialization, so a deserialized copy starts
     * with no listeners.
     */
    private final transient ListenersHandler<FredSubscriptionKey> subscriptionListeners = new ListenersHandler<>();
    private final transient ListenersHandler<FredChartPaintingSettings> settingsListeners = new ListenersHandler<>();

    /**
     * Keeps the field defaults: the empty subscription and the builder's default settings.
     */
    public FredChartModel() {
    }

    /**
     * Assigns the fields directly, so no listener is notified and neither argument is checked for
     * null.
     */
    public FredChartModel(FredSubscriptionKey subscriptionKey, FredChartPaintingSettings paintingSettings) {
        this.subscriptionKey = subscriptionKey;
        this.paintingSettings = paintingSettings;
    }

    @Override
    public FredSubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    @Override
    public void setSubscriptionKey(FredSubscriptionKey subscriptionKey) {
        // equals is called on the argument, so passing null throws NullPointerException instead of
        // clearing the key.
        if (subscriptionKey.equals(this.subscriptionKey)) {
            return;
        }
        // The field is stored before firing, so a listener that calls getSubscriptionKey sees the
        // new key.
        this.subscriptionKey = subscriptionKey;
        subscriptionListeners.fireEvent(subscriptionKey);
    }

    @Override
    public void addSubscriptionListener(ModelListener<FredSubscriptionKey> listener) {
        subscriptionListeners.addListener(listener);
    }

    @Override
    public FredChartPaintingSettings getPaintingSettings() {
        return paintingSettings;
    }

    @Override
    public void setPaintingSettings(FredChartPaintingSettings paintingSettings) {
        // The equality check relies on FredChartPaintingSettings comparing all eight fields, so
        // rebuilding identical settings fires nothing.
        if (paintingSettings.equals(this.paintingSettings)) {
            return;
        }
        this.paintingSettings = paintingSettings;
        settingsListeners.fireEvent(paintingSettings);
    }

    @Override
    public void addPaintingSettingsListener(ModelListener<FredChartPaintingSettings> listener) {
        settingsListeners.addListener(listener);
    }

    /**
     * The subscription is copied first, then the settings. If only the settings differ, only the
     * settings listeners fire.
     */
    public void apply(FredChartModel model) {
        setSubscriptionKey(model.getSubscriptionKey());
        setPaintingSettings(model.getPaintingSettings());
    }

    /**
     * Listeners fire only for the parts that are not already at their defaults.
     */
    public void reset() {
        setSubscriptionKey(FredSubscriptionKey.EMPTY_SUBSCRIPTION);
        setPaintingSettings(FredChartPaintingSettingsBuilder.DEFAULT_SETTINGS);
    }

    // ---------------------- standard methods  ----------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FredChartModel that = (FredChartModel) o;

        // Either key may be null here, as the constructor allows, and two nulls count as equal.
        if (subscriptionKey != null ? !subscriptionKey.equals(that.subscriptionKey) : that.subscriptionKey != null) {
            return false;
        }
        return paintingSettings != null ? paintingSettings.equals(that.paintingSettings) : that.paintingSettings == null;

    }

    @Override
    public int hashCode() {
        int result = subscriptionKey != null ? subscriptionKey.hashCode() : 0;
        // Standard 31-multiplier combination; a null field contributes 0.
        result = 31 * result + (paintingSettings != null ? paintingSettings.hashCode() : 0);
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "FredChartModel{" +
            "paintingSettings=" + paintingSettings +
            ", subscriptionKey=" + subscriptionKey +
            '}';
    }

}
