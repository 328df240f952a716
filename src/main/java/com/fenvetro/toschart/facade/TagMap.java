package com.fenvetro.toschart.facade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Simple data structure that maps Tag instances to a set of Elements and allows check the reverse dependency.
 * Supports adding, removal of tag and/or element to/from instance, clearing the instance and searching.
 */
public class TagMap<E, T> {
    /**
     * Each tag maps to the set of its elements. An element tagged twice appears in two sets, and
     * the reverse lookups scan all of them.
     */
    private final Map<T, Set<E>> map = new HashMap<T, Set<E>>();

    /**
     * Adds an element to the multimap and assign to new/existing list of tags all of which are not null.
     * @param element element to add
     * @param tags array of tags to assign to the element
     */
    public void add(@NotNull E element, @NotNull T... tags) {
        if (element == null) throw new IllegalArgumentException("Element can't be null");
        if (tags == null) throw new IllegalArgumentException("Tag array can't be null");
        // Tags are checked one at a time, so a null tag throws only when reached and the tags
        // before it stay added. A repeated tag or element is stored once, because the sets are
        // HashSets.
        for (T tag : tags) {
            if (tag == null) throw new IllegalArgumentException("Tag can't be null");
            Set<E> elements = map.get(tag);
            if (elements == null) {
                elements = new HashSet<E>();
                map.put(tag, elements);
            }
            elements.add(element);
        }
    }

    /**
     * Returns collection of all elements that has such tag or empty collection of none.
     * @param tag queried tag
     * @return collection of all elements that has such tag or empty collection of none.
     */
    @NotNull
    public Set<E> getElementsByTag(T tag) {
        if (!map.containsKey(tag)) {
            return Collections.emptySet();
        }
        // Returns the stored set itself, not a copy, so changes made through it change this map.
        return map.get(tag);
    }

    /**
     * Return all tags that are assigned to this object.
     * @param element reference to the element which tags we are searching for
     * @return all tags that are assigned to this object
     */
    @NotNull
    public Set<T> getElementTags(E element) {
        // Builds a new set on each call by scanning every tag, so the cost grows with the number
        // of tags.
        if (element == null) return Collections.emptySet();
        Set<T> result = new HashSet<T>();
        for (Map.Entry<T, Set<E>> entry : map.entrySet()) {
            if (entry.getValue().contains(element)) result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Remove element from all Tags lists.
     * @param element element to remove
     * @return true - if something was removed, false - otherwise
     */
    public boolean removeElement(E element) {
        if (element == null) return false;
        boolean result = false;
        Iterator<Map.Entry<T, Set<E>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, Set<E>> entry = iterator.next();
            Set<E> elements = entry.getValue();
            result |= elements.remove(element);
            // Drops a tag once its set is empty, so the tag no longer appears in tagSet() or
            // containsTag().
            if (elements.isEmpty()) iterator.remove();
        }
        return result;
    }

    /**
     * Remove specific tag from element.
     * @param element from which element we should will go
     * @param tag which we should remove from element
     * @return true if element has this tag
     */
    public boolean removeTagFromElement(E element, T tag) {
        if (element == null || tag == null) return false;
        if (!map.containsKey(tag)) return false;
        Set<E> elements = map.get(tag);
        boolean result = elements.remove(element);
        if (elements.isEmpty()) map.remove(tag);
        return result;
    }

    /**
     * Remove elements by tag.
     * @param tag which elements we remove
     */
    public void removeAllByTag(T tag) {
        if (tag == null) return;
        if (!map.containsKey(tag)) return;
        // Copies the elements first, because removeElement changes this set and may drop the tag
        // while the loop runs. Each element also loses all of its other tags.
        Collection<E> elements = new ArrayList<E>(map.get(tag));
        for (E element : elements)
            removeElement(element);
    }

    /**
     * Check if element has this tag assigned.
     * @return true if element has this tag assigned; false - if not
     */
    public boolean isElementTagged(E element, T tag) {
        if (element == null || tag == null) return false;
        if (!map.containsKey(tag)) return false;
        return map.get(tag).contains(element);
    }

    /**
     * Return true if the tag is present in the map.
     * @return true if the tag is present in the map
     */
    public boolean containsTag(T tag) {
        if (tag == null) return false;
        return map.containsKey(tag);
    }

    /**
     * Return true if element is somewhere in Multimap
     * @param element element to search
     * @return true if element is somewhere in Multimap
     */
    public boolean containsElement(E element) {
        if (element == null) return false;
        for (Set<E> elements : map.values())
            if (elements.contains(element)) return true;
        return false;
    }

    /**
     * Just clear map
     */
    public void clear() {
        map.clear();
    }

    public Set<E> elements() {
        if (isEmpty()) return Collections.emptySet();
        HashSet<E> result = new HashSet<E>();
        for (Set<E> elements : map.values())
            result.addAll(elements);
        return result;
    }

    public Set<T> tagSet() {
        // A read-only view that stays live: it shows later adds and removals.
        return Collections.unmodifiableSet(map.keySet());
    }

    public int size() {
        // Counts each element once per tag. For example, one element with two tags gives 2.
        int result = 0;
        for (Map.Entry<T, Set<E>> entry : map.entrySet())
            result += entry.getValue().size();
        return result;
    }

    public boolean isEmpty() {
        // True only when no tag is stored.
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof TagMap)) return false;

        return map.equals(((TagMap)obj).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
