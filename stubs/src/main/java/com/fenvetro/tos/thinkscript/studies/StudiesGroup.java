// Stand-in for the thinkScript engine's named group of predefined studies.
package com.fenvetro.tos.thinkscript.studies;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A named set of study names, compared ignoring case.
 */
public class StudiesGroup {
    private final String name;
    private final Set<String> studies;

    public StudiesGroup(String name, String... studies) {
        this.name = name;
        Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        set.addAll(Arrays.asList(studies));
        this.studies = Collections.unmodifiableSet(set);
    }

    public String getName() {
        return name;
    }

    /** The study names, read only. */
    public Set<String> getStudies() {
        return studies;
    }

    public boolean contains(String studyName) {
        return studyName != null && studies.contains(studyName);
    }

    @Override
    public String toString() {
        return name;
    }
}
