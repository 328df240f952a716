/*
 * Memoizes Introspector.getBeanInfo per pair of bean class and stop class in one shared instance,
 * whose outer map is keyed weakly by bean class so an entry can be dropped once that class is
 * collected.
 */
package com.fenvetro.tos.thinkscript;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides cached functionality {@link Introspector#getBeanInfo(Class, Class)}
 */
public class BeanInfoCache {

  private static final BeanInfoCache CACHE = new BeanInfoCache();

  private final WeakHashMap<Class<?>, Map<Class<?>, BeanInfo>> data = new WeakHashMap<>();

  private BeanInfoCache() {}

  private synchronized BeanInfo get(Class<?> clazz, Class<?> stopClass) {
    Map<Class<?>, BeanInfo> map = data.get(clazz);
    return map != null ? map.get(stopClass) : null;
  }

  private synchronized BeanInfo put(Class<?> clazz, Class<?> stopClass, BeanInfo beanInfo) {
    Map<Class<?>, BeanInfo> map = data.get(clazz);
    if(map == null) {
      map = new HashMap<>();
      data.put(clazz, map);
    }
    return map.put(stopClass, beanInfo);
  }

  /**
   * Lookup and store each take the lock separately, so concurrent misses may both introspect and
   * the later put replaces the earlier result; an IntrospectionException is rethrown as
   * IllegalStateException.
   */
  public static BeanInfo getBeanInfo(Class clazz, Class stopClass) {
    BeanInfo beanInfo = CACHE.get(clazz, stopClass);
    if(beanInfo != null) {
      return beanInfo;
    }
    try {
      beanInfo = Introspector.getBeanInfo(clazz, stopClass);
    } catch(IntrospectionException e) {
      throw new IllegalStateException(e);
    }
    CACHE.put(clazz, stopClass, beanInfo);
    return beanInfo;
  }

  public static void flushFromCaches(Class clazz) {
    // Locks the same monitor as get and put, drops every stop-class entry for the class, then
    // clears the Introspector's own cache for it.
    synchronized(CACHE) {
      CACHE.data.remove(clazz);
    }
    Introspector.flushFromCaches(clazz);
  }
}
