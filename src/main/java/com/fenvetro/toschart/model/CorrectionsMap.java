package com.fenvetro.toschart.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** 
 * Object for storage and getting of map of temporary corrections
 */
public class CorrectionsMap {

    /**
     * Shared zero-length array passed to toArray.
     */
    private static final Correction[] EMPTY_CORRECTIONS = new Correction[0];

    private Map<String, Set<Correction>> changeCorrections = new HashMap<>();
    private Map<String, Set<Correction>> removeCorrections = new HashMap<>();
    private long lastModificationTime;

    /**
     * The single shared instance. None of its methods are synchronized.
     */
    private static final CorrectionsMap THE_INSTANCE = new CorrectionsMap();
    
	private CorrectionsMap() {
	}
	
	public static CorrectionsMap getInstance() {
		return THE_INSTANCE;
	}
    
    public long getLastModificationTime() {
		return lastModificationTime;
	}

	public void setLastModificationTime(long lastModificationTime) {
		this.lastModificationTime = lastModificationTime;
	}
    
    /** @return collection of corrections that change existing data */
    public Set<Correction> getChangeCorrections(String symbolName) {
        Set<Correction> set = changeCorrections.get(symbolName);
        // For an unknown symbol this is a new empty set that the map does not hold, so adding to
        // it changes nothing.
        return set != null ? set : new HashSet<>();
    }

    /** @return collection of corrections that remove existing data */
    public Set<Correction> getRemoveCorrections(String symbolName) {
        Set<Correction> set = removeCorrections.get(symbolName);
        return set != null ? set : new HashSet<>();
    }

    /**
     * Stores the correction in the remove or change map according to its flag. Any correction for
     * the same symbol in either map that collides with it is dropped first.
     */
    public void addCorrection(Correction cor) {
        String symbol = cor.getSymbol();

        Map<String, Set<Correction>> map = cor.isRemoveCorrection() ? removeCorrections : changeCorrections;
        Map<String, Set<Correction>> second_map = cor.isRemoveCorrection() ? changeCorrections : removeCorrections;

        // Clean current map first. Existing corrections that collide with the current one
        // are dropped, the others are kept, then the current one is added.
        if (map.containsKey(symbol)) {
            Set<Correction> set = map.get(symbol);
            if (set != null) {
                // Takes a snapshot before clearing, so the set can be rebuilt while skipping
                // colliding elements.
                final Correction[] elements = set.toArray(EMPTY_CORRECTIONS);
                set.clear();

                for (Correction element: elements) {
                    if (!cor.collidesWithCorrection(element))
                        set.add(element);
                }
                set.add(cor);
            }
        } else {
            // A TreeSet ordered by Correction.compareTo, which is by time.
            Set<Correction> set = new TreeSet<>();
            set.add(cor);
            map.put(symbol, set);
        }

        // Clean second map: drop corrections that collide with the current one, keep the others.
        // A new remove correction also takes the old values of the change correction it replaces.
        Set<Correction> second_set = second_map.get(symbol);
        if (second_set != null) {
            final Correction[] elements = second_set.toArray(EMPTY_CORRECTIONS);
            second_set.clear();
            for (Correction element: elements) {
                if (cor.collidesWithCorrection(element)) {
                    // Match old values only from change corrections (no remove 'old values')
                    if (second_map == changeCorrections) {
                        cor.replaceOldValues(element.getOldValues());
                    }
                } else {
                    second_set.add(element);
                }
            }
        }
    }

    /**
     * Removes the symbol's entry once its set becomes empty. On success, both the map and the
     * correction are stamped with the current time.
     */
    public boolean cancelCorrection(Correction cor) {
        String symbol = cor.getSymbol();
        Map<String, Set<Correction>> map = cor.isRemoveCorrection() ? removeCorrections : changeCorrections;
        Set<Correction> set = map.get(symbol);
        if (set == null)
            return false;
        boolean res = set.remove(cor);
        if (set.isEmpty())
            map.remove(symbol);
        if (res) {
            setLastModificationTime(System.currentTimeMillis());
            cor.setCreationTime(getLastModificationTime());
        }
        return res;
    }

    public Set<String> getChangeCorrectionsKeySet() {
        return changeCorrections.keySet();
    }

    public Set<String> getRemoveCorrectionsKeySet() {
        return removeCorrections.keySet();
    }
    
    /**
     * Installs new maps, so sets and key sets obtained earlier keep their old contents.
     * lastModificationTime is not changed.
     */
    public void clearCorrections(){
	    removeCorrections = new HashMap<>();
	    changeCorrections = new HashMap<>();
    }
}
