/*
 * Fetches historical futures curve points for subscription keys on a background thread and
 * delivers them through dataAvailable. Points already cached for the same symbol and date are
 * reused. changeSubscription keeps cached points alive for keys being replaced by keys with the
 * same parameters; subscribe then either serves cached points at once or queues a
 * HistoricalPricesRequest. Each request loads day records and hands the points to the Swing event
 * thread. There, processReceivedPoints stamps each point with a listed month taken from its
 * contract code, drops bad prices, caches the points, notifies the listed-month listener and
 * filters by the key's allowed months.
 */
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

final class HistoricalKeySubscriber extends KeySubscriber {
  private static final Logging log = Logging.getLogging(HistoricalKeySubscriber.class);

  /**
   * Captures the month letter of a slash-prefixed futures symbol: for "/ESZ24" the word part
   * backtracks to "ES", group 1 is "Z" and the trailing digits are "24".
   */
  private static final Pattern FUTURES_LISTED_MONTH_PATTERN = Pattern.compile("/\\w+([FGHJKMNQUVXZ])\\d+");

  private static final Timing CST_TIMING = Timing.CST;
  private static final Timing LOCAL_TIMING = Timing.LOCAL;
  private static final Calendar LOCAL_CALENDAR = LOCAL_TIMING.getCalendar();

  /**
   * One worker thread, so requests run one at a time in submission order.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("HKS"));
  /**
   * Subscribed keys grouped by root symbol. It is read inside invokeLater on the Swing event
   * thread to check that a key is still subscribed when its points arrive. An entry is dropped
   * once its set is empty.
   */
  private final Map<String, HashSet<ProductCurveSubscriptionKey>> historicalKeys = new HashMap<String, HashSet<ProductCurveSubscriptionKey>>();
  /**
   * Requests queued but not yet finished, by key, so that unsubscribe can cancel them. It is a
   * concurrent map because the worker thread removes entries too.
   */
  private final Map<ProductCurveSubscriptionKey, HistoricalPricesRequest> waitingRequests = new ConcurrentHashMap<ProductCurveSubscriptionKey, HistoricalPricesRequest>();
  private final ProductCurvePointsCache curvesCache = new ProductCurvePointsCache();

  static {
    log.configureDebugEnabled(false);
  }

  HistoricalKeySubscriber(ProductCurvesCentral central) {
    super(central);
  }

  /**
   * A leaving key that has the same subscription params as an arriving key is unsubscribed without
   * releasing its cached points, so the arriving key can pick them up in subscribe. All other
   * leaving keys release their share of the cache first. Silent unsubscribes run before any
   * subscribe, so the cache entry is still there. The caller's toUnsubscribe set is changed by
   * this loop.
   */
  @Override
  void changeSubscription(Set<ProductCurveSubscriptionKey> toUnsubscribe,
                          Set<ProductCurveSubscriptionKey> toSubscribe)
  {
    Set<ProductCurveSubscriptionKey> unsubscribeSilently = new HashSet<ProductCurveSubscriptionKey>();

    for (Iterator<ProductCurveSubscriptionKey> iter = toUnsubscribe.iterator(); iter.hasNext();) {
      ProductCurveSubscriptionKey toUnsubscribeKey = iter.next();
      for (ProductCurveSubscriptionKey toSubscribeKey : toSubscribe) {
        if (!toUnsubscribeKey.sameSubsriptionParams(toSubscribeKey))
          continue;

        iter.remove();
        unsubscribeSilently.add(toUnsubscribeKey);
        break;
      }
    }

    for (ProductCurveSubscriptionKey key : unsubscribeSilently)
      unsubscribe(key);

    for (ProductCurveSubscriptionKey key : toUnsubscribe) {
      curvesCache.removeCachedPointsIfNeeded(key);

      unsubscribe(key);
    }

    for (ProductCurveSubscriptionKey key : toSubscribe)
      subscribe(key);
  }

