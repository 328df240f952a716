/*
 * Turns the output of the compiled "MonkeyBarsExpanded" thinkScript study into chart sequences for
 * one profile model. The constructor compiles the study and pushes the date-range, aggregation and
 * row-height inputs into it. addMonkeyBarsExp registers the study with the calculator and keeps
 * the SYMBOL indicator's profile model, and removeMonkeyBarsExp undoes both. updateSeqs runs the
 * study, then walks its time-period profiles and writes a profile value, per-bar offsets and
 * per-bar items into the three sequences named by that model's keys. Colors and the value-area
 * model are cached from the settings and refreshed by updateAppearanceSettings, which also
 * reinitialises the study data.
 */
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.data.MonkeyProfileExpanded;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedThinkScriptException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.core.HistoricalBarsState;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsUtils;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.integration.ChartDataContext;
import com.fenvetro.toschart.thinkscript.integration.ChartThinkScriptGui;
import com.fenvetro.toschart.thinkscript.integration.MarketDataLogic;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptDataConverter;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;

import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;

public class MonkeyBarsExpandedDataConverter extends ThinkscriptDataConverter {
  /**
   * Opacity given to every profile value built in updateSeqs.
   */
  private static final int DEFAULT_OPACITY = 100;

  private final MonkeyBarsExpandedSettings settings;

  private final AbstractThinkScript monkeyBarsExpStudy;
  private final ChartDataContext dataContext;
  /**
   * Set by addMonkeyBarsExp from the first SYMBOL indicator and cleared by removeMonkeyBarsExp;
   * while it is null, updateSeqs returns at once.
   */
  private MonkeyBarsExpandedProfileModel currentProfileModel;

  /**
   * Cached by extractSettings with getOr(null), so each may be null when the setting holds no
   * value.
   */
  private ChartColor pocColor;
  private ChartColor openColor;
  private ChartColor closeColor;
  private ValueAreaModel valueAreaModel;
  private RowHeightModel rowHeightModel;

  public MonkeyBarsExpandedDataConverter(ScriptCoreApi coreApi, ChartDataContext dataContext,
                                         ScriptsStorage scriptsStorage, TimeSeq timeSeq, MarketDataLogic dataLogic,
                                         HistoricalBarsState historicalBarsState, ThinkscriptCalculationListener listener,
                                         MonkeyBarsExpandedSettings settings, ExternalNotificationService externalNotificationService) {
    super(coreApi, scriptsStorage, timeSeq, dataLogic, historicalBarsState, listener, externalNotificationService);
    this.dataContext = dataContext;
    this.settings = settings;
    // Order matters: the study must exist before inputs are set on it, and extractSettings must
    // fill rowHeightModel before updateDefaultInputs reads it.
    monkeyBarsExpStudy = createMonkeyBarsExpStudy();
    extractSettings();
    updateTimeBasedInputs();
    updateDefaultInputs();
  }

  /**
   * Decides whether a stored profile value can be kept. It must exist, and its open, close,
   * profile size and original item count must match. Its colors must also be the very objects now
   * held in the settings; they are compared by reference, not with equals.
   */
  private static boolean isSameProfile(MonkeyBarsValue value, ITimePeriodProfile tpp, double open, double close,
                                       int itemsCount, MonkeyBarsExpandedSettings settings) {
    if (value == null) return false;
    if (value.getOpen() != open) return false;
    if (value.getClose() != close) return false;
    if (value.getProfileItemsCount() != tpp.getSize()) return false;
    if (value.getOriginalItemsCount() != itemsCount) return false;
    if (value.getOpenColor() != settings.getOpenPriceColor().getOr(null)) return false;
    if (value.getCloseColor() != settings.getClosePriceColor().getOr(null)) return false;
    if (value.getPocColor() != settings.getPocColor().getOr(null)) return false;
    ValueAreaModel valueAreaModel = settings.getVaModel().getOr(null);
    return value.getVaColor() == extractVaColor(valueAreaModel);
  }

