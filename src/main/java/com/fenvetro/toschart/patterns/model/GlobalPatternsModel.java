/*
 * Keeps a default storable model for every classic and Fibonacci pattern name. Built-in defaults
 * are created once, in static initialization, by the two factory functions, with colors cycled
 * through the extended palette. Each instance also holds custom overrides per name. Lookups prefer
 * an override over the built-in model. Remembering or forgetting an override notifies subscribers
 * with DEFAULTS_CHANGED.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.SubscribableModel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Global patterns model stores custom default pattern settings.
 */
public class GlobalPatternsModel extends SubscribableModel<GlobalPatternsModel.Event> {
    /**
     * Both maps are unmodifiable and built once in the static block below, with one built-in model
     * for every enum constant of the name type.
     */
    public static final Map<ClassicPatternName, ClassicPatternStorableModel> DEFAULT_MODELS;
    public static final Map<FibonacciPatternName, FibonacciPatternStorableModel> FIBONACCI_DEFAULT_MODELS;

    // Factories of the built-in default models; must be initialized before the static block below
    public static BiFunction<ClassicPatternName, CustomColor, ClassicPatternStorableModel> getDefaultStorableModel =
            ClassicPatternStorableModel::new;
    /**
     * Reassigning either factory after class initialization does not rebuild the two default maps.
     */
    public static BiFunction<FibonacciPatternName, CustomColor, FibonacciPatternStorableModel> getDefaultFibStorableModel =
            FibonacciPatternStorableModel::new;

    static {
        // An EnumMap iterates in enum declaration order, which fixes the order in which colors are
        // assigned below.
        Map<ClassicPatternName, ClassicPatternStorableModel> mutableDefaults =
                new EnumMap<>(ClassicPatternName.class);
        DEFAULT_MODELS = Collections.unmodifiableMap(
                setUpDefaults(mutableDefaults, ClassicPatternName.values(), GlobalPatternsModel.getDefaultStorableModel)
        );
        Map<FibonacciPatternName, FibonacciPatternStorableModel> mutableFibDefaults =
                new EnumMap<>(FibonacciPatternName.class);
        FIBONACCI_DEFAULT_MODELS = Collections.unmodifiableMap(setUpDefaults(mutableFibDefaults, FibonacciPatternName.values(),
                GlobalPatternsModel.getDefaultFibStorableModel)
        );
    }

    /**
     * Fills the given map with one model per name and returns that same map. Colors cycle through
     * the palette: with 5 colors and 7 names, names 0 to 4 get colors 0 to 4, and names 5 and 6
     * get colors 0 and 1. The palette must not be empty, since the index is taken modulo its size.
     * The classic and Fibonacci calls each start at color 0.
     */
    private static <B extends BasePattern, P extends AnyPatternParameters<B>, N extends AnyPatternName,
                    Q extends BasePatternQueryModel<B, P, N>,  D extends BasePatternDisplayParameters,
                    T extends BasePatternStorableModel<B, P, N, Q, D, T>>
        Map<N, T> setUpDefaults(Map<N, T> mutableDefaults,
                                N[] nameArray,
                                BiFunction<N, CustomColor, T> getDefaultModel)
    {
        CustomColor[] extendedPalette = CustomColor.getExtendedPalette();
        int paletteSize = extendedPalette.length;
        int colorIndex = 0;
        for (N patternName: nameArray)
        {
            T defaultModel = getDefaultModel.apply(patternName, extendedPalette[(colorIndex++) % paletteSize]);
            mutableDefaults.put(patternName, defaultModel);
        }
        return mutableDefaults;
    }

    public enum Event {
        /**
         * Default models have changed.
         */
        DEFAULTS_CHANGED
    }

    // Instance fields

    private final Map<ClassicPatternName, ClassicPatternStorableModel> defaultModels =
            new EnumMap<>(ClassicPatternName.class);
    /**
     * Both maps start empty and hold only custom overrides; a name without an override falls back
     * to the static defaults.
     */
    private final Map<FibonacciPatternName, FibonacciPatternStorableModel> defaultFibModels =
            new EnumMap<>(FibonacciPatternName.class);

    // Default models handling

    /**
     * Provides default pattern configuration.
     * @param patternName Pattern name.
     * @return Custom default pattern model if remembered, built-in default otherwise.
     */
    public ClassicPatternStorableModel getDefaultModel(ClassicPatternName patternName) {
        // The built-in model is looked up on every call, even when an override exists.
        return defaultModels.getOrDefault(patternName, DEFAULT_MODELS.get(patternName));
    }

    public FibonacciPatternStorableModel getFibDefaultModel(FibonacciPatternName patternName) {
        return defaultFibModels.getOrDefault(patternName, FIBONACCI_DEFAULT_MODELS.get(patternName));
    }

    /**
     * Save pattern model as custom default for next patterns of this type, or rewrite
     * previously saved default for patterns of this type.
     * @param model Pattern model.
     */
    public void rememberDefault(ClassicPatternStorableModel model)
    {
        rememberDefaultInternal(model, defaultModels);
    }

    public void rememberFibDefault(FibonacciPatternStorableModel model)
    {
        rememberDefaultInternal(model, defaultFibModels);
    }

    private <B extends BasePattern, P extends AnyPatternParameters<B>, N extends AnyPatternName,
            Q extends BasePatternQueryModel<B, P, N>,  D extends BasePatternDisplayParameters,
            T extends BasePatternStorableModel<B, P, N, Q, D, T>>
    void rememberDefaultInternal(T model, Map<N, T> defaultModels)
    {
        // The map is keyed by the model's own name, so this replaces any earlier override for that
        // name. The event fires even if the same model was already stored.
        defaultModels.put(model.getName(), model);
        fireEvent(Event.DEFAULTS_CHANGED);
    }

    /**
     * Delete custom default pattern model for pattern of this type.
     * @param name Pattern name.
     * @return Forgotten model if exists, null otherwise.
     */
    public ClassicPatternStorableModel forgetDefault(ClassicPatternName name)
    {
        return forgetDefaultsInternal(name, defaultModels);
    }

    public FibonacciPatternStorableModel forgetFibDefault(FibonacciPatternName name)
    {
        return forgetDefaultsInternal(name, defaultFibModels);
    }

    private <B extends BasePattern, P extends AnyPatternParameters<B>, N extends AnyPatternName,
                Q extends BasePatternQueryModel<B, P, N>,  D extends BasePatternDisplayParameters,
                T extends BasePatternStorableModel<B, P, N, Q, D, T>>
            T forgetDefaultsInternal(N name, Map<N, T> defaultModels)
    {
        // DEFAULTS_CHANGED fires even when no override existed; in that case null is returned.
        T result = defaultModels.remove(name);
        fireEvent(Event.DEFAULTS_CHANGED);
        return result;
    }
}
