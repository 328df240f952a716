/*
 * Adds Likefolio stats and sentiment overlays to a thinkscript indicator subgraph. It feeds Y-axis
 * range data, builds background and foreground painters, offers a settings dialog on double left
 * click and context-menu blocks, and saves and restores its settings as JSON. Every hook looks up
 * the "Likefolio" and "LikefolioSentiment" indicators by calculate-settings id and acts only for
 * those present. The one LikefolioModel given to the constructor is handed to every painter, menu
 * block and dialog. applyState passes restored values to that same instance through model.apply,
 * because the field is final and cannot be replaced.
 */
package com.fenvetro.toschart.likefolio;

import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.likefolio.api.StatsContent;
import com.fenvetro.toschart.likefolio.api.StatsItem;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.LikefolioPlotSettings;
import com.fenvetro.toschart.likefolio.painter.LikefolioBackgroundPainter;
import com.fenvetro.toschart.likefolio.painter.LikefolioForegroundPainter;
import com.fenvetro.toschart.likefolio.painter.LikefolioSentimentBackgroundPainter;
import com.fenvetro.toschart.likefolio.painter.LikefolioSentimentForegroundPainter;
import com.fenvetro.toschart.likefolio.widget.LikefolioCustomizeMenuBlock;
import com.fenvetro.toschart.likefolio.widget.LikefolioDivisionsMenuBlock;
import com.fenvetro.toschart.likefolio.widget.LikefolioSettingsDialog;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.utils.MinMaxCalculator;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.jetbrains.annotations.NonNls;

