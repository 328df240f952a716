// Stand-in for the value labels of a running script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ValueLabel;
import com.fenvetro.util.tree.IntEntry;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The value labels a script placed, by bar (<code>SystemAddValueLabel</code>).
 */
public class ValueLabelsConfiguration {
    private final IntTreeMap<List<ValueLabel>> labels = new IntTreeMap<>();

    /** Adds a label at the bar. */
    public synchronized void addLabel(int bar, ValueLabel label) {
        labels.computeIfAbsent(bar, b -> new ArrayList<>()).add(label);
    }

    /** Drops the labels from the bar on. */
    public synchronized void reset(int from) {
        labels.tailMap(from).clear();
    }

    /** The labels by bar, in bar order. */
    public synchronized Set<IntEntry<List<ValueLabel>>> getAllLabels() {
        return labels.intEntrySet();
    }
}