  /**
   * Returns false on the first null argument; with no arguments it returns true.
   */
  private static boolean dataInitialised(Object... dataSequences) {
    for (Object seq : dataSequences) {
      if (seq == null) return false;
    }
    return true;
  }

  /**
   * The values read from the time interval are discarded; only the reads matter. For example, if
   * the last profile ends at bar 49, bars 0 through 49 are read. An empty profile map reads
   * nothing.
   */
  private static void validateProfilesCalculation(MonkeyProfileExpanded studyProfile) {
    NavigableMap<Integer, ? extends ITimePeriodProfile> studyTimePeriodProfiles = studyProfile.getProfiles();
    Map.Entry<Integer, ? extends ITimePeriodProfile> lastEntry = studyTimePeriodProfiles.lastEntry();
    if (lastEntry != null) {
      // Request the time interval value for every bar up to the end of the last profile.
      int totalSize = lastEntry.getValue().getLastBarIndex() + 1;
      for (int bar = 0; bar < totalSize; bar++) {
        studyProfile.getTimeInterval().takeValue(bar);
      }
    }
  }

  /**
   * Runs from the constructor, so scriptsStorage and calculator must already be set by the
   * superclass constructor. The script is found by its id, its essence is compiled, and the
   * instance is bound to the calculator with a chart GUI builder.
   */
  private AbstractThinkScript createMonkeyBarsExpStudy() {
    ScriptCode scriptCode = scriptsStorage.findById("MonkeyBarsExpanded");
    GenerationResult result = ScriptHelper.compileEssence(scriptCode.getEssence());
    ThinkScriptGui builder = new ChartThinkScriptGui();
    return (AbstractThinkScript) CompileUtils.newScriptInstance(result, calculator, builder);
  }