  /**
   * Registers the key under its root symbol. If points exist for this symbol and date, it serves
   * them synchronously; otherwise it starts an asynchronous request.
   */
  private void subscribe(ProductCurveSubscriptionKey key) {
    String rootSymbol = key.getSymbol();

    HashSet<ProductCurveSubscriptionKey> keys = historicalKeys.get(rootSymbol);
    if (keys == null) {
      keys = new HashSet<ProductCurveSubscriptionKey>();
      historicalKeys.put(rootSymbol, keys);
    }

    keys.add(key);

    List<ProductCurvePoint> cachedPoints = curvesCache.getCachedPoints(key);
    if (cachedPoints != null) {
      // Records the key as a holder of the cached points.
      curvesCache.addToCacheIfNeeded(key, cachedPoints);
      notifyListedMonthsListener(key, cachedPoints);

      filterListeMonthAndProvide(key, cachedPoints);
      return;
    }

    // With nothing cached, a request is queued and its result arrives later on the Swing event
    // thread.
    requestAndSendHistoricalPoints(Collections.singleton(key));
  }

  /**
   * Sends the listed month of every point, in list order, for the key's symbol and date; it does
   * nothing when no listener is set.
   */
  private void notifyListedMonthsListener(ProductCurveSubscriptionKey key, List<ProductCurvePoint> cachedPoints) {
    ListedMonthListener listener = getListedMonthListener();
    if (listener != null)
      listener.listedMonthChanged(key.getSymbol(), key.getDate(), extractListedMonth(cachedPoints));
  }

  /**
   * Cancels any pending request for the key so its result is never processed, then removes the key
   * from its symbol group. Relies on subscribe having created the group for this symbol.
   */
  private void unsubscribe(ProductCurveSubscriptionKey key) {
    HistoricalPricesRequest removedRequset = waitingRequests.remove(key);
    if (removedRequset != null)
      removedRequset.canceled.compareAndSet(false, true);

    String rootSymbol = key.getSymbol();

    HashSet<ProductCurveSubscriptionKey> keys = historicalKeys.get(rootSymbol);
    keys.remove(key);

    if (!keys.isEmpty())
      return;

    historicalKeys.remove(rootSymbol);

  }

  /**
   * Each request is put in waitingRequests before it is handed to the executor, so an unsubscribe
   * that arrives while the request waits can find and cancel it.
   */
  private void requestAndSendHistoricalPoints(Set<ProductCurveSubscriptionKey> keys) {
    for (ProductCurveSubscriptionKey key : keys) {
      HistoricalPricesRequest request = new HistoricalPricesRequest(key);
      waitingRequests.put(key, request);
      executor.execute(request);
    }
  }

  /**
   * Order matters: listed months are set first because filterWrongPricesAndRoot compares them with
   * the key date. The listener hears about listed months only if nothing was cached yet for this
   * symbol and date. An empty result is not cached, so the next subscribe for the same symbol and
   * date requests again.
   */
  private void processReceivedPoints(ProductCurveSubscriptionKey key, List<ProductCurvePoint> points) {
    setListedMonth(key, points);

    filterWrongPricesAndRoot(key, points);

    boolean alreadyCached = curvesCache.lookUp(key);

    if (!alreadyCached)
      notifyListedMonthsListener(key, points);

    boolean receiveSomePoints = !points.isEmpty();
    if (receiveSomePoints) {
      curvesCache.addToCacheIfNeeded(key, points);
    }

    filterListeMonthAndProvide(key, points);
  }

  /**
   * One listed month per point, in the same order; an empty input gives an immutable empty list.
   */
  private static List<Long> extractListedMonth(List<ProductCurvePoint> points) {
    if (points.isEmpty())
      return Collections.emptyList();

    List<Long> result = new ArrayList<Long>(points.size());
    for (ProductCurvePoint point : points)
      result.add(point.getListedMonth());

    return result;
  }

  /**
   * Nothing is delivered when no point passes the allowed-month filter.
   */
  private void filterListeMonthAndProvide(ProductCurveSubscriptionKey key, List<ProductCurvePoint> points) {
    List<ProductCurvePoint> filtered = filterAllowedListedMonth(key, points);
    if (filtered.isEmpty()) {
      if (log.debugEnabled()) log.debug("Filltered out all points for key: " + key);
      return;
    }

    if (log.debugEnabled()) log.debug("Sent points for key: " + key + " points: " + filtered);
    dataAvailable(key, filtered.toArray(new ProductCurvePoint[filtered.size()]));
  }

