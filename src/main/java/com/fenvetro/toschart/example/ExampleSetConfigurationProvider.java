package com.fenvetro.toschart.example;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * The host's style sets, study sets and study defaults, in memory by name. Each is kept as a copy of what is saved
 * and handed out as a fresh copy, through the chart's own persistence, so later edits of a chart don't change it.
 * There are no public style sets.
 */
public class ExampleSetConfigurationProvider implements SetConfigurationProvider {
    private final Map<String, String> styleSets = new TreeMap<>();
    private final Map<String, String> studySets = new TreeMap<>();
    @Nullable
    private String studiesDefaults;

    @Override
    public synchronized String[] getStyleSettingList() {
        return styleSets.keySet().toArray(new String[0]);
    }

    @Override
    public List<String> getPublicStyleSetNames() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public synchronized StyleSet getStyleSet(String name) {
        return decode(styleSets.get(name));
    }

    @Nullable
    @Override
    public StyleSet getPublicStyleSet(String name) {
        return null;
    }

    /**
     * A null set deletes the name.
     */
    @Override
    public synchronized void setStyleSet(String name, @Nullable StyleSet set) {
        put(styleSets, name, set);
    }

    @Override
    public synchronized String getStyleSettingXMLString(String name) {
        return styleSets.getOrDefault(name, "");
    }

    @Override
    public synchronized String[] getStudySetList() {
        return studySets.keySet().toArray(new String[0]);
    }

    @Nullable
    @Override
    public synchronized StudySet getStudySet(String name) {
        return decode(studySets.get(name));
    }

    /**
     * A null set deletes the name.
     */
    @Override
    public synchronized void setStudySet(String name, @Nullable StudySet set) {
        put(studySets, name, set);
    }

    @Override
    public synchronized String getStudySetXMLString(String name) {
        return studySets.getOrDefault(name, "");
    }

    @Override
    public synchronized List<Indicator> getStudiesDefaults() {
        List<Indicator> studies = decode(studiesDefaults);
        return studies == null ? new ArrayList<>() : studies;
    }

    @Override
    public synchronized void setStudiesDefaults(List<Indicator> studies) {
        studiesDefaults = PersistenceFacade.encodeToString(new ArrayList<>(studies));
    }

    private static void put(Map<String, String> sets, String name, @Nullable Object set) {
        if (set == null) {
            sets.remove(name);
        } else {
            sets.put(name, PersistenceFacade.encodeToString(set));
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> T decode(@Nullable String encoded) {
        return encoded == null ? null : (T) PersistenceFacade.decodeFromString(encoded);
    }
}
