/*
 * Serializes the chart's storable components into one JSON string and restores them from it. Three
 * component sets are kept, one per config type (regular configuration, style, shared). getState
 * walks a set's four chart modes and then its common storables, and stores each component's state
 * under one section per mode, plus a state_props section that names the type. applyState decodes
 * such a string, picks the set named in state_props and hands each section's entries to the
 * components with matching ids. The style state captured at construction is what resetChartStyle
 * reapplies.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Collects and applies the encoded states of the regular chart's storable components
 */
@NonNls
public class RegularChartStorableController  {
    /**
     * These section keys and the state_props and state_type names form the stored JSON layout.
     * Renaming any of them means applyState no longer finds those sections in strings saved
     * earlier.
     */
    private static final String REGULAR_ID = "regular";

    private static final String SEASONALITY_ID = "seasonality";

    private static final String MONKEY_BARS_ID = "monkey_bars";

    private static final String MONKEY_BARS_EXP_ID = "monkey_bars_exp";

    private static final String COMMON_ID = "common";

    private static final String STATE_PROPERTIES = "state_props";

    private static final String STATE_TYPE = "state_type";

    private static final Gson GSON = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .create();

    private final Map<ConfigType, StorableComponents> storableComponents = new EnumMap<>(ConfigType.class);

    private final String initialStyleState;

    public RegularChartStorableController(StorableComponents configurationComponents,
                                          StorableComponents styleComponents,
                                          StorableComponents sharedComponents) {
        storableComponents.put(ConfigType.REGULAR, configurationComponents);
        storableComponents.put(ConfigType.SHARED, sharedComponents);
        // All three entries must be in the map before the style state is captured below, because
        // getChartStyleState reads the STYLE entry.
        storableComponents.put(ConfigType.STYLE, styleComponents);
        // remembered so that resetChartStyle() can restore it
        initialStyleState = getChartStyleState();
    }

    private static void applyModeState(Map<String, String> stateMap, ChartMixins<?, ?, ?> chartMode) {
        applyStates(stateMap, chartMode.getStorableComponents());
    }

    /**
     * Each matching entry is removed once applied, so if two components in the stream share an id,
     * only the first gets the state. Ids with no matching component stay in the map and are
     * ignored. A null section, as for a key missing from the decoded JSON, applies nothing.
     */
    private static void applyStates(Map<String, String> stateMap, Stream<Storable> storableComponents) {
        if (stateMap == null) {
            return;
        }
        storableComponents.forEach((component) -> {
            if (stateMap.containsKey(component.getId())) {
                String state = stateMap.remove(component.getId());
                component.applyState(state);
            }
        });
    }

    private static Map<String, String> collectModeStates(Collection<Storable> processedStorableComponents, ChartMixins<?, ?, ?> chartMode) {
        List<Storable> storableComponents = chartMode.getStorableComponents().collect(Collectors.toList());
        return collectStorableStates(processedStorableComponents, storableComponents);
    }

    /**
     * Drops components already recorded under an earlier section, so a component reachable from
     * several modes is stored only once. The list passed in is changed by removeAll, so it must be
     * a mutable copy. Collectors.toMap throws IllegalStateException when two remaining components
     * share an id; it is rewrapped here with a chart-specific message.
     */
    private static Map<String, String> collectStorableStates(Collection<Storable> processedStorableComponents, Collection<Storable> storableComponents) {
        try {
            storableComponents.removeAll(processedStorableComponents);
            Map<String, String> modeStates = storableComponents.stream()
                    .collect(Collectors.toMap(Storable::getId, Storable::getState));
            processedStorableComponents.addAll(storableComponents);
            return modeStates;
        } catch (IllegalStateException exc) {
            throw new IllegalStateException("Error occurred during chart state assembling", exc);
        }
    }

    /**
     * A state without state_props, or without state_type inside it, is treated as REGULAR. A name
     * that matches no ConfigType makes valueOf throw IllegalArgumentException.
     */
    private static ConfigType getConfigType(Map<String, Map<String, String>> stateMap) {
        Map<String, String> configProperties = stateMap.getOrDefault(STATE_PROPERTIES, Collections.emptyMap());
        String configTypeName = configProperties.getOrDefault(STATE_TYPE, ConfigType.REGULAR.name());
        return ConfigType.valueOf(configTypeName);
    }

    public String getChartConfigurationState() {
        return getState(ConfigType.REGULAR);
    }

    public String getChartStyleState() {
        return getState(ConfigType.STYLE);
    }

    public String getSharedState() {
        return getState(ConfigType.SHARED);
    }

    private String getState(ConfigType configType) {
        Map<String, Map<String, String>> state = new HashMap<>();
        Map<String, String> configProperties = new HashMap<>();
        configProperties.put(STATE_TYPE, configType.name());
        state.put(STATE_PROPERTIES, configProperties);
        StorableComponents components = storableComponents.get(configType);
        // Shared by the five collection calls below, so their order (regular, seasonality, monkey
        // bars, expanded, common) decides which section owns a component exposed by several modes.
        Collection<Storable> processed = new ArrayList<>();
        ChartModesMixins<?, ?> chartMixins = components.getChartMixins();
        state.put(REGULAR_ID, collectModeStates(processed, chartMixins.getRegularMixins()));
        state.put(SEASONALITY_ID, collectModeStates(processed, chartMixins.getSeasonalityMixins()));
        state.put(MONKEY_BARS_ID, collectModeStates(processed, chartMixins.getMonkeyBarsMixins()));
        state.put(MONKEY_BARS_EXP_ID, collectModeStates(processed, chartMixins.getMonkeyBarsExpandedMixins()));
        // The common storables are copied because getCommonStorables returns a fixed-size
        // Arrays.asList list. On that list, removeAll throws UnsupportedOperationException when
        // there is anything to remove.
        state.put(COMMON_ID, collectStorableStates(processed, new ArrayList<>(components.getCommonStorables())));
        return GSON.toJson(state);
    }

