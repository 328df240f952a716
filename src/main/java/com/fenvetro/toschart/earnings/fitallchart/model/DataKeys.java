/*
 * Shared constant keys for the fit-all chart's values: double keys for four price fields, an index
 * offset, two volatilities and a straddle, and typed object keys for the quarter, the release time
 * and its index, and per-estimate-type maximum and minimum maps. The private constructor keeps the
 * class from being instantiated.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.Map;

public class DataKeys {
    private DataKeys() {}
    
    public static final DoubleKey HIGH = new DoubleKey("high");
    public static final DoubleKey LOW = new DoubleKey("low");
    public static final DoubleKey OPEN = new DoubleKey("open");
    public static final DoubleKey CLOSE = new DoubleKey("close");
    
    public static final DoubleKey INDEX_OFFSET = new DoubleKey("index_offset");
    public static final DoubleKey IMP_VOLATILITY = new DoubleKey("IV");
    public static final DoubleKey HISTORIC_VOLATILITY = new DoubleKey("HV");
    public static final DoubleKey STRADDLE = new DoubleKey("straddle");

    public static final CommonObjectKey<EarningsQuarter> QUARTER = new CommonObjectKey<>(EarningsQuarter.class);
    public static final CommonObjectKey<Long> RELEASE_TIME = new CommonObjectKey<>(Long.class);
    public static final CommonObjectKey<Integer> RELEASE_TIME_INDEX = new CommonObjectKey<>(Integer.class);
    /**
     * Built from the raw Map class, because a class literal cannot carry generic arguments, so the
     * EstimateType-to-Double element types are not checked when the key is created.
     */
    public static final CommonObjectKey<Map<EstimateType, Double>> MAX_ESTIMATE_VALUE = new CommonObjectKey<>(Map.class);
    public static final CommonObjectKey<Map<EstimateType, Double>> MIN_ESTIMATE_VALUE = new CommonObjectKey<>(Map.class);
}