  /**
   * Replaces the zero listed month set at load time with one derived from each contract symbol and
   * the key date.
   */
  private static void setListedMonth(ProductCurveSubscriptionKey key, List<ProductCurvePoint> receivedPoints) {
    for (ProductCurvePoint received : receivedPoints) {
      long historicalListedMonth = calcHistoricalListedMonth(received.getSymbol(), key.getDate());
      received.setListedMonth(historicalListedMonth);
    }
  }

  /**
   * Example: contract "/ESZ24" with a key date in 2023 gives year 2024 and month index 11, so the
   * result is noon local time on 1 December 2024.
   */
  private static long calcHistoricalListedMonth(String contractSymbol, long date) {
    int contractYearNumber = getYearCalendarIndex(contractSymbol, date);
    int contractMonthNumber = getMonthCalendarIndex(contractSymbol);

    // Calendar.set leaves the millisecond field as it was, which is why the result is rounded
    // below.
    LOCAL_CALENDAR.set(contractYearNumber, contractMonthNumber, 1, 12, 0, 0);

    // Round down to whole seconds
    long millis = LOCAL_CALENDAR.getTimeInMillis();
    return millis/1000 * 1000;
  }

  /**
   * Reads the last two characters of the symbol as the year within the century of the key date's
   * local year: "24" with a date in 2023 gives 2000 + 24 = 2024. When those characters are not a
   * number, the key date's year is returned unchanged.
   */
  static int getYearCalendarIndex(String contractSymbol, long date) {
    contractSymbol = SymbolUtil.dropNamespace(contractSymbol);

    String yearCode = contractSymbol.substring(contractSymbol.length() - 2);

    Timing.Day dayId = LOCAL_TIMING.getByTime(date);
    int yearNumber = dayId.yearNumber();

    int i;
    try {
      i = Integer.parseInt(yearCode);
      yearNumber = (yearNumber / 100) * 100;
      return yearNumber + i;
    } catch (NumberFormatException e) {
      return yearNumber;
    }
  }

  /**
   * Maps a futures month letter to a zero-based Calendar month, F for January through Z for
   * December; any other letter maps to January.
   */
  static int getMonthCalendarIndex(String symbol) {
    symbol = SymbolUtil.dropNamespace(symbol);

    String monthCode;
    // A symbol that does not match the pattern takes its second-to-last character as the month
    // letter, so "CLZ5" gives "Z".
    Matcher matcher = FUTURES_LISTED_MONTH_PATTERN.matcher(symbol);
    if (matcher.matches())
      monthCode = matcher.group(1);
    else
      monthCode = symbol.substring(symbol.length() - 2, symbol.length() - 1);

    switch (monthCode.charAt(0)) {
      case 'F':
        return 0;
      case 'G':
        return 1;
      case 'H':
        return 2;
      case 'J':
        return 3;
      case 'K':
        return 4;
      case 'M':
        return 5;
      case 'N':
        return 6;
      case 'Q':
        return 7;
      case 'U':
        return 8;
      case 'V':
        return 9;
      case 'X':
        return 10;
      case 'Z':
        return 11;
      default:
        return 0;
    }
  }

  /**
   * Removes, in place, points whose price is NaN, infinite or zero by TosMath.equals. It also
   * removes points whose listed month is before the key date, and the point for the root symbol
   * itself.
   */
  private static void filterWrongPricesAndRoot(ProductCurveSubscriptionKey key, List<ProductCurvePoint> points) {
    String rootFutures = key.getSymbol();

    for (Iterator<ProductCurvePoint> iter = points.iterator(); iter.hasNext();) {
      ProductCurvePoint point = iter.next();

      double price = point.getPrice();
      boolean wrongPrice = Double.isNaN(price)
          || Double.isInfinite(price)
          || TosMath.equals(price, 0.0)
          || point.getListedMonth() < key.getDate();

      if (wrongPrice || rootFutures.equals(point.getSymbol()))
        iter.remove();
    }
  }

