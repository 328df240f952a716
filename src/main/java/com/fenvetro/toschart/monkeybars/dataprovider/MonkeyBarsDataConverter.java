/*
 * Turns MonkeyBars thinkScript results into chart sequences: each registered indicator model owns
 * one compiled study, and updateSeqs lays out every time-period profile of that study as a block
 * of synthetic chart slots. A block holds an optional volume strip, the profile columns and one
 * empty gap slot, and gets its own generated timestamps, so the chart axis counts slots rather
 * than real bars. Settings are copied into fields by extractSettings and pushed into study inputs.
 * A stored profile value is reused when it still matches and is rebuilt otherwise; after that,
 * every value is refreshed from the latest profile data.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.MonkeyProfileWithVolume;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.core.HistoricalBarsState;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarVolumeShowStyle;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarsSettings;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.integration.ChartDataContext;
import com.fenvetro.toschart.thinkscript.integration.ChartThinkScriptGui;
import com.fenvetro.toschart.thinkscript.integration.MarketDataLogic;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptBasedDataConverter;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

public class MonkeyBarsDataConverter extends ThinkscriptBasedDataConverter {
	private final ChartDataContext dataContext;
	/**
	 * One compiled MonkeyBars study per indicator model; the model also supplies the sequence keys
	 * that study's output is written under.
	 */
	private final Map<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, AbstractThinkScript> scripts = new HashMap<>();
	/**
	 * The fields below are snapshots of MonkeyBarsSettings taken by extractSettings; disabled
	 * toggles are stored as null.
	 */
	private RowHeightModel rowHeightModel;
	private ChartColor pocColor;
	private ValueAreaModel valueAreaModel;
	private ChartColor openColor;
	private ChartColor closeColor;
	private boolean emphasizeFirstDigit;
	private MonkeyBarVolumeShowStyle volumeShowStyle;
	private ChartColor volumeColor;
	private ChartColor volumePocColor;
	private ValueAreaModel volumeValueAreaModel;
	private ChartColor initialBalanceColor;
	private int initialBalanceRange;

	public MonkeyBarsDataConverter(ScriptCoreApi coreApi, ChartDataContext dataContext,
		ScriptsStorage scriptsStorage, TimeSeq timeSeq, MarketDataLogic dataLogic,
		HistoricalBarsState historicalBarsState, ThinkscriptCalculationListener listener,
		MonkeyBarsSettings settings)
	{
		super(coreApi, scriptsStorage, timeSeq, dataLogic, historicalBarsState, listener);
		this.dataContext = dataContext;

		// Fills the settings fields so that updateDefaultInputs, reached from addAll, finds
		// rowHeightModel already set.
		extractSettings(settings);
	}

	@Override
	public void updateSeqs(int start) {
		ITimeMachine miData = dataContext.getMiData();
		// Without market data there is nothing to lay out, and the listener is not notified in
		// that case.
		if (miData == null || miData.getSize() == 0) {
			return;
		}

		super.updateSeqs(start);

		for (AbstractThinkScript script : scripts.values()) {
			script.calculateScriptAndProfiles();
		}

		IFundamentalDataHolder openSeq = miData.provide(FundamentalType.OPEN);

		// The no-volume flag is reset once per pass and set again only by a shown profile with
		// zero volume, so it ends true if any shown profile lacks volume; with no scripts it is
		// left as it was.
		if (!scripts.isEmpty()) {
			setNoVolumeData(false);
		}

		boolean timeSeqUpdated = false;

		for (Map.Entry<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, AbstractThinkScript> scriptEntry : scripts.entrySet()) {
			AbstractThinkScript script = scriptEntry.getValue();
			MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> model = scriptEntry.getKey();
			// Only the first profile of each study is read; it carries both the price profiles and
			// the matching volume profile.
			MonkeyProfileWithVolume profile = (MonkeyProfileWithVolume)script.getProfilesState().getProfiles().iterator().next();
			// Keyed by the bar index where each time period starts, in ascending order, which
			// fixes the left-to-right order of the blocks.
			SortedMap<Integer, ? extends ITimePeriodProfile> profiles = profile.getProfiles();

			// Slot positions in this model's output sequences; at the top of every iteration
			// profileFrom equals volumeFrom, the start of the current block.
			int volumeFrom = 0;
			int profileFrom = 0;

			MutableObjectSeq<RealMonkeyBarsValue> profileSeq = data.getObjects(model.getProfileModel().getProfileKey());
			MutableObjectSeq<SimpleChartProfileValue> reversedVolumeProfileSeq =
				data.getObjects(model.getVolumeProfileModel().getProfileKey());
			ArrayDoubleSeq profileOffsetSeq = data.getDoubles(model.getProfileModel().getOffsetKey());
			ArrayDoubleSeq volumeOffsetSeq = data.getDoubles(model.getVolumeProfileModel().getOffsetKey());

			ChartProfile volumeProfile = profile.getVolumeProfile();

			ChartColor vaColor = extractColor(valueAreaModel);
			ChartColor volumeVaColor = extractColor(volumeValueAreaModel);
			int vaPercent = extractPercentage(valueAreaModel);
			int volumeVaPercent = extractPercentage(volumeValueAreaModel);
			// Start index of the newest period, used only by the LAST volume style.
			int lastFrom = profiles.isEmpty() ? 0 : profiles.lastKey();

			for (Map.Entry<Integer, ? extends ITimePeriodProfile> entry : profiles.entrySet()) {
				int realFrom = entry.getKey();
				ITimePeriodProfile tpp = entry.getValue();
				int itemsCount = extractNumbersCount(tpp);
				ITimePeriodProfile volumeTpp = volumeProfile.getTimePeriodProfile(realFrom);

				double open = openSeq.take(realFrom);

				// Example: itemsCount 5 with volume shown gives volumeShift 5, so the profile
				// starts 5 slots into the block and timeInterval is 11. Without volume, the
				// profile starts at the block start and timeInterval is 6. The extra slot is the
				// gap after the columns.
				boolean showVolume = shouldShowVolume(realFrom == lastFrom);
				if (showVolume && TosMath.equals(volumeProfile.getMax(realFrom), 0.0)) {
					setNoVolumeData(true);
				}

				int volumeShift = showVolume ? itemsCount : 0;
				profileFrom += volumeShift;

				int timeInterval = itemsCount + volumeShift + 1;

				RealMonkeyBarsValue profileValue = profileSeq.getValue(profileFrom);
				SimpleChartProfileValue volumeValue = reversedVolumeProfileSeq.getValue(volumeFrom);

				// A stored value is reused only if it matches the period and the current colours,
				// its slot carries offset 1 (the first column of a profile written at exactly this
				// position), and the volume slot holds a value with the current volume colours;
				// any mismatch rebuilds the block.
				if (!isSameProfile(profileValue, tpp, open, itemsCount)
					|| profileOffsetSeq.getValue(profileFrom) != 1.0
					|| !isSameVolumeProfile(volumeValue))
				{
					// new (updated) profile

					double min = tpp.getYMin();
					double max = tpp.getYMax();
					profileValue = new RealMonkeyBarsValue(
						min, max, itemsCount, tpp.getBarCount(), open, 100.0f,
						openColor, closeColor,
						pocColor, vaColor, initialBalanceColor,
						profile.getYStep(), profile.getYMin(realFrom));
					// Offsets run 1..itemsCount within a profile and 0 in the gap, so stepping
					// back oldOffset-1 slots finds where the old profile covering this slot began.
					// Example: offset 3 at slot 20 gives start 18. Offset 0 gives profileFrom
					// itself, and a shorter sequence caps the start at its length.
					int oldProfileOffset = (int)profileOffsetSeq.getValue(profileFrom);
					int profileOffsetStart =
						Math.min(profileFrom, Math.min(profileFrom - oldProfileOffset + 1, profileOffsetSeq.length()));
					// Zero offsets fill the slots from the old start up to the new profile, and
					// the profile sequence is written from that same start, leaving one value at
					// profileFrom.
					profileOffsetSeq.addTillEnd(profileOffsetStart, new double[profileFrom - profileOffsetStart]);
					profileSeq.addTillEnd(profileOffsetStart, new RealMonkeyBarsValue[0]);
					profileSeq.addTillEnd(profileFrom, new RealMonkeyBarsValue[] { profileValue });
					// Example: itemsCount 3 gives offsets 1, 2, 3, 0; the leading 1 is what the
					// reuse check looks for on the next pass.
					double[] profileOffsets = new double[itemsCount + 1];
					for (int i = 0; i < itemsCount; i++) {
						profileOffsets[i] = i + 1;
					}
					profileOffsetSeq.addTillEnd(profileFrom, profileOffsets);

					// Null when the volume profile has no period starting at this bar.
					volumeValue = volumeTpp != null ? new SimpleChartProfileValue(
						volumeTpp.getYMin(), volumeTpp.getYMax(), volumeTpp.getBarCount(), 100.0f,
						itemsCount, volumeColor, volumePocColor, volumeVaColor, volumeProfile.getYStep(),
						volumeProfile.getYMin(realFrom)) : null;
					int oldVolumeOffset = (int)volumeOffsetSeq.getValue(volumeFrom);
					int volumeOffsetStart =
						Math.min(volumeFrom, Math.min(volumeFrom - oldVolumeOffset + 1, volumeOffsetSeq.length()));
					volumeOffsetSeq.addTillEnd(volumeOffsetStart, new double[volumeFrom - volumeOffsetStart]);
					reversedVolumeProfileSeq.addTillEnd(volumeOffsetStart, new SimpleChartProfileValue[0]);
					// The volume sequences are reset from the old start in every case but filled
					// only when volume is shown, so hidden volume leaves those slots empty.
					if (showVolume && volumeValue != null) {
						reversedVolumeProfileSeq.addTillEnd(volumeFrom, new SimpleChartProfileValue[] { volumeValue });
						volumeOffsetSeq.addTillEnd(volumeFrom, profileOffsets);
					}

					data.getObjects(model.getEntireMonkeyProfileKey()).addTillEnd(volumeFrom,
						new RealMonkeyBarsValue[] { profileValue });

					// Only rebuilt blocks get new timestamps; reused blocks keep the ones written
					// earlier.
					updateTimeSeq(volumeFrom, timeInterval, miData.getTime(realFrom));

					timeSeqUpdated = true;
				}

				// profileFrom already includes volumeShift, so adding itemsCount+1 makes it equal
				// volumeFrom again at the next block start.
				volumeFrom += timeInterval;
				profileFrom += itemsCount + 1;

				// Runs for reused and new values alike, so changing data inside a period reaches
				// the stored value without a rebuild.
				profileValue.copy(tpp, profile, miData, realFrom, emphasizeFirstDigit, initialBalanceRange, vaPercent);

				// Skipped when volume is hidden or when either side of the volume pair is missing.
				if (showVolume && volumeValue != null && volumeTpp != null) {
					volumeValue.copy(volumeTpp, volumeProfile, realFrom, volumeVaPercent);
				}
			}
		}

		// The expansion is recomputed only when some block's timestamps changed.
		if (timeSeqUpdated) {
			calculateExpansionAndUpdateTimeSeq(timeSeq.length(), dataLogic.getExpansion(), true);
		}

		int totalSize = timeSeq.length();

		// An empty time sequence reports an expansion of 0.
		listener.afterCalculation(totalSize, totalSize > 0 ? dataLogic.getExpansion() : 0);
	}

	/**
	 * Gives each slot of a block a synthetic time step of 10 from the period start; for example,
	 * start T and interval 3 give T, T+10, T+20.
	 */
	private void updateTimeSeq(int from, int timeInterval, long profileTime) {
		int timeDiff = 10;
		long[] times = new long[timeInterval];
		for (int i = 0; i < times.length; i++) {
			times[i] = profileTime + i * timeDiff;
		}
		timeSeq.addTillEnd(from, times);
	}

	/**
	 * A disabled value area arrives as null and yields a null colour here and 0 percent below.
	 */
	private static ChartColor extractColor(ValueAreaModel valueAreaModel) {
		return valueAreaModel == null ? null : valueAreaModel.getColor();
	}

	private static int extractPercentage(ValueAreaModel valueAreaModel) {
		return valueAreaModel == null ? 0 : valueAreaModel.getPercentage();
	}

	/**
	 * NONE never shows volume, ALL always does, and LAST shows it only for the newest period.
	 */
	private boolean shouldShowVolume(boolean lastProfile) {
		return volumeShowStyle == MonkeyBarVolumeShowStyle.ALL ||
			(volumeShowStyle == MonkeyBarVolumeShowStyle.LAST && lastProfile);
	}

	/**
	 * Largest bar value of the profile, truncated to int, taken as the number of columns. Example:
	 * bar values 2.0, 5.0 and 3.0 give 5, and an empty profile gives 0.
	 */
	private static int extractNumbersCount(ITimePeriodProfile tpp) {
		int result = 0;
		for (int i = 0; i < tpp.getBarCount(); i++) {
			result = Math.max(result, (int)tpp.getBarValue(i));
		}

		return result;
	}

	/**
	 * Colours are compared by reference with != and prices with exact double comparison; a null
	 * stored value always forces a rebuild.
	 */
	private boolean isSameProfile(RealMonkeyBarsValue value, ITimePeriodProfile tpp, double open, int itemsCount) {
		if (value == null) {
			return false;
		}

		if (value.getOpen() != open) {
			return false;
		}

		if (value.getProfileItemsCount() != tpp.getSize()) {
			return false;
		}

		if (value.getOriginalItemsCount() != itemsCount) {
			return false;
		}

		if (value.getOpenColor() != openColor) {
			return false;
		}

		if (value.getCloseColor() != closeColor) {
			return false;
		}

		if (value.getPocColor() != pocColor) {
			return false;
		}

		if (value.getInitialBalanceColor() != initialBalanceColor) {
			return false;
		}

		if (value.getMinPrice() != tpp.getYMin() || value.getMaxPrice() != tpp.getYMax()) {
			return false;
		}

		return value.getVaColor() == extractColor(valueAreaModel);
	}

	/**
	 * The volume colours use the same reference comparison; null means no volume value was stored
	 * at that slot.
	 */
	private boolean isSameVolumeProfile(SimpleChartProfileValue value) {
		if (value == null) {
			return false;
		}

		if (value.getPocColor() != volumePocColor) {
			return false;
		}

		if (value.getVaColor() != extractColor(volumeValueAreaModel)) {
			return false;
		}

		return value.getColor() == volumeColor;
	}

	@Override
	public void reinitAll() {
		// Time-based inputs are refreshed before the base reinit runs, so that reinit sees the
		// current date range and aggregation period.
		for (ScriptPublicApi api : scripts.values()) {
			updateTimeBasedInputs(api);
		}
		super.reinitAll();
	}

	/**
	 * Converts the chart's date range and aggregation period into the study's enum inputs through
	 * MonkeyBarsUtils, then clears the data store, so the next updateSeqs finds no stored values
	 * and rebuilds every block.
	 */
	public void updateTimeBasedInputs(ScriptPublicApi script) {
		String timePerProfile = MonkeyBarsUtils.getTimePerProfileInputValue(dataContext.getDateRange());
		String aggregationPeriod = MonkeyBarsUtils.getAggregationPeriodInputValue(dataContext.getAggregationPeriod());
		script.setInputValue("timePerProfile", ScriptParameterValue.ofEnum(timePerProfile));
		script.setInputValue("aggregationPeriod", ScriptParameterValue.ofEnum(aggregationPeriod));

		data.clear();
	}

	/**
	 * In the study, volumeShowStyle is fixed to ALL and emphasizeFirstDigit to true; the user's
	 * choices for both are applied only in updateSeqs, through shouldShowVolume and the copy call.
	 */
	private void updateDefaultInputs(AbstractThinkScript study) {
		study.setInputValue("volumeShowStyle", ScriptParameterValue.ofEnum("ALL"));

		double rowHeight = rowHeightModel.getRowHeight();
		String rowHeightMode = defineRowHeightMode(rowHeightModel);

		ScriptParameterValue<Boolean> trueValue = ScriptParameterValue.of(true);
		study.setInputValue("emphasizeFirstDigit", trueValue);
		study.setInputValue("customRowHeight", ScriptParameterValue.of(rowHeight));
		study.setInputValue("pricePerRowHeightMode", ScriptParameterValue.ofEnum(rowHeightMode));

		updateTimeBasedInputs(study);
	}

	/**
	 * Example: a default row height in TICKSIZE mode on a non-intraday aggregation becomes
	 * AUTOMATIC; on an intraday aggregation, or when the height is not the default, the model's
	 * own mode is used.
	 */
	private String defineRowHeightMode(RowHeightModel model) {
		if (model.isDefaultRowHeight() && !dataContext.getAggregationPeriod().isIntraday()) {
			return RowHeightModel.RowHeightMode.AUTOMATIC.name();
		}

		return model.getRowHeightMode().name();
	}

	/**
	 * Each model gets a freshly compiled study from the stored MonkeyBars script; the historical
	 * bar count is recalculated once, after the whole batch.
	 */
	public void addAll(Iterable<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> models) {
		for (MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> model : models) {
			ScriptCode scriptCode = scriptsStorage.findById("MonkeyBars");
			GenerationResult result = ScriptHelper.compileEssence(scriptCode.getEssence());
			ThinkScriptGui builder = new ChartThinkScriptGui();
			AbstractThinkScript study = (AbstractThinkScript) CompileUtils.newScriptInstance(result, calculator, builder);

			updateDefaultInputs(study);
			scripts.put(model, study);
			calculator.registerStudy(study);
		}
		calculateHistoricalBarsCount();
	}

	/**
	 * Drops each model's study from the map and from the calculator, then recalculates the
	 * historical bar count once.
	 */
	public void removeAll(Iterable<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> models) {
		for (MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> model : models) {
			AbstractThinkScript script = scripts.remove(model);
			calculator.removeScript(script);
		}
		calculateHistoricalBarsCount();
	}

	public void updateAppearanceSettings(MonkeyBarsSettings settings) {
		// Must be compared before extractSettings overwrites rowHeightModel, or the check would
		// always see equal models.
		boolean reinitNeeded = !settings.getRowHeightModel().equals(rowHeightModel);

		extractSettings(settings);

		// Inputs are pushed to every study, which also clears the data store; reinitData is called
		// only when the row height model changed.
		for (AbstractThinkScript script : scripts.values()) {
			updateDefaultInputs(script);
			if (reinitNeeded) {
				script.reinitData();
			}
		}
	}

	/**
	 * Disabled toggles become null here through getOr(null); the volume colour, row height model,
	 * show style and range are taken as given.
	 */
	private void extractSettings(MonkeyBarsSettings settings) {
		closeColor = settings.getClosePriceColor().getOr(null);
		openColor = settings.getOpenPriceColor().getOr(null);
		pocColor = settings.getPocColor().getOr(null);
		rowHeightModel = settings.getRowHeightModel();
		emphasizeFirstDigit = settings.isEmphasizeFirstDigit();
		volumeShowStyle = settings.getVolumeShowStyle();
		valueAreaModel = settings.getVaModel().getOr(null);
		volumeColor = settings.getVolumeColor();
		volumePocColor = settings.getVolumePocColor().getOr(null);
		volumeValueAreaModel = settings.getVolumeVaModel().getOr(null);
		initialBalanceColor = settings.getInitialBalanceColor().getOr(null);
		initialBalanceRange = settings.getInitialBalanceRange();
	}

	/**
	 * Shared flag stored under MonkeyBarsKeys.NO_VOLUME_DATA among the data store's common
	 * objects.
	 */
	private void setNoVolumeData(boolean noData) {
		data.getCommonObject(MonkeyBarsKeys.NO_VOLUME_DATA).putValue(noData);
	}
}
