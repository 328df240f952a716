/*
 * Builds five icon sequences of six icons each, for volume increase, clarity, uniformity, breakout
 * strength and initial trend, with file names prefixed classic_. The sequences are made once in
 * the constructor and load their images only on their first getIcons call; each getter returns its
 * stored instance.
 */
package com.fenvetro.toschart.patterns.laf;

public class DefaultSensitivityPanelLaf implements SensitivityPanelLaf {

    private static final String DEFAULT_ICON_PATH = "icons/default/";
    private static final String INDEX_TEMPLATE = "_%d.png";
    private static final String CLASSIC_PREFIX = "classic_";

    private final String iconPath;
    private final Class<?> baseClass;

    private final SensitivityIconsSequence volumeIncrease;
    private final SensitivityIconsSequence clarity;
    private final SensitivityIconsSequence uniformity;
    private final SensitivityIconsSequence breakoutStrength;
    private final SensitivityIconsSequence initialTrend;

    public DefaultSensitivityPanelLaf() {
        this(DEFAULT_ICON_PATH, DefaultSensitivityPanelLaf.class);
    }

    /**
     * iconPath and baseClass are assigned before any createIconsSequence call because that method
     * reads them. Passing a different path or base class changes the names and the base class
     * handed on for all five sequences.
     */
    public DefaultSensitivityPanelLaf(String iconPath, Class<?> baseClass) {
        this.iconPath = iconPath;
        this.baseClass = baseClass;

        this.volumeIncrease = createIconsSequence("volume_increase");
        this.clarity = createIconsSequence("clarity");
        this.uniformity = createIconsSequence("uniformity");
        this.breakoutStrength = createIconsSequence("breakout_strength");
        this.initialTrend = createIconsSequence("initial_trend");
    }

    @Override
    public SensitivityIconsSequence getVolumeIncreaseIconsSequence() {
        return volumeIncrease;
    }

    @Override
    public SensitivityIconsSequence getClarityIconsSequence() {
        return clarity;
    }

    @Override
    public SensitivityIconsSequence getUniformityIconsSequence() {
        return uniformity;
    }

    @Override
    public SensitivityIconsSequence getBreakoutStrengthIconsSequence() {
        return breakoutStrength;
    }

    @Override
    public SensitivityIconsSequence getInitialTrendIconsSequence() {
        return initialTrend;
    }

    private SensitivityIconsSequence createIconsSequence(String iconName) {
        // For example, with the default path breakout_strength gives
        // icons/default/classic_breakout_strength_%d.png, so indices 0 to 5 name
        // classic_breakout_strength_0.png through classic_breakout_strength_5.png.
        return new SensitivityIconsSequence(iconPath + CLASSIC_PREFIX + iconName + INDEX_TEMPLATE, baseClass, 6);
    }
}
