package com.fenvetro.toschart.likefolio;

import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

/**
 * Utils class to provide means of aggregation period verification.
 */
public class LikefolioPeriodUtil {

    /**
     * Only static members are offered; the private constructor keeps callers from creating
     * instances.
     */
    private LikefolioPeriodUtil() {
    }
    
    /**
     * returns true if aggregation period is supported
     */
    public static boolean isAggregationPeriodSupported(final CandlePeriod period) {
        //only hourly & daily aggregation periods are supported now
        return period.getType() == CandleType.HOUR || CandlePeriodUtil.isDaily(period);
    }
}
