/*
 * Keeps an ArrayList that also caches, per requested class, a read-only list of its elements of
 * that class or its subclasses. filterBySubtype builds such a list on first request and stores it
 * in subtypedLists, keyed by the class object. Each overridden mutator first changes the list and
 * then drops the cached entries that the change can affect, so the next request rebuilds them.
 * Bulk removals by predicate or retention clear the whole cache, and range removal and sublists
 * are refused.
 */
package com.fenvetro.toschart.utils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class FilterableList<B> extends ArrayList<B> {
    /**
     * Live read-only view over this list, so it reflects later changes without being rebuilt.
     */
    private final List<B> unmodifiableOriginal = Collections.unmodifiableList(this);
    /**
     * Cache from requested class to the filtered snapshot built for it; entries are removed
     * whenever an element of a matching type is added, removed or replaced.
     */
    private final Map<Class<? extends B>, List<B>> subtypedLists;

    public FilterableList() {
        this(3);
    }

    public FilterableList(int initialCapacity) {
        // The capacity sizes only the cache map; the list's own storage uses ArrayList's default.
        subtypedLists = new HashMap<>(initialCapacity);
    }

    public List<B> getReadOnly() {
        return unmodifiableOriginal;
    }

    @SuppressWarnings("unchecked")
    public <S extends B> List<S> filterBySubtype(Class<? extends S> clazz) {
        // The returned list is a snapshot: a caller who holds it across a mutation keeps the old
        // contents, while a new call after the mutation builds and caches a fresh list.
        List<S> fromCache = (List<S>)subtypedLists.get(clazz);
        if (fromCache == null) {
            List<B> list = filterByClass(clazz);
            subtypedLists.put(clazz, list);
            fromCache = (List<S>)list;
        }
        return fromCache;
    }

    @SuppressWarnings("unchecked")
    private List<B> filterByClass(Class<? extends B> clazz) {
        if (isEmpty()) {
            return Collections.emptyList();
        }

        List<B> target = new ArrayList<>(size());
        for (B b : this) {
            if (clazz.isAssignableFrom(b.getClass())) {
                target.add(b);
            }
        }
        // An empty result uses the shared empty list, so an empty cached entry costs no
        // allocation.
        return target.isEmpty() ? Collections.emptyList() :
            Collections.unmodifiableList(target);
    }

    @Override
    public boolean add(B b) {
        boolean r = super.add(b);
        onListChange(b);
        return r;
    }

    @Override
    public boolean addAll(Collection<? extends B> c) {
        boolean r = super.addAll(c);
        // Each element of the collection invalidates the entries whose key class matches that
        // element's type.
        onListChange(c.toArray());
        return r;
    }

    @Override
    public void add(int index, B element) {
        super.add(index, element);
        onListChange(element);
    }

    @Override
    public B remove(int index) {
        B b = super.remove(index);
        onListChange(b);
        return b;
    }

    @Override
    public B set(int index, B element) {
        B old = super.set(index, element);
        // Both the old and the new element are passed, since the replacement can change lists for
        // either type.
        onListChange(old, element);
        return old;
    }

    @Override
    public boolean remove(Object o) {
        boolean r = super.remove(o);
        onListChange(o);
        return r;
    }

    @Override
    public boolean addAll(int index, Collection<? extends B> c) {
        boolean r = super.addAll(index, c);
        onListChange(c.toArray());
        return r;
    }

    /**
     * Method is slow. Consider use another collection if it possible.
     */
    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = false;
        for (Object obj : c) {
            // Each element of c removes every occurrence, through remove(Object), which also
            // updates the cache.
            while (remove(obj)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Which elements were dropped is not known here, so any change clears the whole cache.
        boolean r = super.retainAll(c);
        if (r) {
            subtypedLists.clear();
        }
        return r;
    }

    @Override
    public boolean removeIf(Predicate<? super B> filter) {
        boolean r = super.removeIf(filter);
        if (r) {
            subtypedLists.clear();
        }
        return r;
    }

    @Override
    public void clear() {
        super.clear();
        subtypedLists.clear();
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException(
            "Removing range is unsupported for FilterableList");
    }

    @Override
    public List<B> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException(
            "Taking sublist is unsupported for FilterableList");
    }

    private void onListChange(Object... objects) {
        for (Object target : objects) {
            // The runtime class of each changed element decides the match: with cached entries for
            // a base type, a subtype and an unrelated type, changing an instance of the subtype
            // removes the first two and keeps the third.
            Class<?> clazz = target.getClass();

            Set<Map.Entry<Class<? extends B>, List<B>>> entries = subtypedLists.entrySet();
            for (Iterator<Map.Entry<Class<? extends B>, List<B>>> it = entries.iterator(); it.hasNext(); ) {
                Map.Entry<Class<? extends B>, List<B>> nextEntry = it.next();
                if (nextEntry.getKey().isAssignableFrom(clazz)) {
                    it.remove();
                }
            }
        }
    }
}
