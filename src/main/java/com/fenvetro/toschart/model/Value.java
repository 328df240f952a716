/*
 * Holds a formatted number as its full text plus a main part and an optional trailing pip part.
 * withoutPips keeps the whole text as the main part with no pip. withPips splits after the given
 * number of fractional digits, and leaves the pip null when no split applies.
 */
package com.fenvetro.toschart.model;

import org.jetbrains.annotations.Nullable;

public final class Value {

    public static Value withoutPips(String fullValue) {
        return new Value(fullValue, fullValue, null);
    }

    public static Value withPips(String fullValue, int precision) {
        String[] splitValue = splitValue(fullValue, precision);
        return new Value(fullValue, splitValue[0], splitValue[1]);
    }

    private final String fullValue;
    private final String mainPart;
    @Nullable
    private final String fractionalPip;

    private Value(String fullValue, String mainPart, @Nullable String fractionalPip) {
        this.fullValue = fullValue;
        this.mainPart = mainPart;
        this.fractionalPip = fractionalPip;
    }

    public String getFullValue() {
        return fullValue;
    }

    public String getMainPart() {
        return mainPart;
    }

    @Nullable
    public String getFractionalPip() {
        return fractionalPip;
    }

    public boolean hasFractionalPip() {
        return fractionalPip != null;
    }

    /**
     * The split uses the last '.' in the text. For "1.23456" with precision 4: dotIndex is 1 and
     * offset is 7-1-1-4 = 1, so the split index is 6, giving "1.2345" and "6". With no dot, or
     * with no more than precision digits after it, the text is not split. Precision 0 splits at
     * the dot, so "12.5" gives "12" and ".5".
     */
    private static String[] splitValue(String value, int precision) {
        int dotIndex = value.lastIndexOf('.');
        int splitIndex;
        if (dotIndex < 0) {
            splitIndex = -1;
        } else if (precision == 0) {
            splitIndex = dotIndex;
        } else {
            int offset = value.length() - dotIndex - 1 - precision;
            splitIndex = offset > 0 ? value.length() - offset : -1;
        }

        if (splitIndex < 0) {
            return new String[]{value, null};
        } else {
            return new String[] {
                value.substring(0, splitIndex),
                value.substring(splitIndex)};
        }
    }
}
