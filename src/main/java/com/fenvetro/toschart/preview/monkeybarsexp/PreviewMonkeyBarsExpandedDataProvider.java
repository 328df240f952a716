/*
 * Supplies a fixed ten-bar preview of the expanded Monkey Bars profile, built from static price
 * tables and the current settings. The constructor subscribes to the settings and queues a first
 * onModelChange on the Swing event thread. Each onModelChange builds a
 * PreviewMonkeyBarsExpandedValue through createPreviewValue, writes it and its items into three
 * sequences through updateSequences, then sets the chart item count. register binds those same
 * sequence instances to the keys of each SYMBOL indicator's expanded profile model. The base class
 * receives only a volume series.
 */
package com.fenvetro.toschart.preview.monkeybarsexp;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class PreviewMonkeyBarsExpandedDataProvider extends PreviewDataProvider
    implements ModelListener<MonkeyBarsExpandedSettings.Event>,
               AdditionalDataProvider<ThinkscriptIndicatorModel>
{
    /**
     * Receives the single profile value that updateSequences writes at index 0 on each settings
     * change; register binds it to the profile key.
     */
    private final MapObjectSeq<MonkeyBarsExpandedValue> profileSeq = new MapObjectSeq<>(
        MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE);

    /**
     * Receives two ten-element offset arrays, both written from index 0: first all zeros, then 1
     * through 10.
     */
    private final ArrayDoubleSeq profileOffsetSeq = new ArrayDoubleSeq();
    /**
     * Receives one item per bar, written at indexes 0 through 9, and is bound to the item key.
     */
    private final MapObjectSeq<MonkeyBarsExpandedItem> itemsSeq = new MapObjectSeq<>(
        MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE);

    /**
     * Only a volume series is handed to the base class; its ten entries line up with ITEMS_COUNT.
     */
    private static final Map<DoubleKey, double[]> VALUES;
    static {
        Map<DoubleKey, double[]> valuesMap = new HashMap<>();
        valuesMap.put(SymbolUtil.VOLUME, new double[] {
            1000, 800, 1500, 1100, 900, 500, 400, 800, 1000, 500});
        VALUES = Collections.unmodifiableMap(valuesMap);
    }

    /**
     * Must not exceed the length of LOW_VALUES, OPEN_VALUES and HIGH_VALUES (ten each), because
     * createPreviewMonkeyBarsExpandedItem indexes them with every i below this count; a larger
     * value throws ArrayIndexOutOfBoundsException.
     */
    private static final int ITEMS_COUNT = 10;
    private static final int PROFILES_COUNT = 8;

    private static final int MIN_PRICE = 10;
    private static final int MAX_PRICE = 70;
    private static final int OPEN_PRICE = 40;
    private static final int CLOSE_PRICE = 40;
    private static final double PRICE_STEP = 6;
    /**
     * Also the centre of the value area: getLowVaIndex and getHighVaIndex spread around this
     * index.
     */
    private static final int POC_INDEX = 4;

    private final static int[] LOW_VALUES = {30, 10, 20, 30, 20, 10, 10, 20, 30, 40};
    private final static int[] OPEN_VALUES = {40, 30, 20, 60, 35, 20, 20, 40, 50, 60};
    private final static int[] HIGH_VALUES =  {50, 40, 50, 60, 55, 30, 40, 50, 60, 60};

    private final MonkeyBarsExpandedSettings settings;

    public PreviewMonkeyBarsExpandedDataProvider(
        final MonkeyBarsExpandedSettings settings,
        final BufferTrigger bufferTrigger)
    {
        super(VALUES, bufferTrigger);
        this.settings = settings;
        // The listener is added before the queued task, so later settings changes also rebuild the
        // sequences; until the queued task runs on the event thread, the sequences stay empty.
        settings.addListener(this);
        // handle current settings
        //noinspection CodeBlock2Expr
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                onModelChange(MonkeyBarsExpandedSettings.Event.CHANGE);
            }
        });
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(
        DataStorageAgent agent,
        SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
    {
        // Only SYMBOL indicators get bindings, and every matching indicator is bound to the same
        // three sequences; the result is NO_EXPANSION whether or not any indicator matched.
        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            IndicatorType type = indicatorModel.getType();
            if (type == IndicatorType.SYMBOL) {
                MonkeyBarsExpandedProfileModel monkeyBarsExp = indicatorModel.getUiSettings().
                    getMonkeyBarsExp();
                agent.bind(monkeyBarsExp.getOffsetKey(), profileOffsetSeq);
                agent.bind(monkeyBarsExp.getProfileKey(), profileSeq);
                agent.bind(monkeyBarsExp.getItemKey(), itemsSeq);
            }
        }
        return new CloseableValue<AdditionalDataProviderLoopbacks>(FixedRightExpansionLoopbacks.
            NO_EXPANSION);
    }

    @Override
    public void onModelChange(MonkeyBarsExpandedSettings.Event eventModel) {
        // The sequences are refilled before setItems, so the item count is set only after the new
        // data is in place.
        PreviewMonkeyBarsExpandedValue value = createPreviewValue(settings);
        updateSequences(value);
        chartData.setItems(ITEMS_COUNT);
    }

    private void updateSequences(PreviewMonkeyBarsExpandedValue value) {
        for (int i = 0; i < value.getOriginalItemsCount(); i++) {
            // Each item goes in as a one-element array at its own index i.
            itemsSeq.addTillEnd(i, new MonkeyBarsExpandedItem[]{value.getItem(i)});
        }

        //noinspection MagicNumber
        double[] offsets = new double[10];
        profileOffsetSeq.addTillEnd(0, offsets);
        double[] offsets2 = new double[10];
        for(int i=0;i<10;i++) {
            offsets2[i] = i+1;
        }
        // Holds 1, 2, ..., 10, written from the same start index 0 as the zero array above.
        profileOffsetSeq.addTillEnd(0, offsets2);
        profileSeq.addTillEnd(0, new MonkeyBarsExpandedValue[] {value});
    }

    private static PreviewMonkeyBarsExpandedValue createPreviewValue(
        final MonkeyBarsExpandedSettings settings)
    {
        ToggleValueModel<ValueAreaModel> valueAreaModel = settings.getVaModel();
        PreviewMonkeyBarsExpandedValue value =
            new PreviewMonkeyBarsExpandedValue(
                MIN_PRICE,
                MAX_PRICE,
                ITEMS_COUNT,
                PROFILES_COUNT,
                100,
                (PaletteBasedColor) settings.getOpenPriceColor().getOr(null),
                (PaletteBasedColor) settings.getClosePriceColor().getOr(null),
                (PaletteBasedColor) settings.getPocColor().getOr(null),
                valueAreaModel.getValue().getColor(),
                OPEN_PRICE,
                CLOSE_PRICE,
                POC_INDEX,
                PRICE_STEP,
                valueAreaModel.getValue().getPercentage());

        // Items are created for indexes 0 through 9, one per bar, matching the table lengths.
        for (int i = 0; i < ITEMS_COUNT; i++) {
            value.putItem(i, createPreviewMonkeyBarsExpandedItem(i));
        }
        return value;
    }

    private static MonkeyBarsExpandedItem createPreviewMonkeyBarsExpandedItem(final int i) {
        //noinspection MagicNumber
        int buyVolume = (i+1)%10;

        return new MonkeyBarsExpandedItem(buyVolume, i, HIGH_VALUES[i], LOW_VALUES[i], OPEN_VALUES[i]);
    }

    /**
     * Replaces the value area bounds with a range that is symmetric around the POC index and
     * scaled by the value area percentage.
     */
    private static class PreviewMonkeyBarsExpandedValue extends MonkeyBarsExpandedValue {
        private final int fakeValueArea;

        public PreviewMonkeyBarsExpandedValue(
            double minPrice,
            double maxPrice,
            int originalItemsCount,
            int profileItemsCount,
            float opacity,
            PaletteBasedColor openColor,
            PaletteBasedColor closeColor,
            PaletteBasedColor pocColor,
            PaletteBasedColor vaColor,
            double open,
            double close,
            int pocIndex,
            double priceStep,
            int vaPercent)
        {
            // The last argument passes minPrice a second time.
            super(minPrice,
                maxPrice,
                originalItemsCount,
                profileItemsCount,
                opacity,
                openColor,
                closeColor,
                pocColor,
                vaColor,
                open,
                close,
                pocIndex,
                priceStep,
                minPrice);
            // Scales the POC index by the percentage and rounds it; for example, with pocIndex 4
            // and vaPercent 70, round(4 * 0.7) = round(2.8) = 3.
            fakeValueArea = Math.round(getPocIndex() * (vaPercent / 100f));
        }

        @Override
        public int getHighVaIndex() {
            // With pocIndex 4 and a spread of 3, this gives 7; with vaPercent 50 the spread is 2
            // and the result is 6.
            return pocIndex + fakeValueArea;
        }

        @Override
        public int getLowVaIndex() {
            // Mirrors getHighVaIndex below the POC: pocIndex 4 with a spread of 3 gives 1.
            return pocIndex - fakeValueArea;
        }
    }
}
