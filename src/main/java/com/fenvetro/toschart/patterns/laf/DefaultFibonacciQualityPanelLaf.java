/*
 * Builds three icon sequences of ten icons each, for time symmetry, price symmetry and clarity.
 * They are created in the constructor, but each loads its images only on its first getIcons call,
 * and the getters always return these same instances.
 */
package com.fenvetro.toschart.patterns.laf;

public class DefaultFibonacciQualityPanelLaf implements FibonacciQualityPanelLaf {

    private static final String DEFAULT_ICON_PATH = "icons/default/";
    private static final String INDEX_TEMPLATE = "_%d.png";
    private static final String FIB_PREFIX = "fib_";

    private final String iconPath;
    private final Class<?> baseClass;

    private final SensitivityIconsSequence timeSymmetry;
    private final SensitivityIconsSequence priceSymmetry;
    private final SensitivityIconsSequence clarity;

    public DefaultFibonacciQualityPanelLaf() {
        this(DEFAULT_ICON_PATH, DefaultFibonacciQualityPanelLaf.class);
    }

    /**
     * The fields are set first because createIconsSequence reads iconPath and baseClass.
     */
    public DefaultFibonacciQualityPanelLaf(String iconPath, Class<?> baseClass) {
        this.iconPath = iconPath;
        this.baseClass = baseClass;

        this.clarity = createIconsSequence("clarity");
        this.timeSymmetry = createIconsSequence("time_symmetry");
        this.priceSymmetry = createIconsSequence("price_symmetry");
    }

    @Override
    public SensitivityIconsSequence getTimeSymmetryIconsSequence() {
        return timeSymmetry;
    }

    @Override
    public SensitivityIconsSequence getPriceSymmetryIconsSequence() {
        return priceSymmetry;
    }

    @Override
    public SensitivityIconsSequence getFibClarityIconsSequence() {
        return clarity;
    }

    private SensitivityIconsSequence createIconsSequence(String iconName) {
        // With the default path, clarity yields the template icons/default/fib_clarity_%d.png,
        // which names the files fib_clarity_0.png through fib_clarity_9.png.
        return new SensitivityIconsSequence(iconPath + FIB_PREFIX + iconName + INDEX_TEMPLATE, baseClass, 10);
    }
}
