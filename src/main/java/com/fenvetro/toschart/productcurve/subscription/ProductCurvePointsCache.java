/*
 * Shares historical curve points among subscription keys that have the same symbol and date.
 * cachedPoints holds the points and subscribedKeys holds the keys using them; both entries are
 * removed together when the last holder is released. Lookups reuse one mutable CacheKey instead of
 * allocating, so every lookup path starts with setLookup, and only fresh CacheKey objects are
 * stored as map keys.
 */
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.toschart.productcurve.ProductCurvePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

final class ProductCurvePointsCache {
  private final Map<CacheKey, ArrayList<ProductCurvePoint>> cachedPoints = new HashMap<CacheKey, ArrayList<ProductCurvePoint>>();
  private final Map<CacheKey, Set<ProductCurveSubscriptionKey>> subscribedKeys = new HashMap<CacheKey, Set<ProductCurveSubscriptionKey>>();

  /**
   * Changed by each setLookup; if it were stored in a map, later lookups would change that entry's
   * key.
   */
  private final CacheKey lookupKey = new CacheKey(null, 0);

  private CacheKey setLookup(ProductCurveSubscriptionKey key) {
    lookupKey.symbol = key.getSymbol();
    lookupKey.date = key.getDate();
    return lookupKey;
  }

  private List<ProductCurvePoint> lookupPoints() {
    List<ProductCurvePoint> cached = cachedPoints.get(lookupKey);
    // An empty list counts as not cached.
    return cached != null && !cached.isEmpty() ? cached : null;
  }

  private Set<ProductCurveSubscriptionKey> lookupKeys() {
    return subscribedKeys.get(lookupKey);
  }

  /**
   * Returns a copy so callers can change the list without touching the cache.
   */
  List<ProductCurvePoint> getCachedPoints(ProductCurveSubscriptionKey key) {
    setLookup(key);

    List<ProductCurvePoint> points = lookupPoints();
    if (points == null || points.isEmpty())
      return null;

    return new ArrayList<ProductCurvePoint>(points);
  }

  /**
   * Drops the key from the holders and, when none remain, discards the cached points too; keys
   * with no holder set are ignored.
   */
  void removeCachedPointsIfNeeded(ProductCurveSubscriptionKey key) {
    CacheKey lookupKey = setLookup(key);

    Set<ProductCurveSubscriptionKey> keys = lookupKeys();
    if (keys == null)
      return;

    keys.remove(key);

    if (!keys.isEmpty())
      return;

    subscribedKeys.remove(lookupKey);
    cachedPoints.remove(lookupKey);
  }

  boolean lookUp(ProductCurveSubscriptionKey key) {
    setLookup(key);

    return lookupPoints() != null;
  }

  /**
   * Stores a copy of the points under a new CacheKey. lookupKeys here still uses the lookup set by
   * lookUp above, which equals newKey.
   */
  void addToCacheIfNeeded(ProductCurveSubscriptionKey key, List<ProductCurvePoint> points) {
    if (lookUp(key)) {
      // Points are cached, so the holder set for this symbol and date exists.
      lookupKeys().add(key);
      return;
    }

    CacheKey newKey = new CacheKey(key.getSymbol(), key.getDate());
    cachedPoints.put(newKey, new ArrayList<ProductCurvePoint>(points));

    Set<ProductCurveSubscriptionKey> keys = lookupKeys();
    if (keys == null) {
      keys = new HashSet<ProductCurveSubscriptionKey>();
      subscribedKeys.put(newKey, keys);
    }

    keys.add(key);

  }

  /**
   * Equality and hash use symbol and date, and the hash folds the long date the same way
   * Long.hashCode does.
   */
  private final static class CacheKey {
    private String symbol;
    private long date;

    private CacheKey(String symbol, long date) {
      this.symbol = symbol;
      this.date = date;
    }

    @Override
    public boolean equals(Object o) {
      if (o == null || getClass() != o.getClass())
        return false;

      CacheKey cacheKey = (CacheKey)o;

      if (date != cacheKey.date)
        return false;
      return symbol != null ? symbol.equals(cacheKey.symbol) : cacheKey.symbol == null;
    }

    @Override
    public int hashCode() {
      int result = symbol != null ? symbol.hashCode() : 0;
      result = 31 * result + (int)(date ^ (date >>> 32));
      return result;
    }

    @Override
    @NonNls
    public String toString() {
      return "CacheKey{" +
          "symbol='" + symbol + '\'' +
          ", date=" + date +
          '}';
    }
  }
}
