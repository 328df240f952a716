/*
 * Works out how many bars of expansion each study needs and collects the results in a map that
 * callers see read-only. processStudy is called per study, and entries are only added or
 * overwritten, never removed. Monkey bars or profiles shown on expansion take priority and give
 * 100. Otherwise, only studies whose id is listed in STUDY_EXP_INPUT_MAP get the value of their
 * named input, capped at 1000.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
class StudyExpansionCalculator {
    // Expansion for studies with monkey bars or profiles on expansion
    private static final int DEFAULT_PROFILE_EXPANSION = 100;
    // Maximum expansion value for chart
    private static final int MAX_EXPANSION = 1000;
    // Names of the inputs holding the expansion of the studies
    private static final String PROBABILITY_OF_EXPIRING_EXP_INPUT = "period";
    private static final String ICHIMOKU_EXP_INPUT = "kijun_period";
    private static final Map<String, String> STUDY_EXP_INPUT_MAP = new HashMap<>();

    private final Map<ThinkscriptIndicatorModel, Integer> expansions = new HashMap<>();
    /**
     * This is a live view, so maps already handed out show later processStudy results.
     */
    private final Map<ThinkscriptIndicatorModel, Integer> unmodifiableExpansionsMap= Collections.unmodifiableMap(expansions);

    static {
        STUDY_EXP_INPUT_MAP.put("ProbabilityOfExpiringCone", PROBABILITY_OF_EXPIRING_EXP_INPUT);
        STUDY_EXP_INPUT_MAP.put("Ichimoku", ICHIMOKU_EXP_INPUT);
    }

    public void processStudy(ThinkscriptIndicatorModel model) {
        // Check if study is on expansion
        ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();
        List<MonkeyBarsStudyModel> monkeyBars = uiSettings.getMonkeyBars();
        for (MonkeyBarsStudyModel monkeyBar : monkeyBars) {
            if (monkeyBar.isOnExpansion()) {
                expansions.put(model, DEFAULT_PROFILE_EXPANSION);
                return;
            }
        }
        List<ProfileModel<SimpleChartProfileValue>> profiles = uiSettings.getProfiles();
        for (ProfileModel<SimpleChartProfileValue> profile : profiles) {
            if (profile.isOnExpansion()) {
                expansions.put(model, DEFAULT_PROFILE_EXPANSION);
                return;
            }
        }

        // Get expansion from thinkscript settings
        ThinkscriptCalculateSettings calculateSettings = model.getCalculateSettings();
        String input = STUDY_EXP_INPUT_MAP.get(calculateSettings.getId());
        // Unlisted studies add nothing and keep any entry stored earlier for the same model.
        if (input == null) {
            return;
        }
        // The input must be an Integer; unboxing it fails on null.
        int expansion  = (Integer) calculateSettings.getInputs().get(input);

        // Only the upper bound applies. For example, an Ichimoku kijun_period of 26 stores 26, and
        // 5000 stores 1000.
        expansions.put(model, Math.min(MAX_EXPANSION, expansion));
    }

    public Map<ThinkscriptIndicatorModel, Integer> getExpansionsMap() {
        return unmodifiableExpansionsMap;
    }
}