    public void applyState(String encodedState) {
        Map<String, Map<String, String>> stateMap = decodeChartState(encodedState);
        // The type stored in the string, not the caller, picks the target set, so a style string
        // reaches only the style components. A null string decodes to an empty map, counts as
        // REGULAR and applies nothing.
        ConfigType configType = getConfigType(stateMap);
        StorableComponents components = storableComponents.get(configType);
        applyToComponents(components, stateMap);
    }

    private static void applyToComponents(StorableComponents components, Map<String, Map<String, String>> stateMap) {
        ChartModesMixins<?, ?> chartMixins = components.getChartMixins();
        applyModeState(stateMap.get(REGULAR_ID), chartMixins.getRegularMixins());
        applyModeState(stateMap.get(SEASONALITY_ID), chartMixins.getSeasonalityMixins());
        applyModeState(stateMap.get(MONKEY_BARS_ID), chartMixins.getMonkeyBarsMixins());
        applyModeState(stateMap.get(MONKEY_BARS_EXP_ID), chartMixins.getMonkeyBarsExpandedMixins());
        applyStates(stateMap.get(COMMON_ID), components.getCommonStorables().stream());
    }

    /**
     * Reapplies the style JSON captured in the constructor; its state_type of STYLE routes it back
     * to the style components.
     */
    public void resetChartStyle() {
        applyState(initialStyleState);
    }

    private static Map<String, Map<String, String>> decodeChartState(String encodedChartState) {
        if (encodedChartState == null) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
        return GSON.fromJson(encodedChartState, type);
    }

    private static String encodeChartState(Map<String, Map<String, String>> chartState) {
        // An empty map encodes to null, the reverse of decodeChartState, which turns null into an
        // empty map.
        if (chartState.isEmpty()) {
            return null;
        }
        Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
        return GSON.toJson(chartState, type);
    }

    /**
     * Does a shallow updating of the passed {@code encodedState} with actual components states.
     *
     * @param encodedState     which needs to be updated
     * @param commonComponents state of which will apply to the passed {@code encodedState}
     * @return updated encoded state
     */
    @Deprecated
    public static String buildEncodedState(@Nullable String encodedState, Collection<Storable> commonComponents) {
        // Only the common section changes: the outer map and the common map are copied, then each
        // component's state overwrites or adds its id. For example, common {a:1, b:2} with a
        // component b whose state is 3 becomes {a:1, b:3}. A null input with no components yields
        // null.
        Map<String, Map<String, String>> originalState = decodeChartState(encodedState);
        Map<String, Map<String, String>> newState = new HashMap<>(originalState);
        Map<String, String> storableStates = commonComponents.stream().collect(
                Collectors.toMap(Storable::getId, Storable::getState));
        newState.computeIfPresent(COMMON_ID, (key, components) -> new HashMap<>(components));
        newState.computeIfAbsent(COMMON_ID, key -> new HashMap<>()).putAll(storableStates);
        return encodeChartState(newState);
    }

    /**
     * Performs migration from a regular state to shared
     */
    @Deprecated
    public static void migrateToShared(ChartModel chartModel) {
        // Only state_type is rewritten to SHARED; the mode sections are kept as they are, and a
        // state already marked SHARED is left untouched. A null encoded state becomes JSON holding
        // only state_props with state_type SHARED.
        Map<String, Map<String, String>> originalState = decodeChartState(chartModel.getEncodedMixinsState());
        ConfigType configType = getConfigType(originalState);
        if (configType == ConfigType.SHARED) {
            return;
        }
        Map<String, Map<String, String>> state = new HashMap<>(originalState);
        Map<String, String> configProperties = state.getOrDefault(STATE_PROPERTIES, Collections.emptyMap());
        Map<String, String> newConfigProperties = new HashMap<>(configProperties);
        newConfigProperties.put(STATE_TYPE, ConfigType.SHARED.name());
        state.put(STATE_PROPERTIES, newConfigProperties);
        chartModel.setEncodedMixinsState(encodeChartState(state));
    }

    /**
     * Describes state type for components of {@link StorableComponents}
     */
    private enum ConfigType {
        /**
         * These names are written into state_type and read back with valueOf, so renaming one
         * breaks stored states that use it.
         */
        REGULAR,
        SHARED,
        STYLE
    }

    public static class StorableComponents {
        private final ChartModesMixins<?, ?> chartMixins;

        private final Collection<Storable> commonStorables;

        public StorableComponents(ChartModesMixins<?, ?> chartMixins, Storable... commonStorables) {
            this.chartMixins = chartMixins;
            this.commonStorables = Arrays.asList(commonStorables);
        }

        public ChartModesMixins<?, ?> getChartMixins() {
            return chartMixins;
        }

        public Collection<Storable> getCommonStorables() {
            return commonStorables;
        }
    }
}
