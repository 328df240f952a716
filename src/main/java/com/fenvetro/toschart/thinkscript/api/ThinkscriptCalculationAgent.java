/*
 * Runs the script calculations of one chart. Scripts are added or removed per indicator model
 * together with the chart's calculation data. Recalculation can be triggered for one subscription
 * key, for all scripts, or for scripts using a given property. The agent is Closeable, and so is
 * the handle returned when extra loopbacks are added.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;

import java.util.Collection;
import java.util.Map;

/**
 * Manages script calculations for a chart.
 */
public interface ThinkscriptCalculationAgent<M extends IndicatorModel> extends Closeable {
    /**
     * Each indicator model maps to the description of the script it runs.
     */
    void addScripts(Map<M, ThinkscriptDescription> description, CalculationData data);

    void removeScripts(Iterable<M> toRemove, CalculationData data);

    void update(RegularSubscriptionKey key);

    void recalculateAll();

    void recalculateScripts(ScriptProperty scriptProperty);

    void setPlaybackMode(boolean playbackMode);

    Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> additionalLoopbacks);
}
