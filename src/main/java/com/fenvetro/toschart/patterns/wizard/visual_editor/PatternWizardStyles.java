/*
 * Keeps every style added per object and resolves each object to its highest-ranked style.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

class PatternWizardStyles {
    /**
     * Keys match by equals and hashCode; each set is ordered by the style's compareTo, so a style
     * that compares equal to one already stored is dropped.
     */
    private final Map<Object, SortedSet<PatternWizardStyle<?, ?>>> delegate = new HashMap<>();

    <T, S extends PatternWizardStyle<T, S>> void addStyle(T styleable, S style) {
        delegate.computeIfAbsent(styleable, k -> new TreeSet<>())
                .add(style);
    }

    <T, S extends PatternWizardStyle<T, S>> S getStyle(T styleable, S defaultStyle) {
        if (!delegate.containsKey(styleable)) {
            return defaultStyle;
        }
        // last() is the greatest style by compareTo; the cast assumes every style stored for this
        // object has type S.
        SortedSet<PatternWizardStyle<?, ?>> patternWizardStyles = delegate.get(styleable);
        //noinspection unchecked
        return (S) patternWizardStyles.last();
    }
}
