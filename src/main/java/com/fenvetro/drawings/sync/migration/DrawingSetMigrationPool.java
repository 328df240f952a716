package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The pool is used to avoid duplicated drawing set storing during migration.<br>
 * Sets are checked for duplicates only if {@code DUPLICATES_DETECTION_DISABLED} flag isn't specified, i.e. equals false.<br>
 * For set duplicate detection if two sets have the same symbol and drawings number and all drawings are the same
 * then these sets are considered to be duplicates.
 */
public class DrawingSetMigrationPool {
    /**
     * When the system property is true, every call returns a new set and nothing is stored in
     * existingSets. The unique-count methods then return 0.
     */
    private static final boolean DUPLICATES_DETECTION_DISABLED = Boolean.getBoolean(
            "chart.migration.duplicate_sets_detection");

    /**
     * Maps a "symbol:count" key to the sets seen with that key. Content is compared only within
     * one bucket.
     */
    private final Map<String, List<DrawingSet>> existingSets = new HashMap<>();
    private final Set<String> markedSets = new HashSet<>();

    private long processedSetsNum;
    private long totalDrawingsNum;

    public DrawingSet getOrCreateSet(String symbol, DrawingSetInfo setInfo,
                                     Map<IndicatorId, Set<DrawingModel>> drawings) {
        // The counters are updated before duplicate detection, so they include duplicates. Compare
        // them with the unique counts.
        int drawingsCount = getDrawingsCount(drawings);
        totalDrawingsNum += drawingsCount;
        processedSetsNum++;

        if (DUPLICATES_DETECTION_DISABLED) {
            return new DrawingSet(symbol, setInfo, drawings);
        }
        String key = buildKey(symbol, drawingsCount);
        List<DrawingSet> similarSets = existingSets.computeIfAbsent(key, s -> new ArrayList<>());
        for (DrawingSet similarSet : similarSets) {
            // The first stored set with the same content is returned, along with its own
            // DrawingSetInfo and guid.
            if (similarSet.isSameContent(drawings)) {
                return similarSet;
            }
        }
        DrawingSet newDrawingSet = new DrawingSet(symbol, setInfo, drawings);
        similarSets.add(newDrawingSet);
        return newDrawingSet;
    }

    /**
     * Marks the set that it is selected to be stored.
     *
     * @return <code>false</code> if the set has been already marked and <code>true</code> otherwise
     */
    public boolean markSet(DrawingSet set) {
        // Keyed by guid, so a pooled set reused by several storages is marked only once.
        return markedSets.add(set.getDrawingSetInfo().getGuid());
    }

    public long getProcessedSetsNum() {
        return processedSetsNum;
    }

    public long getTotalDrawingsNum() {
        return totalDrawingsNum;
    }

    public long getUniqueDrawingsNum() {
        return uniqueDrawingSets()
                .map(DrawingSet::getDrawings)
                .flatMap(map -> map.values().stream())
                .mapToLong(Set::size)
                .sum();
    }

    public long getUniqueDrawingSetsNum() {
        return uniqueDrawingSets().count();
    }

    /**
     * processedSetsNum and totalDrawingsNum are not reset.
     */
    public void clear() {
        existingSets.clear();
        markedSets.clear();
    }

    private Stream<DrawingSet> uniqueDrawingSets() {
        return existingSets.values().stream().flatMap(Collection::stream);
    }

    private static String buildKey(String symbol, int drawingsCount) {
        // For example, symbol "XYZ" with 12 drawings gives "XYZ:12".
        return symbol + ":" + drawingsCount;
    }

    private static int getDrawingsCount(Map<IndicatorId, Set<DrawingModel>> drawings) {
        return drawings.values().stream().mapToInt(Set::size).sum();
    }

}
