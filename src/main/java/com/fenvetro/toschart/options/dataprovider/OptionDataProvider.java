/*
 * Loads the chart symbol's option contracts, splits them into puts and calls, and places them on
 * chart bars as per-bar OptionInfo lists bound under the OptionKey item keys. Loading runs only
 * while options are shown; a request made while they are hidden is remembered and served on the
 * next visibility change. Each base data change stores the bar count and times and takes the last
 * real bar's close as the reference price. Then, for each option time, it keeps the strikes
 * nearest that price, up to the configured quantity, and puts each one on the bar whose interval
 * contains its time. Every refill ends with a buffer update request.
 */
package com.fenvetro.toschart.options.dataprovider;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.options.OptionsMixinModel;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.api.OptionKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.integration.OptionData;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class OptionDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks {

  /**
   * Immutable reset value written from index 0 before each refill.
   */
  private static final List<OptionInfo> EMPTY = Collections.emptyList();
  /**
   * Right expansion requested while loaded options are shown with auto expansion on; otherwise
   * zero.
   */
  private static final int AUTO_EXPANSION = 100;
  /**
   * Shown as the theo price when the option's tick size is zero.
   */
  private static final String UNDEFINED_THEO_PRICE = StringConstants.NAN_STRING;

  private static final Comparator<OptionData> OPTION_TIME_COMPARATOR = Comparator.comparing(OptionData::getTime);
  /**
   * Arguments are the description and the formatted date; used when the parameters are not valid
   * for pricing.
   */
  private static final String TOOLTIP_PATTERN = LocalizerHook.getString_u(
      "toschart.options.dataprovider.OptionDataProvider.TooltipPattern", "<p>%1$s<br> on %2$s</p>");
  /**
   * Arguments are the description, the formatted theo price and the formatted date.
   */
  private static final String TOOLTIP_WITH_PRICE_PATTERN = LocalizerHook.getString_u(
      "toschart.options.dataprovider.OptionDataProvider.TooltipWithPricePattern",
      "<p>%1$s<br>theo price: $%2$s<br> on %3$s</p>");

  private final MutableObjectSeq<List<OptionInfo>> putSeq = new MapObjectSeq<>();
  private final MutableObjectSeq<List<OptionInfo>> callSeq = new MapObjectSeq<>();
  private final ChartData chartData;
  private final RegularSubscriptionProvider subscriptionProvider;
  private final OptionProvider optionProvider;
  private final BufferTrigger bufferTrigger;
  private final OptionsMixinModel mixinModel;
  private final TickSizeProvider tickSizeProvider;
  private final TimeZoneProvider timeZoneProvider;
  private final RecalculateChartDataTrigger recalculateTrigger;

  /**
   * Stay 0 and null until the first base data change with loaded options, and until then
   * updateSeqs only resets the sequences.
   */
  private int itemsCount;
  private LongSeq itemsTime;
  /**
   * NaN until a base data change; while NaN, every option has the same strike distance.
   */
  private double lastPrice = Double.NaN;
  /**
   * Set by each load request and cleared only when a load actually runs, so a request made while
   * options are hidden is kept.
   */
  private boolean askedToLoadOptions;

  /**
   * Keyed by option time; the TreeMap keeps times in ascending order for filterOptions.
   */
  private final Map<Long, List<OptionData>> putOptions = new TreeMap<>();
  private final Map<Long, List<OptionData>> callOptions = new TreeMap<>();

  /**
   * Orders options by absolute distance of the strike from lastPrice, nearest first.
   */
  private final Comparator<OptionData> optionPriceDiffComparator = (o1, o2) ->
      Double.compare(calculateStrikePriceDiff(o1), calculateStrikePriceDiff(o2));

  public OptionDataProvider(ChartData chartData, RegularSubscriptionProvider subscriptionProvider,
      OptionProvider optionProvider, BufferTrigger bufferTrigger, OptionsMixinModel mixinModel,
      TickSizeProvider tickSizeProvider, TimeZoneProvider timeZoneProvider, RecalculateChartDataTrigger trigger)
  {
    this.chartData = chartData;
    this.subscriptionProvider = subscriptionProvider;
    this.optionProvider = optionProvider;
    this.bufferTrigger = bufferTrigger;
    this.mixinModel = mixinModel;
    this.tickSizeProvider = tickSizeProvider;
    this.timeZoneProvider = timeZoneProvider;
    this.recalculateTrigger = trigger;
    // The initial load happens here only if options are already shown. Strike quantity changes
    // re-filter the loaded options without reloading, visibility changes serve a pending request,
    // and every event triggers a recalculation.
    askToLoadOptions();
    mixinModel.addListener(event -> {
      if (event.equals("strike quantity changed")) {
        updateData();
      }
      if (event.equals("visibility changed")) {
        loadOptionsIfItWasAsked();
      }
      recalculateTrigger.recalculate();
    });
  }

  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<I> subgraphModel) {
    // Binding happens only for a subgraph with a SYMBOL indicator, and only the first one counts.
    // The returned closer removes both listeners and closes the agent. Any other subgraph gets a
    // no-expansion loopback, and nothing is bound.
    for (I indicator : subgraphModel.getIndicators()) {
      if (indicator.getType() == IndicatorType.SYMBOL) {
        agent.bind(OptionKey.PUT.getKey(), putSeq);
        agent.bind(OptionKey.CALL.getKey(), callSeq);
        Closeable updateListenerCloser = optionProvider.addOptionUpdateListener(symbols -> {
          // Reloads only when the updated symbols include this chart's base symbol.
          if (symbols.contains(getSymbol())) {
            askToLoadOptions();
          }
        });
        Closeable symbolListenerCloser = subscriptionProvider.addSymbolChangeListener(event -> askToLoadOptions());
        return new CloseableValue<>(this, () -> {
          updateListenerCloser.close();
          symbolListenerCloser.close();
          agent.close();
        });
      }
    }
    return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
  }

  @Override
  public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
    boolean haveOptions = !putOptions.isEmpty() || !callOptions.isEmpty();
    boolean askExpansion = haveOptions && mixinModel.isOptionsShown() && mixinModel.isAutoExpansion();
    return askExpansion ? AUTO_EXPANSION : 0;
  }

  private String getSymbol() {
    return subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
  }

  @Override
  public void baseDataChanged(int count, LongSeq timeSeq) {
    // With nothing loaded, both sequences are cleared, and the count and times are left as they
    // were.
    if (putOptions.isEmpty() && callOptions.isEmpty()) {
      putSeq.clear();
      callSeq.clear();
      return;
    }

    itemsCount = count;
    itemsTime = timeSeq;

    int lastIndex = chartData.getRealItemsSize() - 1;
    // The reference price for strike selection and theo pricing is the close of the last real
    // item.
    lastPrice = chartData.getItem(lastIndex).getValue(SymbolUtil.CLOSE);
    updateData();
  }

  private void askToLoadOptions() {
    askedToLoadOptions = true;
    loadOptionsIfNecessary();
  }

  private void loadOptionsIfItWasAsked() {
    if (askedToLoadOptions) {
      loadOptionsIfNecessary();
    }
  }

  private void loadOptionsIfNecessary() {
    if (!mixinModel.isOptionsShown()) {
      return;
    }
    // Order matters: clear the request flag, replace the loaded options, recalculate, then refill
    // the sequences from the new maps.
    askedToLoadOptions = false;
    loadOptions();
    recalculateTrigger.recalculate();
    updateData();
  }

  private void loadOptions() {
    List<OptionData> loadedOptions = optionProvider.getOptionsData(getSymbol());
    // partitioningBy always yields both the true and false keys, so each get below returns a list,
    // possibly empty, even when one side has no options.
    Map<Boolean, List<OptionData>> optionsByType = loadedOptions.stream().collect(
        Collectors.partitioningBy(option -> option.getPricingParameters().isPut()));

    putOptions.clear();
    callOptions.clear();

    putOptions.putAll(groupOptionsByTime(optionsByType.get(true)));
    callOptions.putAll(groupOptionsByTime(optionsByType.get(false)));
  }

  private void updateData() {
    updateSeqs();
    bufferTrigger.needBufferUpdate();
  }

  private void updateSeqs() {
    // Both sequences are reset from index 0 before the early return, so bars without a match below
    // hold EMPTY rather than options from an earlier fill.
    putSeq.addTillEnd(0, EMPTY);
    callSeq.addTillEnd(0, EMPTY);
    if (itemsCount == 0 || itemsTime == null) {
      return;
    }
    fillOptionsSeq(putSeq, filterOptions(putOptions));
    fillOptionsSeq(callSeq, filterOptions(callOptions));
  }

  /**
   * For each option time, in ascending order, keeps the getStrikeQuantity() options nearest
   * lastPrice. Example: lastPrice 100, strikes 90, 98, 105, 120, quantity 2 keeps 98 (diff 2) and
   * 105 (diff 5). Sorting is stable, so with a NaN lastPrice the first N in input order are kept.
   */
  private List<OptionData> filterOptions(Map<Long, List<OptionData>> options) {
    List<OptionData> filteredOptions = new ArrayList<>();
    options.forEach((time, optionsList) -> {
      filteredOptions
          .addAll(optionsList
              .stream()
              .sorted(optionPriceDiffComparator)
              .limit(mixinModel.getStrikeQuantity())
              .collect(Collectors.toList()));
    });
    return filteredOptions;
  }

  private double calculateStrikePriceDiff(OptionData option) {
    if (Double.isNaN(lastPrice)) {
      // MAX_VALUE for every option makes all distances equal.
      return Double.MAX_VALUE;
    }
    return Math.abs(lastPrice - getStrike(option));
  }

  /**
   * Sorts the options by time, then scans bars forward from the last matched index and places each
   * option on bar i where time[i] <= t < time[i+1]. Example: bar times 10, 20, 30 put an option at
   * 25 on bar 1. An option before the scan start's bar time, or at or after the last bar's time
   * (35 here), is skipped.
   */
  private void fillOptionsSeq(MutableObjectSeq<List<OptionInfo>> seq, List<OptionData> options) {
    if (options.isEmpty()) {
      return;
    }
    int lastIndex = 0;
    // Sorts in place the fresh list built by filterOptions; the ascending order lets lastIndex
    // resume the scan instead of restarting at 0.
    Collections.sort(options, OPTION_TIME_COMPARATOR);
    for (OptionData option : options) {
      long optionTime = option.getTime();
      for (int i = lastIndex; i < itemsCount - 1; i++) {
        long indexTime = itemsTime.getValue(i);
        if (optionTime < indexTime) {
          break;
        }
        long nextTime = itemsTime.getValue(i + 1);
        if (indexTime <= optionTime && optionTime < nextTime) {
          lastIndex = i;
          List<OptionInfo> optionInfoList = seq.getValue(i);
          // A new list is built instead of appending in place, because the stored value may be the
          // immutable EMPTY written by updateSeqs.
          optionInfoList = optionInfoList == null ? new ArrayList<>() : new ArrayList<>(optionInfoList);
          optionInfoList.add(extractInfo(option));
          seq.addTillEnd(i, optionInfoList);
          break;
        }
      }
    }
  }

  private OptionInfo extractInfo(OptionData option) {
    // The price field receives the strike, not a market price.
    return new OptionInfo(getStrike(option), option.getDescription(), option.getOpraCode(), createTooltip(option));
  }

  private HtmlPiece createTooltip(OptionData option) {
    String description = option.getDescription();
    // A copy of the parameters gets the chart's last close as root price, so the option's own
    // parameters are left unchanged. A null error message means pricing is allowed, and only then
    // does the tooltip include a theo price.
    PricingParameters pricingParameters = new PricingParameters(option.getPricingParameters());
    pricingParameters.setRootPrice(lastPrice);
    String errorMessage = OptionsModel.isValidForPricing(pricingParameters);
    String formattedDate = option.getDateTimeRepresentationFromEntity(timeZoneProvider.getTimeZone());
    String tooltip;
    if (errorMessage == null) {
      String formattedPrice = formatTheoPrice(option, OptionsModel.DEFAULT.priceOption(pricingParameters, null));
      tooltip = String.format(TOOLTIP_WITH_PRICE_PATTERN, description, formattedPrice, formattedDate);
    } else {
      tooltip = String.format(TOOLTIP_PATTERN, description, formattedDate);
    }
    return HtmlPiece.html(tooltip);
  }

  private String formatTheoPrice(OptionData option, double theoPrice) {
    // The tick size and price format are looked up under the opra code prefixed with a dot. A zero
    // tick size yields the NaN text instead of a formatted value.
    String symbol = "." + option.getOpraCode();
    double tickSize = tickSizeProvider.getTickSize(symbol);
    if (tickSize == 0d) {
      return UNDEFINED_THEO_PRICE;
    }
    double roundedValue = UiUtils.roundByTickSize(theoPrice, tickSize);
    return tickSizeProvider.getPriceFormat(symbol).format(roundedValue);
  }

  private static double getStrike(OptionData option) {
    return option.getPricingParameters().getStrike();
  }

  private static Map<Long, List<OptionData>> groupOptionsByTime(List<OptionData> options) {
    // Groups by option time; the resulting map is copied into the time-ordered maps.
    return options.stream().collect(Collectors.groupingBy(OptionData::getTime));
  }

}
