/*
 * Publishes a last-price bubble for a chart subgraph. When registered with a subgraph that
 * contains a symbol indicator, it binds a holder under SymbolUtil.LAST_PRICE_BUBBLE. It refreshes
 * that holder whenever base data changes or the anchor key provider fires. Each refresh scans
 * chart data from the end for the latest bar with a close and stores a DynamicColorBubble built
 * from that bar, or null. The bubble's colour is worked out on each getColor call from the
 * indicator's first hloc style. Closing the returned value detaches the listener, clears the
 * indicator and closes the agent, after which refreshes do nothing.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.regular.model.hloc.AreaHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;

import java.util.Arrays;
import java.util.List;

public class RegularLastPriceBubbleProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel>,
        AdditionalDataProviderLoopbacks
{
    /**
     * Handed to the storage agent by bind in register, so each refresh replaces the value the
     * agent sees.
     */
    private final MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = new SimpleObjectHolder<>();
    private final ChartData chartData;
    private final AnchorKeyProvider anchorKeyProvider;
    /**
     * Non-null only while registered with a symbol indicator; null turns updateLastPriceBubble
     * into a no-op.
     */
    private ThinkscriptIndicatorModel symbolIndicatorModel;

    public RegularLastPriceBubbleProvider(ChartData chartData, AnchorKeyProvider anchorKeyProvider)
    {
        this.chartData = chartData;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(
            DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
    {
        // Only the first SYMBOL indicator counts, because the loop returns as soon as it finds
        // one.
        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators())
        {
            if (indicatorModel.getType() == IndicatorType.SYMBOL)
            {
                symbolIndicatorModel = indicatorModel;
                agent.bind(SymbolUtil.LAST_PRICE_BUBBLE, bubbleHolder);
                // Anchor keys decide which values count as open and close, so a change to them
                // rebuilds the bubble.
                Closeable listener = anchorKeyProvider.addListener(event -> updateLastPriceBubble());
                // Clearing the indicator first makes any late listener or data callback return
                // early.
                Closeable agentClosable = () -> {
                    symbolIndicatorModel = null;
                    agent.close();
                };
                Closeable cm = new CloseableMultiplexor(Arrays.asList(listener, agentClosable));
                return new CloseableValue<>(this, cm);
            }
        }
        // Without a symbol indicator nothing is bound and there is nothing to close.
        return new CloseableValue<>(this);
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq)
    {
        updateLastPriceBubble();
    }

    private void updateLastPriceBubble()
    {
        if (symbolIndicatorModel == null)
            return;

        double lastClose = Double.NaN;
        double lastOpen = Double.NaN;
        double preLastClose = Double.NaN;
        DoubleKey closeAnchorKey = anchorKeyProvider.getCloseAnchorKey();
        DoubleKey openAnchorKey = anchorKeyProvider.getOpenAnchorKey();
        // Walks back from the newest bar until a close is present. For example, with 5 bars whose
        // items 4 and 3 have NaN close and item 2 has close 10, the result is lastClose 10,
        // lastOpen from item 2 and preLastClose from item 1.
        for (int i = chartData.size() - 1; i >= 0; i--) {
            lastClose = chartData.getItem(i).getValue(closeAnchorKey);
            lastOpen = chartData.getItem(i).getValue(openAnchorKey);
            preLastClose = chartData.getItem(i - 1).getValue(closeAnchorKey);
            if (!Double.isNaN(lastClose))
                break;
        }

        // Reached when the chart is empty, because the loop never runs, or when every bar lacks a
        // close; the bubble is then removed.
        if (Double.isNaN(lastClose)) {
            bubbleHolder.putValue(null);
            return;
        }

        bubbleHolder.putValue(new DynamicColorBubble(lastClose, lastOpen, preLastClose, symbolIndicatorModel));
    }

    /**
     * A bubble whose colour is not fixed. It is recomputed from the indicator's current UI
     * settings whenever it is read.
     */
    private static class DynamicColorBubble extends LastPriceBubbleModel
    {
        private final double close;
        private final double open;
        private final double prevClose;
        private final ThinkscriptIndicatorModel indicatorModel;

        public DynamicColorBubble(double close, double open, double prevClose, ThinkscriptIndicatorModel indicatorModel)
        {
            super(null, close);
            this.close = close;
            this.open = open;
            this.prevClose = prevClose;
            this.indicatorModel = indicatorModel;
        }

        private static PaletteBasedColor getAreaColor(RegularHlocModel<PaletteBasedColor> hlocModel)
        {
            // The cast assumes an AREA hloc carries AreaHlocSettings as its palette;
            // calculateColor only calls this for AREA.
            AreaHlocSettings<PaletteBasedColor> settings = (AreaHlocSettings<PaletteBasedColor>) hlocModel.getPalette();
            return settings.takeColor();
        }

        private static PaletteBasedColor getSimpleColor(RegularHlocModel<PaletteBasedColor> hlocModel,
               double current, double previous)
        {
            SimpleHlocSettings<PaletteBasedColor> settings =
                (SimpleHlocSettings<PaletteBasedColor>) hlocModel.getPalette();

            // A missing reference value, such as a NaN open, gives the neutral colour. For
            // example, current 10 against previous 12 gives down, and 12 against 10 gives up.
            if (Double.isNaN(previous) || current == previous) {
                return settings.takeNeutralColor();
            } else if (previous > current) {
                return settings.takeDownColor();
            } else {
                return settings.takeUpColor();
            }
        }

        @Override
        public PaletteBasedColor getColor()
        {
            return calculateColor();
        }

        private PaletteBasedColor calculateColor()
        {
            // The color is taken from the first hloc of the indicator
            PaletteBasedColor color = null;
            ThinkscriptIndicatorUISettings settings = indicatorModel.getUiSettings();
            List<RegularHlocModel<PaletteBasedColor>> hlocs = settings.getHlocs();
            if (!hlocs.isEmpty()) {
                RegularHlocModel<PaletteBasedColor> hlocModel = hlocs.get(0);
                switch (hlocModel.getType())
                {
                case AREA:
                    color = getAreaColor(hlocModel);
                    break;

                case CANDLE:
                case HEIKIN_ASHI:
                    // Candle styles colour by the bar's own direction, close against open.
                    color = getSimpleColor(hlocModel, close, open);
                    break;

                case CANDLE_TREND:
                case BAR:
                case EQUIVOLUME:
                case LINE:
                    // These styles colour by change from the previous bar's close.
                    color = getSimpleColor(hlocModel, close, prevClose);
                    break;

                default:
                    throw new IllegalStateException("unknown ChartHlocStyle");
                }
            }
            return color;
        }
    }
}
