/*
 * Keeps the latest curve values per subscription key, each in a map sorted by listed month, and
 * routes subscriptions by isHistorical to a historical or a today subscriber. setSubscribers
 * compares the wanted keys with the stored ones, updates values, then passes the removed and added
 * sets on. Subscribers call dataAvailable, which writes points into the key's map and fires
 * DATA_ARRIVED. getValues and getKeys return read-only views.
 */
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.facade.productcurve.ServiceProvider;
import com.fenvetro.toschart.productcurve.PdcUtils;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.dxfeed.event.candle.CandlePrice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ProductCurvesCentral extends SubscribableModel<ProductCurvesCentral.Event> {

  private static final Logging log = Logging.getLogging(ProductCurvesCentral.class);

  /**
   * Shared read-only result for keys that have no entry.
   */
  private static final SortedMap<Long, PdcValue> EMPTY_MAP = Collections.unmodifiableSortedMap(new TreeMap<Long, PdcValue>());

  /**
   * Holds entries only for keys currently subscribed; dataAvailable logs and ignores points for
   * any other key.
   */
  private final Map<ProductCurveSubscriptionKey, SortedMap<Long, PdcValue>> values = new HashMap<ProductCurveSubscriptionKey, SortedMap<Long, PdcValue>>();
  private final ServiceProvider serviceProvider;

  private final KeySubscriber historicalKeySubscriber;
  private final KeySubscriber todayKeySubscriber;

  public ProductCurvesCentral(ServiceProvider serviceProvider) {
    this.serviceProvider = serviceProvider;

    this.historicalKeySubscriber = new HistoricalKeySubscriber(this);
    this.todayKeySubscriber = new TodayKeySubscriber(this);
  }

  public void setListedMonthListener(
      ListedMonthListener listedMonthListener)
  {
    // Only the historical subscriber reports listed months.
    historicalKeySubscriber.setListedMonthListener(listedMonthListener);
  }

  /**
   * Returns the new curves grouped by key. Keys no longer wanted lose their values before being
   * unsubscribed, so late points for them are logged and dropped. A key with an empty
   * allowed-month list is neither stored nor subscribed, while null allows every month. Keys
   * already present keep their values and are not subscribed again.
   */
  public Map<ProductCurveSubscriptionKey, List<ProductCurve>> setSubscribers(List<ProductCurve> newSubscribers) {

    Map<ProductCurveSubscriptionKey, List<ProductCurve>> newKeys = extractKeys(newSubscribers);
    Set<ProductCurveSubscriptionKey> toRemove = new HashSet<ProductCurveSubscriptionKey>();
    Collection<ProductCurveSubscriptionKey> keys = newKeys.keySet();

    for (ProductCurveSubscriptionKey oldKey : values.keySet())
      if (!keys.contains(oldKey))
        toRemove.add(oldKey);

    values.keySet().removeAll(toRemove);

    Set<ProductCurveSubscriptionKey> newAdded = new HashSet<ProductCurveSubscriptionKey>();
    for (Map.Entry<ProductCurveSubscriptionKey, List<ProductCurve>> entry : newKeys.entrySet()) {
      ProductCurveSubscriptionKey newKey = entry.getKey();

      List<Long> allowedListedMonths = newKey.getAllowedListedMonths();
      if (allowedListedMonths != null && allowedListedMonths.isEmpty())
        continue; // no listed months
      if (values.keySet().contains(newKey))
        continue; // already subscribed

      newAdded.add(newKey);
      // The map is in place before changeSubscription, because the historical subscriber can
      // deliver cached points synchronously during subscribe.
      values.put(newKey, new TreeMap<Long, PdcValue>());
    }

    changeSubscription(toRemove, newAdded);

    return newKeys;
  }

  /**
   * Curves with equal keys share one entry: two curves with the same symbol, price type, date and
   * allowed months give one key with a two-element list.
   */
  private static Map<ProductCurveSubscriptionKey, List<ProductCurve>> extractKeys(Collection<ProductCurve> models) {
    Map<ProductCurveSubscriptionKey, List<ProductCurve>> result = new HashMap<ProductCurveSubscriptionKey, List<ProductCurve>>();

    for (ProductCurve model : models) {
      String symbol = model.getSymbol();
      CandlePrice priceType = model.getPriceType();
      long date = model.getDate();
      List<Long> allowedListedMonths = model.getAllowedListedMonths();

      ProductCurveSubscriptionKey key = new ProductCurveSubscriptionKey(symbol, priceType, date, allowedListedMonths);

      List<ProductCurve> productCurves = result.get(key);
      if (productCurves == null)
        result.put(key, productCurves = new ArrayList<ProductCurve>());

      productCurves.add(model);
    }

    return result;
  }


  /**
   * Splits both sets by isHistorical, so each subscriber receives only its own keys, possibly as
   * empty sets.
   */
  private void changeSubscription(Set<ProductCurveSubscriptionKey> toUnsubscribe,
                                  Set<ProductCurveSubscriptionKey> toSubscribe)
  {
    Set<ProductCurveSubscriptionKey> toUnsubscribeHistorical = new HashSet<ProductCurveSubscriptionKey>();
    Set<ProductCurveSubscriptionKey> toSubscribeHistorical = new HashSet<ProductCurveSubscriptionKey>();
    Set<ProductCurveSubscriptionKey> toUnsubscribeToday = new HashSet<ProductCurveSubscriptionKey>();
    Set<ProductCurveSubscriptionKey> toSubscribeToday = new HashSet<ProductCurveSubscriptionKey>();

    for (ProductCurveSubscriptionKey key : toUnsubscribe) {
      if (key.isHistorical())
        toUnsubscribeHistorical.add(key);
      else
        toUnsubscribeToday.add(key);
    }

    for (ProductCurveSubscriptionKey key : toSubscribe) {
      if (key.isHistorical())
        toSubscribeHistorical.add(key);
      else
        toSubscribeToday.add(key);
    }

    historicalKeySubscriber.changeSubscription(toUnsubscribeHistorical, toSubscribeHistorical);
    todayKeySubscriber.changeSubscription(toUnsubscribeToday, toSubscribeToday);

  }

  /**
   * An unmodifiable view over the live map, so it reflects points that arrive later; unknown keys
   * get the shared empty map.
   */
  public SortedMap<Long, PdcValue> getValues(ProductCurveSubscriptionKey key) {
    SortedMap<Long, PdcValue> result = values.get(key);
    if (result == null)
      return EMPTY_MAP;

    return Collections.unmodifiableSortedMap(result);
  }

  public Set<ProductCurveSubscriptionKey> getKeys() {
    return Collections.unmodifiableSet(values.keySet());
  }

  /**
   * Each point is stored under its listed month and replaces any value already there, so of two
   * points with the same month the later one stays. The event fires once per call, even for an
   * empty array.
   */
  public void dataAvailable(ProductCurveSubscriptionKey key, ProductCurvePoint... points) {
    SortedMap<Long, PdcValue> model = values.get(key);
    if (model == null) {
      log.error("Unable to find subscriber for key: " + key);
      return;
    }

    if (points == null) {
      log.error("Got null data for key: " + key);
      return;
    }

    for (ProductCurvePoint point : points) {
      String text = PdcUtils.getText(point.getSymbol(), key, point.getListedMonth());
      model.put(point.getListedMonth(), new PdcValue(
          text,
          point.getState(),
          point.getPrice()));
    }

    fireEvent(Event.DATA_ARRIVED);
  }


  SubscriptionCentral<PdcValueType> getSubscriptionCentral() {
    return serviceProvider.getSubscriptionCentral();
  }

  ServiceProvider getServiceProvider() {
    return serviceProvider;
  }


  public enum Event {
    DATA_ARRIVED
  }

}
