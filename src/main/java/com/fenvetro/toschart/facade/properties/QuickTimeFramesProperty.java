/*
 * Keeps the quick time frame list in a ChartProperties map as the list's text under KEY and parses
 * it back with an ArrayParser over TimeFrame.parse. A parsed or set list is cached as an
 * unmodifiable list until cleanCache runs; with no stored text the eight built-in frames are
 * returned.
 */
package com.fenvetro.toschart.facade.properties;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.facade.persistence.ArrayParser;
import com.fenvetro.toschart.facade.persistence.Parser;
import com.fenvetro.toschart.model.TimeFrame;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class QuickTimeFramesProperty implements Property<List<TimeFrame>> {
    @NonNls
    public static final String KEY = "quickTimeFrames";
    private static final List<TimeFrame> DEFAULTS = Collections.unmodifiableList(Arrays.asList(
        TimeFrame.valueOf(ChartRange.DAY1, CandlePeriod.valueOf(1, CandleType.MINUTE)),
        TimeFrame.valueOf(ChartRange.DAY5, CandlePeriod.valueOf(5, CandleType.MINUTE)),
        TimeFrame.valueOf(ChartRange.DAY5, CandlePeriod.valueOf(15, CandleType.MINUTE)),
        TimeFrame.valueOf(ChartRange.DAY10, CandlePeriod.valueOf(30, CandleType.MINUTE)),
        TimeFrame.valueOf(ChartRange.DAY20, CandlePeriod.valueOf(1, CandleType.HOUR)),
        TimeFrame.valueOf(ChartRange.DAY180, CandlePeriod.valueOf(4, CandleType.HOUR)),
        TimeFrame.valueOf(ChartRange.YEAR1, CandlePeriod.DAY),
        TimeFrame.valueOf(ChartRange.YEAR3, CandlePeriod.valueOf(1, CandleType.WEEK))
    ));
    private static final Parser<List<TimeFrame>> PARSER =
        new ArrayParser<>(new Parser<TimeFrame>() {
            @Override
            public TimeFrame parse(@NotNull String s) {
                return TimeFrame.parse(s);
            }
        });
    private final ChartProperties properties;
    private List<TimeFrame> cachedValue;

    QuickTimeFramesProperty(ChartProperties properties) {
        this.properties = properties;
    }

    @Override
    public List<TimeFrame> getValue() {
        // Only a parsed or set list is cached; the default list is not, so the map is checked
        // again each call.
        if (cachedValue != null) {
            return cachedValue;
        }
        final String property = (String) properties.getProperty(KEY);
        if (property == null) {
            return getDefaultValue();
        } else {
            // The text splits on ", ", so a TimeFrame's own text form must contain no such
            // separator and must parse back through TimeFrame.parse.
            cachedValue = Collections.unmodifiableList(PARSER.parse(property));
            return cachedValue;
        }
    }

    @Override
    public List<TimeFrame> getDefaultValue() {
        return DEFAULTS;
    }

    @Override
    public void setValue(@NotNull List<TimeFrame> value) {
        // Copied before wrapping, so later changes to the caller's list don't reach the cache.
        this.cachedValue = Collections.unmodifiableList(new ArrayList<>(value));
        // Goes through putProperty, so the owner's listeners see the new text.
        this.properties.putProperty(KEY, this.cachedValue.toString());
    }


    void cleanCache() {
        cachedValue = null;
    }
}