public class LikefolioMixin<L extends LikefolioLafOwner> extends SubgraphMixin<ThinkscriptIndicatorModel, L>
    implements ContextMenuProvider<ThinkscriptIndicatorModel, L>, Storable {
  @NonNls
  private static final String PERSISTENCE_ID = "LikefolioMixin";

  /**
   * Top offset given to the stacked-count maximum in fillYDataAccumulator, through
   * YData.addTopOffset.
   */
  private static final int TOP_SUBGRAPH_OFFSET = 10;

  /**
   * With complex map key serialization, Gson writes maps that have object keys as arrays of
   * key/value pairs instead of using each key's toString. This lets such maps survive the trip
   * through getState and applyState.
   */
  private final Gson stateEncoder = new GsonBuilder()
      .enableComplexMapKeySerialization()
      .create();

  /**
   * Shared with every painter, menu block and dialog that this mixin creates, so changes to it
   * show in all of them.
   */
  private final LikefolioModel model;

  public LikefolioMixin(LikefolioModel model) {
    this.model = model;
  }

  public LikefolioModel getModel() {
    return model;
  }

  /**
   * Linear scan that compares the name with each indicator's calculate-settings id and returns the
   * first match. Returns null when nothing matches or the iterable is empty. The non-null check
   * runs only when assertions are enabled; otherwise a null name throws NullPointerException at
   * equals.
   */
  private static ThinkscriptIndicatorModel getIndicatorByName(Iterable<ThinkscriptIndicatorModel> indicators, String name) {
    assert name != null : "Name for search can't be null";

    for (ThinkscriptIndicatorModel indicator : indicators) {
      if (name.equals(indicator.getCalculateSettings().getId())) {
        return indicator;
      }
    }

    return null;
  }

  /**
   * Finds the tallest stacked bar: for each item with stats, sums the counts of the plots that are
   * currently visible and tracks the maximum. Example: neutral 3, negative 2, positive 5 with
   * negative hidden gives 3 + 5 = 8.
   */
  private double findMaxItemHeight(VisibleChartData visibleChartData, ChartData chartData) {
    LikefolioPlotSettings neutralPlotSettings = model.getPaintingSettings().getNeutralPlotSettings();
    LikefolioPlotSettings negativePlotSettings = model.getPaintingSettings().getNegativePlotSettings();
    LikefolioPlotSettings positivePlotSettings = model.getPaintingSettings().getPositivePlotSettings();
    MinMaxCalculator minMax = new MinMaxCalculator();
    iterateOverChartItems(visibleChartData, chartData, model.isFitHighLow(), chartItem -> {
      StatsItem statsItem = chartItem.getValue(LikefolioKey.STATS_KEY);
      if (statsItem != null) {
        // A long accumulator, so large counts added together do not overflow int.
        long itemHeight = 0L;
        if (neutralPlotSettings.isVisible()) {
          itemHeight += statsItem.getNeutralCount();
        }
        if (negativePlotSettings.isVisible()) {
          itemHeight += statsItem.getNegativeCount();
        }
        if (positivePlotSettings.isVisible()) {
          itemHeight += statsItem.getPositiveCount();
        }
        minMax.update(itemHeight);
      }
    });
    // Falls back to 0 when the calculator's maximum is not finite.
    return Double.isFinite(minMax.getMax()) ? minMax.getMax() : 0;
  }


  @Override
  public void fillYDataAccumulator(final YDataAccumulator result,
                                   final Set<ThinkscriptIndicatorModel> indicators,
                                   final VisibleChartData visibleChartData,
                                   final ChartData chartData,
                                   final TimeAxisConverter timeAxisConverter,
                                   final L lafOwner) {
    // Without a divisions common value in the visible data, neither indicator adds anything to the
    // range.
    if (!isLikefolioDataExists(visibleChartData)) return;

    // The sentiment range is added only when both its max and min are finite, so the axis never
    // receives a one-sided or infinite bound.
    if (getIndicatorByName(indicators, "LikefolioSentiment") != null) {
      MinMaxCalculator minMax = new MinMaxCalculator();
      iterateOverChartItems(visibleChartData, chartData, model.isFitHighLow(), chartItem -> {
        StatsItem item = chartItem.getValue(LikefolioKey.STATS_KEY);
        if (item != null) {
          minMax.update(item.getSentiment());
        }
      });

      if (Double.isFinite(minMax.getMax()) && Double.isFinite(minMax.getMin())) {
        result.add(new YData(minMax.getMax()));
        result.add(new YData(minMax.getMin()));
      }
    }

    // Only a high value is added for the stacked counts, with its top offset. setZerobase is
    // applied to the whole accumulator, so when both indicators are present it also affects the
    // sentiment values added above.
    if (getIndicatorByName(indicators, "Likefolio") != null) {
      double maxItemHeight = findMaxItemHeight(visibleChartData, chartData);
      YData high = new YData(maxItemHeight);
      high.addTopOffset(TOP_SUBGRAPH_OFFSET);
      result.add(high);
      result.setZerobase();
    }
  }

  /**
   * One background painter per indicator present, at priority 550 for stats and 560 for sentiment.
   * Each painter gets the Y converter of its own indicator, so the two overlays scale
   * independently.
   */
  @Override
  public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                                                                            ConvertersAndFormatters converters) {
    Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
    ThinkscriptIndicatorModel likefolioIndicator = getIndicatorByName(subgraphModel.getIndicators(), "Likefolio");
    if (likefolioIndicator != null) {
      result.add(Prioritized.create(
          550,
          new LikefolioBackgroundPainter(converters.getXConverter(), converters.getYConverter(likefolioIndicator), model)
      ));
    }

    ThinkscriptIndicatorModel likefolioSentimentIndicator = getIndicatorByName(subgraphModel.getIndicators(), "LikefolioSentiment");
    if (likefolioSentimentIndicator != null) {
      result.add(Prioritized.create(
          560,
          new LikefolioSentimentBackgroundPainter(converters.getXConverter(), converters.getYConverter(likefolioSentimentIndicator), model)
      ));
    }

    return result;
  }

  /**
   * Foreground painters mirror the buffer-layer ones, at priority 5000 for stats and 5100 for
   * sentiment, each with its own indicator's Y converter.
   */
  @Override
  public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(
      SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
      ConvertersAndFormatters converters) {
    Set<Prioritized<? extends ForegroundPainter<? super L>>> result = new HashSet<>();
    ThinkscriptIndicatorModel likefolioIndicator = getIndicatorByName(subgraphModel.getIndicators(), "Likefolio");
    if (likefolioIndicator != null) {
      result.add(Prioritized.create(
          5000,
          new LikefolioForegroundPainter(converters.getXConverter(),
              converters.getYConverter(likefolioIndicator),
              model)
      ));
    }

    ThinkscriptIndicatorModel likefolioSentimentIndicator = getIndicatorByName(subgraphModel.getIndicators(), "LikefolioSentiment");
    if (likefolioSentimentIndicator != null) {
      result.add(Prioritized.create(
          5100,
          new LikefolioSentimentForegroundPainter(converters.getXConverter(),
              converters.getYConverter(likefolioSentimentIndicator),
              model)
      ));
    }

    return result;
  }

  /**
   * Checks only for the stats indicator, so a subgraph that has only LikefolioSentiment gets no
   * click action and no context-menu blocks.
   */
  private static boolean needLikefolio(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel) {
    return getIndicatorByName(subgraphModel.getIndicators(), "Likefolio") != null;
  }

  /**
   * Returns an action only for a double left click in a subgraph that has the stats indicator,
   * with the pointer over either overlay's shapes. Otherwise it returns null. The action is
   * wrapped at priority 1200.
   */
  @Override
  public Prioritized<List<Action>> getClickActions(
      L lafOwner, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
      ClickEventType eventType, MouseEvent mouseEvent,
      VisibleChartData visibleData, ConvertersAndFormatters converters) {
    // Converts the mouse position into a point in the current subgraph's coordinates, for the hit
    // tests below.
    final CrosshairPoint point = CrosshairPoint.inCurrentSubgraph(mouseEvent.getPoint(), converters);
    if (eventType == ClickEventType.DOUBLE_LEFT_CLICK && needLikefolio(subgraphModel)
        && isMouseOver(subgraphModel, point, visibleData, converters, model)) {
      final Action action = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Company info is read when the action runs, not when it is created. If it is missing by
          // then, the dialog is not shown.
          StatsContent companyInfo = getCompanyInfo(visibleData);
          if (companyInfo != null) {
            LikefolioSettingsDialog.show(mouseEvent.getSource(), companyInfo, model, lafOwner);
          }
        }
      };

      return new Prioritized<>(1200, Collections.singletonList(action));
    }
    return null;
  }

  /**
   * Hit-tests the stats overlay first and then the sentiment overlay, each with its own
   * indicator's Y converter. Returns true on the first hit, and false when neither indicator is
   * present or neither overlay is hit.
   */
  private static boolean isMouseOver(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, CrosshairPoint point,
                                     VisibleChartData visibleData, ConvertersAndFormatters converters, LikefolioModel model) {
    XAxisConverter xConverter = converters.getXConverter();

    ThinkscriptIndicatorModel likefolioIndicator = getIndicatorByName(subgraphModel.getIndicators(), "Likefolio");
    if (likefolioIndicator != null) {
      YAxisConverter yConverter = converters.getYConverter(likefolioIndicator);
      if (LikefolioForegroundPainter.isMouseOver(point, visibleData, xConverter, yConverter, model)) {
        return true;
      }
    }

    ThinkscriptIndicatorModel likefolioSentimentIndicator = getIndicatorByName(subgraphModel.getIndicators(), "LikefolioSentiment");
    if (likefolioSentimentIndicator != null) {
      YAxisConverter yConverter = converters.getYConverter(likefolioSentimentIndicator);
      if (LikefolioSentimentForegroundPainter.isMouseOver(point, visibleData, xConverter, yConverter, model)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Offers the divisions and customize blocks only when the stats indicator is present. The
   * company value is passed on as is, even when the visible data holds none.
   */
  @Override
  public List<ContextMenuBlock> createContextMenuItems(L lafOwner,
                                                       SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                                       MouseEvent mouseEvent,
                                                       VisibleChartData visibleData,
                                                       ConvertersAndFormatters converters) {
    if (needLikefolio(subgraphModel)) {
      StatsContent company = getCompanyInfo(visibleData);
      return Arrays.asList(
          new LikefolioDivisionsMenuBlock(model, company),
          new LikefolioCustomizeMenuBlock(model, company, lafOwner)
      );
    }
    return Collections.emptyList();
  }

  /**
   * Reads the same divisions common value that isLikefolioDataExists checks.
   */
  private static StatsContent getCompanyInfo(VisibleChartData visibleData) {
    return visibleData.getCommonValue(LikefolioKey.DIVISIONS_KEY);
  }

  /**
   * Serializes the whole shared model to JSON, using the same encoder that applyState uses to
   * decode.
   */
  @Override
  public String getState() {
    return stateEncoder.toJson(model);
  }

  @Override
  public void applyState(String state) {
    // Malformed JSON makes Gson throw JsonSyntaxException before the live model is touched.
    LikefolioModel storedModel = stateEncoder.fromJson(state, LikefolioModel.class);
    model.apply(storedModel);
  }

  /**
   * Fixed key that ties stored state to this mixin.
   */
  @Override
  public String getId() {
    return PERSISTENCE_ID;
  }

  private static boolean isLikefolioDataExists(VisibleChartData visibleChartData) {
    return visibleChartData.getCommonValue(LikefolioKey.DIVISIONS_KEY) != null;
  }
}
