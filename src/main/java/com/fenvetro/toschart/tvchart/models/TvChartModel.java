/*
 * Holds a chart's subscription key, appearance settings and description, and notifies listeners
 * only when one of them changes to an unequal value. The setters do the comparing, and apply,
 * reset and applyState all go through them, so restoring state notifies listeners in the same way.
 * Each listener registration returns a Closeable handle. The handles are kept in one list, and
 * close() releases them together. apply copies only the key and the settings, so restoring a
 * stored model never changes the description.
 */
package com.fenvetro.toschart.tvchart.models;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.tvchart.storing.TvChartModelSerializer;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TvChartModel implements Storable {

    private static final Logging log = Logging.getLogging(TvChartModel.class);
    @NonNls
    private static final String SERIALIZATION_ID = "TV_CHART_MODEL";

    private RegularSubscriptionKey subscriptionKey;
    private TvChartAppearanceSettings appearanceSettings;
    /**
     * Never null: the constructor sets "" and setDescription turns null into "". equals and
     * hashCode rely on this.
     */
    private transient String description;


    private final transient ListenersHandler<RegularSubscriptionKey> subscriptionListeners = new ListenersHandler<>();
    private final transient ListenersHandler<TvChartAppearanceSettings> appearanceListeners = new ListenersHandler<>();
    private final transient ListenersHandler<String> descriptionListeners = new ListenersHandler<>();

    /**
     * Registration handles from every add*Listener call. Callers never receive them, so listeners
     * can only be detached all together through close().
     */
    private final transient List<Closeable> closeables = new ArrayList<>();


    public TvChartModel(RegularSubscriptionKey subscriptionKey, TvChartAppearanceSettings appearanceSettings) {
        this.subscriptionKey = subscriptionKey;
        this.appearanceSettings = appearanceSettings;
        this.description = "";
    }

    public RegularSubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(RegularSubscriptionKey subscriptionKey) {
        // A null argument throws NullPointerException here. An equal key returns without firing,
        // so listeners are not notified about a repeated selection.
        if (subscriptionKey.equals(this.subscriptionKey)) {
            return;
        }
        this.subscriptionKey = subscriptionKey;
        subscriptionListeners.fireEvent(subscriptionKey);
    }

    public void addSubscriptionListener(ModelListener<RegularSubscriptionKey> listener) {
        closeables.add(subscriptionListeners.addListener(listener));
    }

    public TvChartAppearanceSettings getAppearanceSettings() {
        return appearanceSettings;
    }

    public void setAppearanceSettings(TvChartAppearanceSettings appearanceSettings) {
        if (appearanceSettings.equals(this.appearanceSettings)) {
            return;
        }
        this.appearanceSettings = appearanceSettings;
        appearanceListeners.fireEvent(appearanceSettings);
    }

    public void addAppearanceSettingsListener(ModelListener<TvChartAppearanceSettings> listener) {
        closeables.add(appearanceListeners.addListener(listener));
    }

    public void addDescriptionListener(ModelListener<String> listener) {
        closeables.add(descriptionListeners.addListener(listener));
    }

    /**
     * The key is set and fired first, so subscription listeners still see the old appearance
     * settings. Each field fires only if it differs from the current value.
     */
    public void apply(TvChartModel model) {
        setSubscriptionKey(model.getSubscriptionKey());
        setAppearanceSettings(model.getAppearanceSettings());
    }

    /**
     * Resetting a model that already holds the defaults fires no events, because each setter skips
     * equal values.
     */
    public void reset() {
        setSubscriptionKey(RegularSubscriptionKey.emptyKey());
        setAppearanceSettings(TvChartAppearanceSettingsBuilder.DEFAULT_SETTINGS);
        setDescription("");
    }

    /**
     * Clearing the list after closing means a second close() does not close the same handles
     * again. Listeners added after close are tracked again.
     */
    public void close() {
        closeables.forEach(Closeable::close);
        closeables.clear();
    }

    public void setDescription(@NotNull String description) {
        // @NotNull is not enforced at runtime, so null is normalised here to keep the description
        // non-null.
        if (description == null) {
            description = "";
        }
        if (!this.description.equals(description)) {
            this.description = description;
            descriptionListeners.fireEvent(description);
        }
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TvChartModel that = (TvChartModel) o;

        // The key and the settings are compared null-tolerantly. The description is compared
        // directly because it is never null.
        if (subscriptionKey != null ? !subscriptionKey.equals(that.subscriptionKey) : that.subscriptionKey != null) {
            return false;
        }
        if (appearanceSettings != null ? !appearanceSettings.equals(that.appearanceSettings) : that.appearanceSettings != null) {
            return false;
        }
        if (!description.equals(that.description)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = subscriptionKey != null ? subscriptionKey.hashCode() : 0;
        result = 31 * result + (appearanceSettings != null ? appearanceSettings.hashCode() : 0);
        // The fields are combined in the same order and over the same fields as equals, so equal
        // models hash equally.
        result = 31 * result + description.hashCode();
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "TvChartModel{" +
            "subscriptionKey=" + subscriptionKey +
            ", appearanceSettings=" + appearanceSettings +
            ", description=" + description +
            '}';
    }

    @Override
    public String getState() {
        return TvChartModelSerializer.INSTANCE.serialize(this);
    }

    @Override
    public void applyState(@NotNull String state) {
        // Only JsonParseException is caught. On a parse error the model stays unchanged and the
        // error is logged. Any other exception propagates to the caller.
        try {
            TvChartModel restoredModel = TvChartModelSerializer.INSTANCE.deserialize(state);
            apply(restoredModel);
        } catch (JsonParseException e) {
            log.error("Can't restore setting, parsing error:", e);
        }
    }

    @Override
    public String getId() {
        return SERIALIZATION_ID;
    }


}