  @Override
  public void updateSeqs(int from) {
    // Nothing is computed until a profile model is registered and the base class reports data to
    // calculate on.
    if (!hasDataForCalculation() || currentProfileModel == null) {
      return;
    }

    ITimeMachine miData = dataLogic.getMiData();
    // An interruption, thrown directly or as the cause of an UnexpectedThinkScriptException, ends
    // the update without writing sequences or notifying the listener. Any other unexpected
    // exception propagates.
    try {
      internalUpdateSeqs(from);
      monkeyBarsExpStudy.calculateScriptAndProfiles();
    } catch (ThinkScriptInterruptionException e) {
      return;
    } catch (UnexpectedThinkScriptException e) {
      if (e.getCause() instanceof ThinkScriptInterruptionException) {
        return;
      }
      // rethrow other Unexpected TS Exceptions
      throw e;
    }

    IFundamentalDataHolder openSeq = miData.provide(FundamentalType.OPEN);
    IFundamentalDataHolder closeSeq = miData.provide(FundamentalType.CLOSE);
    IFundamentalDataHolder lowSeq = miData.provide(FundamentalType.LOW);
    IFundamentalDataHolder highSeq = miData.provide(FundamentalType.HIGH);
    // Takes the first profile of the study. next() throws if there is none, and the cast requires
    // it to be a MonkeyProfileExpanded.
    MonkeyProfileExpanded studyProfile = (MonkeyProfileExpanded) monkeyBarsExpStudy.getProfilesState().getProfiles().iterator().next();
    SortedMap<Integer, ? extends ITimePeriodProfile> studyTimePeriodProfiles = studyProfile.getProfiles();

    MutableObjectSeq<MonkeyBarsExpandedValue> profileSeq = data.getObjects(currentProfileModel.getProfileKey());
    MutableObjectSeq<MonkeyBarsExpandedItem> itemsSeq = data.getObjects(currentProfileModel.getItemKey());
    ArrayDoubleSeq profileOffsetSeq = data.getDoubles(currentProfileModel.getOffsetKey());

    // If any of the three sequences is not bound, the update stops here and the listener is not
    // notified.
    if (!dataInitialised(profileOffsetSeq, itemsSeq, profileSeq)) return;

    validateProfilesCalculation(studyProfile);
    // Profiles are keyed by their first bar index and visited in ascending order.
    for (Map.Entry<Integer, ? extends ITimePeriodProfile> studyTppEntry : studyTimePeriodProfiles.entrySet()) {
      int profileFrom = studyTppEntry.getKey();
      ITimePeriodProfile studyTimePeriodProfile = studyTppEntry.getValue();
      MonkeyBarsExpandedValue profileValue = profileSeq.getValue(profileFrom);

      // The last profile is stretched to the final data bar. For example, a profile from bar 100
      // to 119 with dataLogic.size() of 125 gets profileTo 124 and 25 items.
      boolean isLastProfile = profileFrom == studyTimePeriodProfiles.lastKey();
      int profileTo = studyTimePeriodProfile.getLastBarIndex();
      if (isLastProfile) {
        profileTo = Math.max(profileTo, dataLogic.size() - 1);
      }
      int studyTppItemsCount = profileTo - profileFrom + 1;

      // Open comes from the profile's first bar, and close from its last bar, which may be the
      // stretched one.
      double open = openSeq.take(profileFrom);
      double close = closeSeq.take(profileTo);

      // A new value is built when the stored one differs or when the offset at the first bar is
      // not 1.0. That offset becomes 1.0 once the loop below has written offsets for the profile.
      if (!isSameProfile(profileValue, studyTimePeriodProfile, open, close, studyTppItemsCount, settings)
          || profileOffsetSeq.getValue(profileFrom) != 1.0
      ) {
        double studyMin = studyTimePeriodProfile.getYMin();
        double studyMax = studyTimePeriodProfile.getYMax();
        profileValue = new MonkeyBarsExpandedValue(studyMin, studyMax, studyTppItemsCount,
            studyTimePeriodProfile.getBarCount(),
            DEFAULT_OPACITY, openColor, closeColor, pocColor, extractVaColor(valueAreaModel),
            open, close, studyProfile.getPOCIndex(profileFrom), studyProfile.getYStep(), studyProfile.getYMin(profileFrom));
        profileValue.calculateValueArea(studyTimePeriodProfile, extractVaPercent(valueAreaModel));
        profileSeq.addTillEnd(profileFrom, profileValue);

        // Bars are numbered from 1 within the profile; a 3-bar profile writes 1, 2, 3 starting at
        // profileFrom.
        double[] profileOffsets = new double[studyTppItemsCount];
        for (int i = 0; i < studyTppItemsCount; i++) {
          profileOffsets[i] = i + 1;
        }
        profileOffsetSeq.addTillEnd(profileFrom, profileOffsets);
      }

      // Items are rebuilt and stored for every bar, even when the profile value above was kept.
      for (int index = 0; index < studyTppItemsCount; index++) {
        int bar = profileFrom + index;
        int number = (int) studyProfile.getTimeInterval().takeValue(bar);

        double high = highSeq.takeValue(bar);
        double low = lowSeq.takeValue(bar);
        double itemOpen = openSeq.takeValue(bar);
        // the last decimal digit is shown, each further ten switches the color
        int digit = number % 10;
        // Examples: number 23 gives digit 3 and colorIndex 2, and number 10 gives digit 0 and
        // colorIndex 0. Number 0 also gives colorIndex 0, because Java integer division truncates
        // -1/10 to 0.
        int colorIndex = (number - 1) / 10;
        MonkeyBarsExpandedItem item = new MonkeyBarsExpandedItem(digit, colorIndex, high, low, itemOpen);

        profileValue.putItem(index, item);
        itemsSeq.addTillEnd(bar, item);
      }
    }

    // The listener gets the time-sequence length, with the expansion reported only when there is
    // at least one bar.
    int totalSize = timeSeq.length();
    listener.afterCalculation(totalSize, totalSize > 0 ? dataLogic.getExpansion() : 0);
  }