  /**
   * A null allowed list means no restriction and gives a copy of all points. Otherwise only points
   * whose listed month is in the list are kept, so allowed months [m1] with points at m1 and m2
   * keep only the m1 point.
   */
  private static List<ProductCurvePoint> filterAllowedListedMonth(ProductCurveSubscriptionKey key, List<ProductCurvePoint> points) {
    List<Long> allowedListedMonths = key.getAllowedListedMonths();
    if (allowedListedMonths == null)
      return new ArrayList<ProductCurvePoint>(points);

    List<ProductCurvePoint> result = new ArrayList<ProductCurvePoint>();
    for (ProductCurvePoint point : points) {
      if (!allowedListedMonths.contains(point.getListedMonth()))
        continue;

      result.add(point);
    }

    return result;
  }

  /**
   * One background fetch for one key. The canceled flag is set by unsubscribe and is checked both
   * before fetching and before delivery.
   */
  private final class HistoricalPricesRequest implements Runnable {
    private final ProductCurveSubscriptionKey key;
    private final AtomicBoolean canceled = new AtomicBoolean();

    private HistoricalPricesRequest(ProductCurveSubscriptionKey key) {
      this.key = key;
    }

    public void run() {
      requestHistoricalPrices(key);
    }

    /**
     * The key date is turned into a CST day id for the history lookup.
     */
    private void requestHistoricalPrices(final ProductCurveSubscriptionKey key) {
      long date = key.getDate();

      Timing.Day dayId = CST_TIMING.getByTime(date);

      if (log.debugEnabled()) log.debug("Executing request for key: " + key);
      // Canceled before running, so the fetch is skipped.
      if (canceled.get()) {
        if (log.debugEnabled()) log.debug("Canceled request for key: " + key);

        removeWaitingRequest(key);

        return;
      }

      List<ProductCurvePoint> receivedPoints = null;
      String rootFutures = key.getSymbol();
      // A null root symbol yields null points, which the event-thread check discards.
      boolean wrongSymbol = rootFutures == null;

      if (!wrongSymbol) {
        receivedPoints = requestLastPrices(rootFutures, dayId.day_id);
      }

      // Removed before delivery, whether or not the request was canceled meanwhile.
      removeWaitingRequest(key);

      final List<ProductCurvePoint> points = wrongSymbol ? null : receivedPoints;
      if (log.debugEnabled()) log.debug("Receive points for key: " + key + " points: " + points);

      // Canceled during the fetch, so nothing is posted.
      if (canceled.get())
        return;

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Rechecks on the event thread that the key is still subscribed, because an unsubscribe
          // can land after the cancel check above.
          HashSet<ProductCurveSubscriptionKey> keys = historicalKeys.get(key.getSymbol());
          if (points != null && keys != null && keys.contains(key))
            processReceivedPoints(key, points);
        }
      });
    }

    private void removeWaitingRequest(ProductCurveSubscriptionKey key) {
      // Removes the entry only if it still maps to this request, so a newer request for an equal
      // key stays cancelable.
      waitingRequests.remove(key, this);
    }

    /**
     * Turns each returned day record into a point with its close price and record symbol; the
     * buffer is released after iteration.
     */
    private List<ProductCurvePoint> requestLastPrices(String symbol, int dayId) {
      List<ProductCurvePoint> result = new ArrayList<ProductCurvePoint>();

      RecordBuffer buf = getServiceProvider().getHistoryDataRetriever().retrieveFuturesProductData(symbol, dayId, 0);
      while (buf.hasNext()) {
        RecordCursor recordCursor = buf.next();

        double price = Constants.DAY_RECORD.getClose(recordCursor);
        // The listed month starts at zero; setListedMonth fills it in on the event thread.
        final long stubValue = 0L;
        result.add(new ProductCurvePoint(stubValue, price, QDTool.getSymbol(recordCursor)));
      }
      buf.release();

      return result;
    }
  }
}
