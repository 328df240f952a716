/*
 * Copies profile results from the thinkscript runtime into the chart's calculation data. There a
 * profile is stored as one object at its start index, plus an offset sequence that numbers the
 * bars it covers 1, 2, 3 and so on, with 0 elsewhere. syncProfile handles plain chart profiles,
 * and syncMonkeyBars handles monkey bars, which may be paired with a volume profile taking the
 * first half of each span. Both clear their target sequences, sort source profiles by start index
 * and skip the older ones the source asks to drop. Each profile is then sized to reach the next
 * one's start or the end of the data.
 */
package com.fenvetro.toschart.thinkscript;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.MonkeyProfileWithVolume;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.MarketDataLogic;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class ProfilesConverter {
    private final CalculationData data;
    private final MarketDataLogic dataLogic;
    /**
     * Share of the expansion area left empty before a profile drawn on expansion: size 1000 and
     * expansion 40 start it at 1000 + (int) 2.0 = 1002.
     */
    private static final double EXPANSION_OFFSET_PERCENT = 0.05;

    public ProfilesConverter(CalculationData data, MarketDataLogic dataLogic) {
        this.data = data;
        this.dataLogic = dataLogic;
    }

    /**
     * Returns null for CustomColor.DEFAULT and converts every other colour, so a DEFAULT element
     * gets no chart colour.
     */
    private static ChartColor convertToChartColorIfNotHidden(CustomColor color) {
        if (color == CustomColor.DEFAULT) {
            return null;
        }

        return ThinkscriptUiIntegrationUtil.convertToChartColor(color);
    }

    /**
     * Writes the volume half's offsets for one span: with volume shown, 1..volumeItemsCount from
     * destFrom, then always zeros for the itemsCount bars of the values half. Without volume,
     * volumeItemsCount is 0 and valuesStart equals destFrom, so the whole span gets zeros.
     */
    private static void fillVolumeOffsets(ArrayDoubleSeq volumeOffsetSeq, boolean showVolume,
                                          int destFrom, int volumeItemsCount, int itemsCount, int valuesStart) {
        if (showVolume) {
            double[] volumeOffsets = new double[volumeItemsCount];
            for (int i = 0; i < volumeOffsets.length; i++) {
                volumeOffsets[i] = i + 1;
            }
            volumeOffsetSeq.addTillEnd(destFrom, volumeOffsets);
        }

        volumeOffsetSeq.addTillEnd(valuesStart, new double[itemsCount]);
    }

    /**
     * Mirrors fillVolumeOffsets: zeros across the volume half from destFrom, then 1..itemsCount
     * from valuesStart. With destFrom 100, volumeItemsCount 11 and itemsCount 10, indices 100..110
     * get zeros and 111..120 get 1..10.
     */
    private static void fillValueOffsets(ArrayDoubleSeq valuesOffsetSeq,
                                         int destFrom, int volumeItemsCount, int itemsCount, int valuesStart) {
        double[] offsets = new double[itemsCount];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = i + 1;
        }
        valuesOffsetSeq.addTillEnd(destFrom, new double[volumeItemsCount]);
        valuesOffsetSeq.addTillEnd(valuesStart, offsets);
    }

    /**
     * Does nothing when no volume profile applies to this span. Otherwise it builds one value
     * sized to the volume half, fills it from the source at srcFrom using the volume value-area
     * percent, and places it at destFrom.
     */
    private static void fillVolumeProfile(ChartProfile srcVolume,
                                          MutableObjectSeq<SimpleChartProfileValue> volumeSeq,
                                          StudySettings settings,
                                          int srcFrom,
                                          ITimePeriodProfile srcVolumeProfile,
                                          int destFrom,
                                          int volumeItemsCount) {
        if (srcVolumeProfile == null) {
            return;
        }

        double yMin = srcVolumeProfile.getYMin();
        double yMax = srcVolumeProfile.getYMax();
        int barCount = srcVolumeProfile.getBarCount();
        SimpleChartProfileValue destProfile =
            new SimpleChartProfileValue(yMin, yMax, barCount,
                settings.opacity,
                volumeItemsCount,
                settings.volumeColor,
                settings.volumePocColor, settings.volumeVaColor, srcVolume.getYStep(),
                srcVolume.getYMin(srcFrom));

        destProfile.copy(srcVolumeProfile, srcVolume, srcFrom, settings.volumeVaPercent);
        volumeSeq.addTillEnd(destFrom, new SimpleChartProfileValue[]{destProfile});
    }

    /**
     * The open price is read from the OPEN fundamental at the source index srcFrom, while the
     * value is placed at valuesStart. The two differ when the profile sits on expansion or behind
     * a volume half.
     */
    private static void fillValuesProfile(IMonkeyProfile src,
                                          MutableObjectSeq<RealMonkeyBarsValue> valuesSeq,
                                          StudySettings settings,
                                          ITimeMachine miData, IFundamentalDataHolder openDataHolder,
                                          int srcFrom,
                                          ITimePeriodProfile srcValuesProfile,
                                          int itemsCount,
                                          int valuesStart) {
        double open = openDataHolder.take(srcFrom);
        double min = srcValuesProfile.getYMin();
        double max = srcValuesProfile.getYMax();
        int barCount = srcValuesProfile.getBarCount();
        boolean emphasizeFirstDigit = src.getEmphasizeFirstDigit();
        RealMonkeyBarsValue destValuesProfile =
            new RealMonkeyBarsValue(min, max, itemsCount, barCount,
                open, settings.opacity,
                settings.openColor, settings.closeColor, settings.pocColor,
                settings.vaColor, settings.initialBalanceColor, src.getYStep(), src.getYMin(srcFrom));
        destValuesProfile.copy(srcValuesProfile, src, miData, srcFrom, emphasizeFirstDigit,
            settings.initialBalanceRange, settings.vaPercent);
        valuesSeq.addTillEnd(valuesStart, new RealMonkeyBarsValue[]{destValuesProfile});
    }

    /**
     * ALL shows volume on every profile and LAST only on the newest one; any other style, NONE
     * included, shows it on none.
     */
    private static boolean shouldShowVolume(MonkeyVolumeShowStyle style, boolean isLastProfile) {
        return style == MonkeyVolumeShowStyle.ALL ||
            style == MonkeyVolumeShowStyle.LAST && isLastProfile;
    }

    /**
     * Rebuilds both target sequences from scratch on each call. Each kept profile runs from its
     * start to the next profile's start, or to lastTo for the newest one: starts 10 and 30 with
     * lastTo 50 give two 20-bar profiles, each with offsets 1..20.
     */
    public void syncProfile(IChartProfile src, ProfileModel<SimpleChartProfileValue> dest) {
        // The TreeMap copy orders profiles by start index, which both the skip count and the
        // tailMap lookup of the next start rely on.
        NavigableMap<Integer, ITimePeriodProfile> profilesMap =
            new TreeMap<>(src.getProfiles());


        MutableObjectSeq<SimpleChartProfileValue> profileSeq = data.getObjects(dest.getProfileKey());
        profileSeq.clear();
        ArrayDoubleSeq offsetSeq = data.getDoubles(dest.getOffsetKey());
        offsetSeq.clear();
        float opacity = (float) src.getOpacity();
        PaletteBasedColor pocColor = convertToChartColorIfNotHidden(src.getPocColor());
        PaletteBasedColor vaColor = convertToChartColorIfNotHidden(src.getVaColor());
        PaletteBasedColor color = convertToChartColorIfNotHidden(src.getColor());
        // On expansion the newest profile's end moves past the last data bar, to the end of the
        // expansion area.
        int lastTo = dataLogic.size() + (src.isOnExpansion() ? dataLogic.getExpansion() : 0);
        int skipProfilesCount = calculateSkipProfilesCount(src, profilesMap.size());
        int profileIndex = 0;
        for (Map.Entry<Integer, ITimePeriodProfile> entry : profilesMap.entrySet()) {
            if (profileIndex++ < skipProfilesCount) {
                continue;
            }

            Integer realFrom = entry.getKey();
            // On expansion the profile is drawn from getStartOnExpansion, while realFrom still
            // picks the source data it is copied from.
            int from = src.isOnExpansion() ? getStartOnExpansion() : realFrom;
            NavigableMap<Integer, ITimePeriodProfile> tailMap = profilesMap.tailMap(realFrom, false);
            Integer to = tailMap.isEmpty() ? lastTo : tailMap.firstKey();
            ITimePeriodProfile tpp = entry.getValue();
            double min = tpp.getYMin();
            double max = tpp.getYMax();
            SimpleChartProfileValue chartProfileValue = new SimpleChartProfileValue(min, max, tpp.getBarCount(),
                opacity, to - from, color, pocColor, vaColor, src.getYStep(), src.getYMin(realFrom));
            chartProfileValue.copy(tpp, src, realFrom, src.getVaPercent());
            double[] offsets = new double[to - from];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = i + 1;
            }
            int oldOffset = (int) offsetSeq.getValue(from);
            // offsetStart is capped by realFrom and by the current length of offsetSeq, so the
            // zero-filled gap written below starts no later than where the sequence already ends
            // and runs up to from.
            int offsetStart = Math.min(realFrom, Math.min(from - oldOffset, offsetSeq.length()));
            // Both sequences get the same pair of writes, an empty block or zeros at offsetStart
            // and then the profile or its 1-based offsets at from, so they are indexed the same
            // way.
            profileSeq.addTillEnd(offsetStart, new SimpleChartProfileValue[]{});
            profileSeq.addTillEnd(from, new SimpleChartProfileValue[]{chartProfileValue});
            offsetSeq.addTillEnd(offsetStart, new double[from - offsetStart]);
            offsetSeq.addTillEnd(from, offsets);
        }

    }

    /**
     * On expansion only the newest profile is kept, by skipping total - 1. Otherwise a positive
     * requested size smaller than the total keeps that many of the newest, so total 5 and size 2
     * skip 3. A size of 0, or one not below the total, keeps all.
     */
    private static int calculateSkipProfilesCount(IChartProfile src, int totalCount) {
        int expectedCount = src.getSize();
        int skipProfilesCount = 0;
        if (src.isOnExpansion()) {
            skipProfilesCount = totalCount - 1;
        } else if (expectedCount > 0 && expectedCount < totalCount) {
            skipProfilesCount = totalCount - expectedCount;
        }
        return skipProfilesCount;
    }

    /**
     * Works with two pairs of sequences, values and volume. All four are cleared and then written
     * span by span in start order.
     */
    public void syncMonkeyBars(IMonkeyProfile src, MonkeyBarsStudyModel dest) {
        NavigableMap<Integer, ITimePeriodProfile> srcValuesProfiles =
            new TreeMap<>(src.getProfiles());

        boolean profileWithVolume = src.getProfileType() == ChartProfileType.MONKEY_PROFILE_WITH_VOLUME;

        // Only a MONKEY_PROFILE_WITH_VOLUME source carries a show style and a volume profile;
        // every other type gets NONE and no volume.
        MonkeyVolumeShowStyle volumeShowStyle = profileWithVolume
            ? ((MonkeyProfileWithVolume) src).getState()
            : MonkeyVolumeShowStyle.NONE;

        ChartProfile srcVolume = profileWithVolume ? ((MonkeyProfileWithVolume) src).getVolumeProfile() : null;

        MutableObjectSeq<RealMonkeyBarsValue> valuesSeq =
            data.getObjects(dest.getValues().getProfileKey());
        valuesSeq.clear();

        ArrayDoubleSeq valuesOffsetSeq =
            data.getDoubles(dest.getValues().getOffsetKey());
        valuesOffsetSeq.clear();

        MutableObjectSeq<SimpleChartProfileValue> volumeSeq =
            data.getObjects(dest.getVolume().getProfileKey());
        volumeSeq.clear();

        ArrayDoubleSeq volumeOffsetSeq = data.getDoubles(dest.getVolume().getOffsetKey());
        volumeOffsetSeq.clear();

        StudySettings settings = new StudySettings(src, srcVolume);

        ITimeMachine miData = dataLogic.getMiData();
        IFundamentalDataHolder openDataHolder = miData.provide(FundamentalType.OPEN);

        boolean onExpansion = src.isOnExpansion();
        int lastTo = dataLogic.size() + (onExpansion ? dataLogic.getExpansion() : 0);
        int skipProfilesCount = calculateSkipProfilesCount(src, srcValuesProfiles.size());

        int profileIndex = 0;
        boolean first = true;
        for (Map.Entry<Integer, ITimePeriodProfile> entry : srcValuesProfiles.entrySet()) {
            if (profileIndex++ < skipProfilesCount) {
                continue;
            }

            int srcFrom = entry.getKey();
            ITimePeriodProfile srcValuesProfile = entry.getValue();

            NavigableMap<Integer, ITimePeriodProfile> remainingProfiles =
                srcValuesProfiles.tailMap(srcFrom, false);
            boolean isLastProfile = remainingProfiles.isEmpty();

            boolean showVolume = shouldShowVolume(volumeShowStyle, isLastProfile);

            ITimePeriodProfile srcVolumeProfile =
                srcVolume != null && showVolume ? srcVolume.getTimePeriodProfile(srcFrom) : null;

            Integer destTo = isLastProfile ? lastTo : remainingProfiles.firstKey();

            int destFrom = onExpansion ? getStartOnExpansion() : srcFrom;
            int totalProfileLength = destTo - destFrom;
            // When volume is shown the span is split, with the values half rounded down and the
            // volume half placed first. A 21-bar span gives 11 volume bars from destFrom and 10
            // value bars from destFrom + 11.
            int itemsCount = showVolume ? totalProfileLength / 2 : totalProfileLength;
            int volumeItemsCount = showVolume ? totalProfileLength - itemsCount : 0;

            int valuesStart = showVolume ? destFrom + volumeItemsCount : destFrom;

            // Zeros are written once, from index 0 to the first kept profile's start, so bars
            // before any profile have offset 0 in both offset sequences.
            if (first) {
                fillOffsetsBeforeData(valuesOffsetSeq, volumeOffsetSeq, destFrom);
            }

            fillValuesProfile(src, valuesSeq, settings,
                miData, openDataHolder, srcFrom, srcValuesProfile, itemsCount, valuesStart);
            fillVolumeProfile(srcVolume, volumeSeq, settings, srcFrom, srcVolumeProfile, destFrom, volumeItemsCount);
            fillValueOffsets(valuesOffsetSeq, destFrom, volumeItemsCount, itemsCount,
                valuesStart);
            // Volume offsets are written even when srcVolumeProfile is null, so the volume offset
            // sequence covers every kept span, with zeros where no volume is shown.
            fillVolumeOffsets(volumeOffsetSeq, showVolume, destFrom, volumeItemsCount,
                itemsCount, valuesStart);

            first = false;
        }
    }

    private static void fillOffsetsBeforeData(ArrayDoubleSeq valuesOffsetSeq,
                                              ArrayDoubleSeq volumeOffsetSeq,
                                              int dataStart) {
        valuesOffsetSeq.addTillEnd(0, new double[dataStart]);
        volumeOffsetSeq.addTillEnd(0, new double[dataStart]);
    }

    /**
     * The cast truncates, so an expansion under 20 bars leaves no gap: 19 * 0.05 = 0.95 becomes 0.
     */
    private int getStartOnExpansion() {
        return dataLogic.size() + (int) (dataLogic.getExpansion() * EXPANSION_OFFSET_PERCENT);
    }

    /**
     * Colours, opacity and value-area settings are read once per syncMonkeyBars call and shared by
     * every span of that call.
     */
    private static class StudySettings {
        private static final double DEFAULT_VOLUME_VA_PERCENT = 70.0;

        final PaletteBasedColor pocColor;
        final PaletteBasedColor vaColor;

        final PaletteBasedColor openColor;
        final PaletteBasedColor closeColor;
        final PaletteBasedColor initialBalanceColor;

        final float opacity;
        final int initialBalanceRange;
        final double vaPercent;

        final PaletteBasedColor volumeColor;
        final PaletteBasedColor volumePocColor;
        final PaletteBasedColor volumeVaColor;

        final double volumeVaPercent;

        public StudySettings(IMonkeyProfile values, ChartProfile volume) {
            pocColor = convertToChartColorIfNotHidden(values.getPocColor());
            vaColor = convertToChartColorIfNotHidden(values.getVaColor());

            openColor = convertToChartColorIfNotHidden(values.getOpenColor());
            closeColor = convertToChartColorIfNotHidden(values.getCloseColor());
            initialBalanceColor =
                convertToChartColorIfNotHidden(values.getInitialBalanceColor());
            opacity = (float) values.getOpacity();
            initialBalanceRange = values.getInitialBalanceRange();
            vaPercent = values.getVaPercent();

            volumePocColor = convertToChartColorIfNotHidden(values.getVolumePocColor());
            volumeVaColor = convertToChartColorIfNotHidden(values.getVolumeVaColor());
            volumeColor = convertToChartColorIfNotHidden(values.getVolumeColor());
            // Falls back to DEFAULT_VOLUME_VA_PERCENT when the source has no separate volume
            // profile.
            volumeVaPercent = volume != null ? volume.getVaPercent() : DEFAULT_VOLUME_VA_PERCENT;
        }
    }
}
