/*
 * Reads thermo chart settings from the text of a script, where each directive has the form
 * "#thermo name: value". Matching ignores case and needs exactly one space after the prefix. parse
 * runs one precompiled pattern per property over the whole script and keeps the first match of
 * each. It turns numbers and RGB triples into Integer and Color values, leaving any value that
 * fails to convert as null instead of failing. The result is null when no property was found, so
 * callers can tell a script with no directives from one with some.
 */
package com.fenvetro.toschart.swami;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

@NonNls
public final class SwamiCustomSettings {
    /**
     * Every pattern starts with this prefix and then one literal space, so "#thermo  input" with
     * two spaces, or with a tab, does not match.
     */
    private static final String PREFIX = "#thermo";
    private static final Pattern INPUT_PATTERN = createStringPropertyPattern("input");
    private static final Pattern PLOT_PATTERN = createStringPropertyPattern("plot");

    private static final Pattern MIN_VALUE_PATTERN = createNumberPropertyPattern("minValue");
    private static final Pattern MAX_VALUE_PATTERN = createNumberPropertyPattern("maxValue");
    private static final Pattern MIN_RGB_PATTERN = createRGBPattern("minColor");
    private static final Pattern MAX_RGB_PATTERN = createRGBPattern("maxColor");

    /**
     * Group 1 takes word characters and hyphens after the colon, so "#thermo plot: my-plot" gives
     * "my-plot". Capture stops at the first other character, such as a space or a dot.
     */
    public static Pattern createStringPropertyPattern(String propertyName) {
        StringBuilder patternStr = new StringBuilder();
        patternStr.append(PREFIX);
        patternStr.append(' ');
        patternStr.append(propertyName);
        patternStr.append("\\s*:\\s*([\\w-]+)\\s*");

        return Pattern.compile(patternStr.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Group 1 accepts any run of digits and hyphens, so "-15" matches and so does "1-2"; parse
     * rejects the latter when it converts it.
     */
    public static Pattern createNumberPropertyPattern(String propertyName) {
        StringBuilder patternStr = new StringBuilder();
        patternStr.append(PREFIX);
        patternStr.append(' ');
        patternStr.append(propertyName);
        patternStr.append("\\s*:\\s*([\\d-]+)\\s*");

        return Pattern.compile(patternStr.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Captures three comma-separated numbers of one to three digits, with optional spaces, so
     * "#thermo minColor: 0, 128,255" gives 0, 128 and 255. Values above 255 still match here.
     */
    public static Pattern createRGBPattern(String propertyName) {
        StringBuilder patternStr = new StringBuilder();
        patternStr.append(PREFIX);
        patternStr.append(' ');
        patternStr.append(propertyName);
        patternStr.append("\\s*:\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*");

        return Pattern.compile(patternStr.toString(), Pattern.CASE_INSENSITIVE);
    }

    private final String inputName;
    private final String plotName;
    private final Integer minValue;
    private final Integer maxValue;
    private final Color minColor;
    private final Color maxColor;

    /**
     * Each property is searched separately with find, so directives may appear anywhere and in any
     * order, and only the first occurrence of each counts.
     */
    public static SwamiCustomSettings parse(String script) {
        String inputName = null;
        Integer minValue = null;
        Integer maxValue = null;
        String plotName = null;
        Color minColor = null;
        Color maxColor = null;

        Matcher matcher = INPUT_PATTERN.matcher(script);
        if (matcher.find()) {
            inputName = matcher.group(1);
        }

        matcher = MIN_VALUE_PATTERN.matcher(script);
        if (matcher.find()) {
            // A match such as "1-2", or a number outside int range, throws here; the exception is
            // swallowed and minValue stays null.
            try {
                minValue = Integer.valueOf(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }

        matcher = MAX_VALUE_PATTERN.matcher(script);
        if (matcher.find()) {
            try {
                maxValue = Integer.valueOf(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }

        matcher = PLOT_PATTERN.matcher(script);
        if (matcher.find()) {
            plotName = matcher.group(1);
        }

        matcher = MIN_RGB_PATTERN.matcher(script);
        if (matcher.find()) {
            // Catching Exception also covers the IllegalArgumentException that Color throws for a
            // component above 255, so "300, 0, 0" leaves minColor null.
            try {
                int r = Integer.parseInt(matcher.group(1));
                int g = Integer.parseInt(matcher.group(2));
                int b = Integer.parseInt(matcher.group(3));
                minColor = new Color(r, g, b);
            } catch (Exception ignored) {
            }
        }

        matcher = MAX_RGB_PATTERN.matcher(script);
        if (matcher.find()) {
            try {
                int r = Integer.parseInt(matcher.group(1));
                int g = Integer.parseInt(matcher.group(2));
                int b = Integer.parseInt(matcher.group(3));
                maxColor = new Color(r, g, b);
            } catch (Exception ignored) {
            }
        }

        // An object is built as soon as any one property parsed, so getters on the result may
        // still return null for the others.
        if (inputName == null && plotName == null &&
            minValue == null && maxValue == null &&
            minColor == null && maxColor == null) {
            return null;
        }

        return new SwamiCustomSettings(inputName, plotName, minValue, maxValue, minColor, maxColor);
    }

    private SwamiCustomSettings(String inputName, String plotName,
                                Integer minValue, Integer maxValue,
                                Color minColor, Color maxColor) {
        this.inputName = inputName;
        this.plotName = plotName;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minColor = minColor;
        this.maxColor = maxColor;
    }

    public String getInputName() {
        return inputName;
    }

    public String getPlotName() {
        return plotName;
    }

    public Color getMinColor() {
        return minColor;
    }

    public Color getMaxColor() {
        return maxColor;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }
}
