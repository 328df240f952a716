/*
 * Supplies per-bar colors for the symbol series of a subgraph that holds a SYMBOL indicator.
 * register keeps that indicator's item key and binds a color sequence under
 * SymbolUtil.SYMBOL_COLOR_KEY. The sequence stores no colors and works each one out when a bar is
 * read. A price-coloring value on the chart item wins; otherwise the bar's MonkeyBarsExpandedItem
 * color index picks a color from the configured monkey palette, wrapping around the palette size.
 */
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayObjectSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;

import java.util.List;

public class MonkeyBarsExpandedItemsColorDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel>, AdditionalDataProviderLoopbacks {
  private static final Logging log = Logging.getLogging(MonkeyBarsExpandedItemsColorDataProvider.class);
  /**
   * Backed by an empty array; getValue is overridden, so colors always come from chartData and
   * never from the array.
   */
  private final MutableObjectSeq<PaletteBasedColor> colorSeq = new MonkeyBarsExpandedColorObjectSeq();

  private final ChartData chartData;
  private final MonkeyBarsColorSettings colorSettings;
  /**
   * Set by register from the first SYMBOL indicator; getValue reads item values with it.
   */
  private ItemObjectKey<MonkeyBarsExpandedItem> itemsKey;

  public MonkeyBarsExpandedItemsColorDataProvider(ChartData chartData, MonkeyBarsColorSettings colorSettings) {
    this.chartData = chartData;
    this.colorSettings = colorSettings;
  }

  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent,
                                                                  SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
  {
    for (ThinkscriptIndicatorModel model : subgraphModel.getIndicators()) {
      if (model.getType() == IndicatorType.SYMBOL) {
        MonkeyBarsExpandedProfileModel monkeyBarsExp = model.getUiSettings().getMonkeyBarsExp();
        assert monkeyBarsExp != null : "MonkeyBarsExpandedModel shouldn't be null";
        itemsKey = monkeyBarsExp.getItemKey();
        agent.bind(SymbolUtil.SYMBOL_COLOR_KEY, colorSeq);
        // Only the first SYMBOL indicator is used. This provider acts as its own loopbacks, and
        // closing the returned value closes the agent.
        return new CloseableValue<>(this, agent::close);
      }
    }
    // Without a SYMBOL indicator nothing is bound, and no expansion is reported.
    return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
  }


  private class MonkeyBarsExpandedColorObjectSeq extends ArrayObjectSeq<PaletteBasedColor> {
    private MonkeyBarsExpandedColorObjectSeq() {
      super(new PaletteBasedColor[0]);
    }

    @Override
    public PaletteBasedColor getValue(int index) {
      ChartItem item = chartData.getItem(index);
      PaletteBasedColor value = item.getValue(SymbolUtil.PRICE_COLORING_KEY);
      // An explicit price-coloring value on the item takes priority over the monkey bar color.
      return value != null ? value : getMonkeyBarsExpandedItemColor(item.getValue(itemsKey));
    }

    private PaletteBasedColor getMonkeyBarsExpandedItemColor(MonkeyBarsExpandedItem item) {
      // A bar with no item logs a warning and yields a null color.
      if (item == null) {
        log.warn("No MonkeyBarsExpandedItem");
        return null;
      }
      List<PaletteBasedColor> monkeyColors = colorSettings.getMonkeyColors();
      // The index wraps around the palette; for example, colorIndex 7 with 3 colors picks entry 1.
      // An empty palette makes the remainder throw ArithmeticException.
      int colorIndex = item.getColorIndex() % monkeyColors.size();

      return monkeyColors.get(colorIndex);
    }
  }
}
