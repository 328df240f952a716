/*
 * Regular chart mode that accepts every aggregation period, keeps its time-frame settings as the
 * common aggregation settings and starts with candle painting. getModifiedChartPaintingType works
 * out the type actually painted from three inputs: the mode's own type, an optional study override
 * from the context, and the current aggregation.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

public class RegularMode extends ChartMode {

    protected static final ChartModeConfiguration CONFIGURATION = new ChartModeConfigurationBuilder(ChartModeName.REGULAR).build();

    public RegularMode() {
        super(CONFIGURATION);
        setChartPaintingType(ChartPaintingType.CANDLE);
    }

    @Override
    public boolean isValidPeriod(ChartAggregationPeriod period) {
        return true;
    }

    @Override
    public TimeFrameAggregationSettings takeCurrentAggregationSettings(ChartAggregationSettings settings) {
        // Reads the same common settings that assignCurrentAggregationSettings writes, so what is
        // assigned there is what the next take returns.
        return settings.getSelectedCommonAggSettings();
    }

    @Override
    public void assignCurrentAggregationSettings(ChartAggregationSettings allSettings, TimeFrameAggregationSettings styleSettings) {
        ChartAggregationSettings.setCommonAggregationSettings(allSettings, styleSettings);
    }

    @Override
    public ChartPaintingType getModifiedChartPaintingType(ChartContext context) {
        // Starts from the type set on the mode, which is CANDLE unless it was changed after
        // construction.
        ChartPaintingType type = getChartPaintingType();

        String changedTypeStudyId = context.getChangedChartTypeIndicator();
        if (changedTypeStudyId != null) {
            // A study that changes the chart type overrides the mode's own type; the changer
            // registered under that id must be a ChartHlocStyle, or reading it throws
            // ClassCastException.
            ChartHlocStyle hlocStyle = context.getPossibleChartTypeChangers().get(changedTypeStudyId);
            type = ThinkscriptUiIntegrationUtil.convertToPaintingType(hlocStyle);
        }

        // For example, with price-range aggregation set to Renko bars, an override or mode type of
        // anything but EQUIVOLUME becomes CANDLE, while EQUIVOLUME stays as it is.
        ChartAggregationSettings cas = context.getStyleSettings().getChartAggregationSettings();
        // Renko bars are painted as candles unless equivolume is chosen
        if (cas.getSelectedCommonAggType() == ChartAggregationType.PRICE_RANGE
                && cas.getPriceAggregationSettings().getRangeType() == RangeType.RENKO_BARS
                && type != ChartPaintingType.EQUIVOLUME) {
            type = ChartPaintingType.CANDLE;
        }
        return type;
    }
}
