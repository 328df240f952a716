/*
 * Supplies the per-bar symbol color sequence. When a subgraph holds a symbol indicator, register
 * binds that sequence under SYMBOL_COLOR_KEY and stores the indicator's single HLOC model. Each
 * lookup then returns the bar's explicit price-coloring value, or else derives an up, down or
 * neutral color from the model's style and palette. The stored model is the state that register
 * and the sequence share, and it is cleared when the handle returned by register is closed.
 */
package com.fenvetro.toschart.thinkscript.dataprovider.symbolcolor;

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
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.AreaHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.HlocSettings;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;
import com.fenvetro.toschart.regular.painter.hloc.BarPainter;
import com.fenvetro.toschart.regular.painter.hloc.CandlePainter;
import com.fenvetro.toschart.regular.painter.hloc.CandleTrendPainter;
import com.fenvetro.toschart.regular.painter.hloc.EquiVolumePainter;
import com.fenvetro.toschart.regular.painter.hloc.RegularLinePainter;
import com.fenvetro.toschart.regular.painter.hloc.TickType;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.List;

/*
 * Service, used to calculate symbol color
 */
public class SymbolColorDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel>, AdditionalDataProviderLoopbacks {

  private static final Logging log = Logging.getLogging(SymbolColorDataProvider.class);

  private final MutableObjectSeq<PaletteBasedColor> colorSeq;
  private final ChartData chartData;
  /**
   * Set by register and reset to null on close; while it is null, calculateTickColor logs a
   * warning and returns null.
   */
  private RegularHlocModel<PaletteBasedColor> symbolHloc;

  public SymbolColorDataProvider(ChartData chartData) {
    this.colorSeq = new SymbolColorObjectSeq();
    this.chartData = chartData;
  }

  /**
   * Binds only for the first indicator of type SYMBOL and returns a handle whose close closes the
   * agent and drops the stored model. The same colorSeq instance is reused by every registration.
   */
  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel) {
    for (ThinkscriptIndicatorModel model : subgraphModel.getIndicators()) {
      if (model.getType() == IndicatorType.SYMBOL) {
        List<RegularHlocModel<PaletteBasedColor>> hlocs = model.getUiSettings().getHlocs();
        // The assert runs only when assertions are enabled; otherwise the first model in the list
        // is used.
        assert hlocs.size() == 1 : "Symbol must have one hloc model";
        symbolHloc = hlocs.get(0);
        agent.bind(SymbolUtil.SYMBOL_COLOR_KEY, colorSeq);
        return new CloseableValue<>(this, () -> {
          agent.close();
          symbolHloc = null;
        });
      }
    }
    // No symbol indicator in the subgraph: nothing is bound
    return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
  }

  private class SymbolColorObjectSeq extends ArrayObjectSeq<PaletteBasedColor> {

    public SymbolColorObjectSeq() {
      // The backing array is empty because every value comes from the getValue override.
      super(new PaletteBasedColor[0]);
    }

    @Override
    public PaletteBasedColor getValue(int index) {
      // An explicit price-coloring value on the bar takes precedence over any color derived from
      // the chart style.
      PaletteBasedColor value = chartData.getItem(index).getValue(SymbolUtil.PRICE_COLORING_KEY);
      return value != null ? value : calculateTickColor(index);
    }

    private PaletteBasedColor calculateTickColor(int index) {
      if (symbolHloc == null) {
        log.warn("No symbol HLOC");
        return null;
      }
      ChartHlocStyle type = symbolHloc.getType();
      HlocSettings palette = symbolHloc.getPalette();
      // AREA uses one color whatever the price move, so no tick type is computed. The cast assumes
      // the AREA style is always paired with AreaHlocSettings.
      if (type == ChartHlocStyle.AREA) {
        return ((AreaHlocSettings<PaletteBasedColor>) palette).takeColor();
      }

      // Palettes other than SimpleHlocSettings produce no color.
      if (!(palette instanceof SimpleHlocSettings)) {
        return null;
      }
      SimpleHlocSettings<PaletteBasedColor> settings = (SimpleHlocSettings<PaletteBasedColor>) palette;

      PaletteBasedColor upColor;
      PaletteBasedColor downColor;
      if (settings instanceof CandleHlocSettings) {
        CandleHlocSettings<PaletteBasedColor> candleSettings = (CandleHlocSettings<PaletteBasedColor>) settings;
        // For candles, each direction uses its fill color when filling is enabled for that
        // direction, otherwise its plain up or down color.
        upColor = candleSettings.isFillUp() ? candleSettings.takeFillUpColor() : candleSettings.takeUpColor();
        downColor = candleSettings.isFillDown() ? candleSettings.takeFillDownColor() : candleSettings.takeDownColor();
      } else {
        upColor = settings.takeUpColor();
        downColor = settings.takeDownColor();
      }
      PaletteBasedColor neutralColor = settings.takeNeutralColor();
      // The bar at index - 1 is passed as the previous item for styles that compare against it.
      TickType tickType = calculateTickType(chartData.getItem(index - 1), chartData.getItem(index), symbolHloc);
      return tickType.getColor(upColor, downColor, neutralColor);
    }

    private TickType calculateTickType(ChartItem previousItem, ChartItem item, RegularHlocModel<?> hlocModel) {
      ChartHlocStyle type = hlocModel.getType();
      // HEIKIN_ASHI follows the CANDLE rule, which uses only the current bar's open and close
      // keys. BAR, CANDLE_TREND, LINE and EQUIVOLUME receive the previous bar as well. The AREA
      // case returns NEUTRAL, but calculateTickColor returns before reaching it. Any unlisted
      // style throws.
      switch (type) {
        case BAR:
          return BarPainter.getTickType(previousItem, item, hlocModel.getCloseKey());
        case HEIKIN_ASHI:
        case CANDLE:
          return CandlePainter.calculateTickType(item, hlocModel.getCloseKey(), hlocModel.getOpenKey());
        case CANDLE_TREND:
          return CandleTrendPainter.calculateTickType(previousItem, item, hlocModel.getCloseKey());
        case LINE:
          return RegularLinePainter.calculateTickType(previousItem, item, hlocModel.getCloseKey());
        case AREA:
          return TickType.NEUTRAL;
        case EQUIVOLUME:
          return EquiVolumePainter.getTickType(previousItem, item, hlocModel.getCloseKey());
        default:
          throw new IllegalStateException("Unknown chart type: " + type);
      }
    }
  }

}
