/*
 * Supplies the aggregation drop-down's popup menu by calling TimeFrameSettings.buildPopupMenu for
 * the chart context on every request. It also picks the icon that shows the current aggregation,
 * using the range-bars or aggregation look-and-feel.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.control.laf.RangeBarsLafOwner;
import com.fenvetro.toschart.control.laf.RangeBarsLookAndFeel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.laf.AggregationLafOwner;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettings;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

class TimeFrameButtonDataProvider implements DropDownButtonControl.PopupMenuProvider
{
  private final ChartContext context;

  TimeFrameButtonDataProvider(ChartContext context) {
    this.context = context;
  }

  @Override
  public JPopupMenu providePopupMenu() {
    return TimeFrameSettings.buildPopupMenu(context);
  }

  /**
   * The owner must supply both the aggregation and the range-bars look-and-feel, because either
   * may be needed depending on the aggregation type.
   */
  public static <L extends AggregationLafOwner & RangeBarsLafOwner>
  Icon getIcon(TimeFrameAggregationSettings aggSettings, L lafOwner)
  {
    Icon icon;
    if (ChartAggregationType.PRICE_RANGE.equals(aggSettings.getType())) {
      RangeBarsLookAndFeel rangeLaf = lafOwner.getRangeBarsLookAndFeel();
      // The type check above is what allows the cast to price-range settings.
      int range = ((PriceRangeAggregationSettings) aggSettings).getPriceRangeTicks();
      PriceRange priceRange = PriceRange.getPredefinedByValue(range);
      // A tick count that matches no predefined price range gets the custom range icon.
      icon = priceRange == null ? rangeLaf.getCustomPriceRangeIcon() : rangeLaf.getPriceRangeIcon(priceRange);
    }
    else {
      // All other aggregation types show the icon for their aggregation period.
      icon = lafOwner.getAggregationLookAndFeel().getAggregationPeriodIcon(aggSettings.getAggregationPeriod());
    }
    return icon;
  }
}