  @Override
  public void reinitAll() {
    // Time inputs are refreshed before the base reinit, so the study takes the current date range
    // and aggregation period.
    updateTimeBasedInputs();
    super.reinitAll();
  }

  /**
   * Only the first SYMBOL model registers the study and sets the profile model; the historical bar
   * count is recalculated even when there is none.
   */
  public void addMonkeyBarsExp(Iterable<ThinkscriptIndicatorModel> models) {
    for (ThinkscriptIndicatorModel model : models) {
      if (model.getType() == IndicatorType.SYMBOL) {
        calculator.registerStudy(monkeyBarsExpStudy);
        currentProfileModel = model.getUiSettings().getMonkeyBarsExp();
        break;
      }
    }
    calculateHistoricalBarsCount();
  }

  /**
   * Unlike addMonkeyBarsExp, there is no break, so each SYMBOL model calls removeScript.
   */
  public void removeMonkeyBarsExp(Iterable<ThinkscriptIndicatorModel> models) {
    for (ThinkscriptIndicatorModel model : models) {
      if (model.getType() == IndicatorType.SYMBOL) {
        calculator.removeScript(monkeyBarsExpStudy);
        currentProfileModel = null;
      }
    }
    calculateHistoricalBarsCount();
  }

  public void updateAppearanceSettings() {
    extractSettings();
    updateDefaultInputs();
    // The study data is reinitialised after the new row-height inputs are set.
    monkeyBarsExpStudy.reinitData();
  }

  private void extractSettings() {
    closeColor = settings.getClosePriceColor().getOr(null);
    openColor = settings.getOpenPriceColor().getOr(null);
    pocColor = settings.getPocColor().getOr(null);
    valueAreaModel = settings.getVaModel().getOr(null);
    rowHeightModel = settings.getRowHeightModel();
  }

  /**
   * MonkeyBarsUtils converts the chart's date range and aggregation period into enum input
   * strings.
   */
  private void updateTimeBasedInputs() {
    String timePerProfile = MonkeyBarsUtils.getTimePerProfileInputValue(dataContext.getDateRange());
    String aggregationPeriod = MonkeyBarsUtils.getAggregationPeriodInputValue(dataContext.getAggregationPeriod());
    monkeyBarsExpStudy.setInputValue("timePerProfile", ScriptParameterValue.ofEnum(timePerProfile));
    monkeyBarsExpStudy.setInputValue("aggregationPeriod", ScriptParameterValue.ofEnum(aggregationPeriod));
  }

  private void updateDefaultInputs() {
    double rowHeight = rowHeightModel.getRowHeight();
    String rowHeightMode = defineRowHeightMode(rowHeightModel);

    monkeyBarsExpStudy.setInputValue("customRowHeight", ScriptParameterValue.of(rowHeight));
    monkeyBarsExpStudy.setInputValue("pricePerRowHeightMode", ScriptParameterValue.ofEnum(rowHeightMode));
  }

  /**
   * A default row height on a non-intraday aggregation forces AUTOMATIC; otherwise the model's own
   * mode is used.
   */
  private String defineRowHeightMode(RowHeightModel model) {
    if (model.isDefaultRowHeight() && !dataContext.getAggregationPeriod().isIntraday()) {
      return RowHeightModel.RowHeightMode.AUTOMATIC.name();
    } else {
      return model.getRowHeightMode().name();
    }
  }

  /**
   * A missing value-area model gives 0 percent; the method below gives a null color in the same
   * case.
   */
  private static int extractVaPercent(ValueAreaModel valueAreaModel) {
    return valueAreaModel == null ? 0 : valueAreaModel.getPercentage();
  }

  private static ChartColor extractVaColor(ValueAreaModel valueAreaModel) {
    return valueAreaModel == null ? null : valueAreaModel.getColor();
  }
}
