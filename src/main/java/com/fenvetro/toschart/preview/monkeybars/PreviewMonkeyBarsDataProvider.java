/*
 * Feeds fixed preview data for a monkey-bars chart into chart sequences that indicators bind to.
 * Each settings change rebuilds a price profile, and when volume display is on, also a volume
 * profile placed before it. One initial rebuild is queued on the Swing event thread at
 * construction. register binds the same four sequence instances to the profile and volume keys of
 * every indicator, so each rebuild is seen by all of them. The chart's item count is set last,
 * after every sequence has been written.
 */
package com.fenvetro.toschart.preview.monkeybars;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarVolumeShowStyle;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarsSettings;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;

import java.util.Collections;

import javax.swing.SwingUtilities;

/**
 * Provides preview data to chart area.<br>
 * Use {@link PreviewMonkeyBarsDataProvider#chartData} field to get access.
 */
public class PreviewMonkeyBarsDataProvider
    extends PreviewDataProvider
    implements ModelListener<MonkeyBarsSettings.Event>,
    AdditionalDataProvider<MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue, PreviewChartProfileValue>>
{

    /**
     * Holds the price profile at a single index, shiftForVolume; the strategy governs what reads
     * at other indices return.
     */
    private final MapObjectSeq<PreviewMonkeyBarsValue> profileSeq = new MapObjectSeq<PreviewMonkeyBarsValue>(
            MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE);
    /**
     * Per-item horizontal offsets for the price profile, rewritten on every rebuild.
     */
    private final ArrayDoubleSeq profileOffsetSeq = new ArrayDoubleSeq();
    /**
     * Holds the volume profile at index 0 while volume is shown; nothing new is written here while
     * it is hidden.
     */
    private final MapObjectSeq<PreviewChartProfileValue> volumeSeq = new MapObjectSeq<PreviewChartProfileValue>(
            MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE);
    private final ArrayDoubleSeq volumeOffsetSeq = new ArrayDoubleSeq();
    private final MonkeyBarsSettings settings;

    public PreviewMonkeyBarsDataProvider(MonkeyBarsSettings settings, BufferTrigger trigger) {
        super(Collections.emptyMap(), trigger);
        this.settings = settings;
        settings.addListener(this);
        // Initial data is built later on the event thread, so chartData has no items until that
        // task runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                onModelChange(MonkeyBarsSettings.Event.RECALCULATE);
            }
        });
    }


    @Override
    public void onModelChange(MonkeyBarsSettings.Event event) {
        final PreviewMonkeyBarsValue value = PreviewMonkeyBarsValue.createValue(
            settings.isEmphasizeFirstDigit(),
            settings.getOpenPriceColor().getOr(null),
            settings.getClosePriceColor().getOr(null),
            settings.getPocColor().getOr(null),
            settings.getInitialBalanceColor().getOr(null),
            settings.getInitialBalanceRange(),
            settings.getVaModel());
        boolean showVolume = shouldShowVolume(settings.getVolumeShowStyle());
        int size = value.getMaxBarLength();
        // Example: with a max bar length of 9 and volume shown, the volume block fills items 0 to
        // 8, the price profile starts at item 9 and the chart gets 19 items. Without volume, the
        // profile starts at 0 and there are 10 items.
        int shiftForVolume = showVolume ? size : 0; // shift data only if we show volume data indicator
        // One slot is reserved past the bars. The whole range is then zero-filled, so every slot
        // not rewritten below keeps offset 0, including the volume block and the last slot.
        int itemsCount = size + 1;
        // set offset values
        profileOffsetSeq.addTillEnd(0, new double[itemsCount + shiftForVolume]);
        double[] offsets = new double[itemsCount];
        // Offsets run from 1 to size; the final slot, offsets[size], stays 0.
        for (int i = 0; i < size; i++) {
            offsets[i] = i + 1d;
        }
        // Offsets
        profileOffsetSeq.addTillEnd(shiftForVolume, offsets);
        // Profile data
        profileSeq.addTillEnd(shiftForVolume, new PreviewMonkeyBarsValue[] {value});
        // Set volume profile data
        if (showVolume) {
            PreviewMonkeyBarsValue volumeProfile = PreviewMonkeyBarsValue.createValue(settings.isEmphasizeFirstDigit(),
                settings.getOpenPriceColor().getOr(null),
                settings.getClosePriceColor().getOr(null),
                settings.getVolumePocColor().getOr(null),
                settings.getInitialBalanceColor().getOr(null),
                settings.getInitialBalanceRange(),
                settings.getVolumeVaModel());
            PreviewChartProfileValue volumeValue = new PreviewChartProfileValue(volumeProfile,
                settings.getVolumeColor(), settings.getVolumePocColor().getOr(null), settings.getVolumeVaModel());
            // Volume uses the same offsets but starts at index 0, placing its bars in the slots
            // before the price profile.
            volumeOffsetSeq.addTillEnd(0, offsets);
            volumeSeq.addTillEnd(0, new PreviewChartProfileValue[] {volumeValue});
        } else {
            // Writes a single zero offset from index 0 when volume is hidden.
            volumeOffsetSeq.addTillEnd(0, 0d);
        }
        chartData.setItems(itemsCount + shiftForVolume);
    }

    private static boolean shouldShowVolume(MonkeyBarVolumeShowStyle volumeShowStyle) {
        // Every style other than NONE shows the volume profile.
        return volumeShowStyle != MonkeyBarVolumeShowStyle.NONE;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(
            DataStorageAgent agent, SubgraphModel<MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue,
                PreviewChartProfileValue>> subgraphModel)
    {
        // Each indicator is bound to the same sequence objects; none are copied per indicator.
        for (MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue, PreviewChartProfileValue> model : subgraphModel.getIndicators()) {
            ProfileModel<PreviewMonkeyBarsValue> profileModel = model.getProfileModel();
            // Profile offset
            agent.bind(profileModel.getOffsetKey(), profileOffsetSeq);
            // Profile data
            agent.bind(profileModel.getProfileKey(), profileSeq);
            // Volume profile offset
            ProfileModel<PreviewChartProfileValue> volumeModel = model.getVolumeProfileModel();
            agent.bind(volumeModel.getOffsetKey(), volumeOffsetSeq);
            // Volume profile data
            agent.bind(volumeModel.getProfileKey(), volumeSeq);
        }
        // Returns loopbacks that request no right-side expansion of the chart.
        return new CloseableValue<AdditionalDataProviderLoopbacks>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }
}
