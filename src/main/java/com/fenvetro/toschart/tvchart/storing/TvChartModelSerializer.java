/*
 * Converts TvChartModel to and from JSON through one shared Gson, which has adapters for
 * aggregation periods, composite candle symbols and chart ranges. The constructor is private, so
 * INSTANCE is the only serializer. getGson exposes the same configured Gson for callers that
 * serialize other types.
 */
package com.fenvetro.toschart.tvchart.storing;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartAggregationPeriodJsonAdapter;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.ChartRangeJsonAdapter;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.CompositeCandleSymbolJsonAdapter;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serializer for the TV Chart Model
 */
public class TvChartModelSerializer {
    public static final TvChartModelSerializer INSTANCE = new TvChartModelSerializer();
    private final Gson tvGson;

    private TvChartModelSerializer() {
        // The adapters must be registered before create(), because a built Gson cannot take new
        // adapters.
        tvGson = new GsonBuilder()
            .registerTypeAdapter(ChartAggregationPeriod.class, new ChartAggregationPeriodJsonAdapter())
            .registerTypeAdapter(CompositeCandleSymbol.class, new CompositeCandleSymbolJsonAdapter())
            .registerTypeAdapter(ChartRange.class, new ChartRangeJsonAdapter())
            .create();
    }

    public String serialize(TvChartModel model) {
        return tvGson.toJson(model, TvChartModel.class);
    }

    public TvChartModel deserialize(String json) {
        // Gson returns null here when json is null.
        return tvGson.fromJson(json, TvChartModel.class);
    }

    public Gson getGson() {
        return tvGson;
    }
}
