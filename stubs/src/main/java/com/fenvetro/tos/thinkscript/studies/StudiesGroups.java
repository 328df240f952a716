// Stand-in for the thinkScript engine's groups of predefined studies and strategies.
package com.fenvetro.tos.thinkscript.studies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The named groups of predefined studies that the study menus show, and the fixed groups that code asks about.
 * An instance holds the menu groups (name to study names) and can be changed (user and licensed studies).
 */
public class StudiesGroups {
    public static final String ALL_STUDIES_GROUP_NAME = "All studies";
    public static final String ALL_STRATEGIES_GROUP_NAME = "All strategies";
    public static final String STOCKS_N_COMMODITIES_GROUP_NAME = "Stocks & Commodities";

    public static final StudiesGroup UPPER_STUDIES = new StudiesGroup("Upper",
        "SimpleMovingAvg", "MovAvgExponential", "BollingerBands", "PriceChannel", "Comparison", "MonkeyBars",
        "MonkeyBarsExpanded", "VolumeProfile");
    public static final StudiesGroup LOWER_STUDIES = new StudiesGroup("Lower",
        "Volume", "RSI", "MACD", "Momentum", "RateOfChange", "ATR");
    public static final StudiesGroup TREND_STUDIES = new StudiesGroup("Trend",
        "SimpleMovingAvg", "MovAvgExponential", "MACD", "PriceChannel");
    public static final StudiesGroup MOMENTUM_STUDIES = new StudiesGroup("Momentum", "RSI", "Momentum", "RateOfChange");
    public static final StudiesGroup VOLATILITY_STUDIES = new StudiesGroup("Volatility", "ATR", "BollingerBands");
    public static final StudiesGroup CYCLE_STUDIES = new StudiesGroup("Cycle");
    public static final StudiesGroup SUPPORT_AND_RESISTANCE_STUDIES = new StudiesGroup("Support & Resistance", "PriceChannel");
    public static final StudiesGroup LOWER_POP_STUDIES = new StudiesGroup("Popular lower", "Volume", "RSI", "MACD");
    public static final StudiesGroup LICENSED_STUDIES = new StudiesGroup("Licensed");
    public static final StudiesGroup DAVID_ELLIOTTS_STUDIES = new StudiesGroup("David Elliott");
    public static final StudiesGroup JOHN_PERSONS_STUDIES = new StudiesGroup("John Person");
    public static final StudiesGroup SIMPLER_TRADING_GROUP = new StudiesGroup("Simpler Trading");
    public static final StudiesGroup SWAMI_STUDIES = new StudiesGroup("Swami");
    public static final StudiesGroup STOCKS_N_COMMODITIES_STUDIES = new StudiesGroup(STOCKS_N_COMMODITIES_GROUP_NAME);
    public static final StudiesGroup STOCKS_N_COMMODITIES_STRATEGIES = new StudiesGroup(STOCKS_N_COMMODITIES_GROUP_NAME);
    public static final StudiesGroup PREDEFINED_STRATEGIES = new StudiesGroup("Predefined strategies",
        "MovAvgCrossoverStrat");
    public static final StudiesGroup PROFILES = new StudiesGroup("Profiles", "MonkeyBars", "MonkeyBarsExpanded",
        "VolumeProfile");
    public static final StudiesGroup COMPARISON_STUDIES = new StudiesGroup("Comparison", "Comparison");
    /** Studies the menus never show. */
    public static final StudiesGroup HIDDEN_GROUP = new StudiesGroup("Hidden", "thinkBackPL", "MonkeyBarsExpanded");
    /** Studies that were removed from the platform. */
    public static final StudiesGroup REMOVED_GROUP = new StudiesGroup("Removed");
    /** Candlestick pattern groups. */
    public static final StudiesGroup[] CANDLESTICK_PATTERNS = {
        new StudiesGroup("Bullish", "Hammer"), new StudiesGroup("Bearish", "ShootingStar")
    };
    /** Groups not put into the study menus. */
    public static final StudiesGroup[] STUDIES_HIDDEN_GROUPS = {HIDDEN_GROUP, REMOVED_GROUP, COMPARISON_STUDIES};
    /** Studies that mark the chart (e.g. the thinkBack P/L). */
    public static final List<String> MARKING_STUDY_NAMES = Collections.unmodifiableList(List.of("thinkBackPL"));

    /** Takes studies that have a body. */
    public static final StudyFilter HAS_SOURCE = name -> ScriptUtils.findBodyByName(name, SamePackageWithStudies.class) != null;
    /** Takes studies that the menus do not show. */
    public static final StudyFilter SHOULD_BE_HIDDEN = name -> HIDDEN_GROUP.contains(name) || REMOVED_GROUP.contains(name);

    private static final StudiesGroup[] MENU_GROUPS = {
        UPPER_STUDIES, LOWER_STUDIES, TREND_STUDIES, MOMENTUM_STUDIES, VOLATILITY_STUDIES, SUPPORT_AND_RESISTANCE_STUDIES,
        PROFILES, HIDDEN_GROUP, REMOVED_GROUP, COMPARISON_STUDIES
    };

    private final Map<String, Set<String>> groups = new LinkedHashMap<>();

    private StudiesGroups() {
    }

    /** The menu groups of the predefined studies that the filter takes, with the group of all of them. */
    public static StudiesGroups createStudyGroup(StudyFilter filter) {
        StudiesGroups result = new StudiesGroups();
        Set<String> all = newSet();
        for (String name : ScriptUtils.listPreDefinedStudies()) {
            if (filter.accept(name) && !SHOULD_BE_HIDDEN.accept(name))
                all.add(name);
        }
        result.groups.put(ALL_STUDIES_GROUP_NAME, all);
        for (StudiesGroup group : MENU_GROUPS) {
            Set<String> set = newSet();
            for (String name : group.getStudies()) {
                if (filter.accept(name))
                    set.add(name);
            }
            result.groups.put(group.getName(), set);
        }
        return result;
    }

    /** As {@link #createStudyGroup}, without the hidden groups. */
    public static StudiesGroups createStudyGroupForInspector(StudyFilter filter) {
        StudiesGroups result = createStudyGroup(filter);
        for (StudiesGroup hidden : STUDIES_HIDDEN_GROUPS)
            result.groups.remove(hidden.getName());
        return result;
    }

    /** The names of all candlestick patterns, sorted. */
    public static List<String> getSortedCandlestickPatterns() {
        Set<String> names = newSet();
        for (StudiesGroup group : CANDLESTICK_PATTERNS)
            names.addAll(group.getStudies());
        return new ArrayList<>(names);
    }

    private static TreeSet<String> newSet() {
        return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    /** The studies of a group (sorted, ignoring case), or an empty set. */
    public synchronized SortedSet<String> getGroup(String name) {
        TreeSet<String> copy = newSet();
        Set<String> group = groups.get(name);
        if (group != null)
            copy.addAll(group);
        return Collections.unmodifiableSortedSet(copy);
    }

    public synchronized Collection<String> getGroupNames() {
        return new ArrayList<>(groups.keySet());
    }

    /** Adds the studies to a group, making the group if needed. */
    public synchronized void addStudies(String groupName, Set<String> studies) {
        groups.computeIfAbsent(groupName, k -> newSet()).addAll(studies);
    }

    /**
     * Adds the study to or removes it from a group.
     * @return whether the group changed
     */
    public synchronized boolean updateGroup(String groupName, String studyName, boolean add) {
        Set<String> group = groups.computeIfAbsent(groupName, k -> newSet());
        return add ? group.add(studyName) : group.remove(studyName);
    }
}
