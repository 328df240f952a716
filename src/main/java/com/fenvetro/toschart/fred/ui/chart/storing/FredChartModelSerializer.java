/*
 * Converts FredChartModel to and from JSON through one shared Gson instance that routes every
 * TimeRange value through TimeRangeAdapter. getGson exposes that same instance, so other code gets
 * the same TimeRange handling.
 */
package com.fenvetro.toschart.fred.ui.chart.storing;

import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A singleton that serializes FredChartModel to and from JSON.
 *
 */
public class FredChartModelSerializer {
  public static final FredChartModelSerializer INSTANCE = new FredChartModelSerializer();

  private final Gson fredGson;

  private FredChartModelSerializer() {
    // The adapter is registered for the exact TimeRange type, so fields declared as TimeRange pass
    // through it.
    fredGson = new GsonBuilder().registerTypeAdapter(TimeRange.class, new TimeRangeAdapter()).create();
  }

  public String serialize(final FredChartModel chartModel) {
    return fredGson.toJson(chartModel, FredChartModel.class);
  }

  public FredChartModel deserialize(final String fredModelJson) {
    return fredGson.fromJson(fredModelJson, FredChartModel.class);
  }

  /**
   * Returns gson used by this serializer
   */
  public Gson getGson() {
    return fredGson;
  }
}
