package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Available color palettes.
 */
public enum DrawingColorPalette {
    @SerializedName("s") SIMPLE("simple", "s"),
    @SerializedName("r") RAINBOW("rainbow", "r");

    private final String fullName;
    private final String shortName;

    DrawingColorPalette(String fullName, String shortName) {
        this.fullName = fullName;
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Returns color palette found with specified matcher.
     *
     * @param matcher the matcher to compare
     * @return color palette that matched
     */
    private static Optional<DrawingColorPalette> findByMatch(Predicate<DrawingColorPalette> matcher) {
        // Returns the first match in declaration order; both names are unique per constant, so at
        // most one can match.
        for (DrawingColorPalette palette : DrawingColorPalette.values()) {
            if (matcher.test(palette)) {
                return Optional.of(palette);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns {@link DrawingColorPalette palette} by short name.
     *
     * @param shortName the short name of the palette
     * @return {@link DrawingColorPalette palette}
     */
    public static DrawingColorPalette byShortName(String shortName) {
        // Matching is case-sensitive; a null or unknown name finds nothing and throws
        // IllegalArgumentException.
        return findByMatch(p -> p.getShortName().equals(shortName))
            .orElseThrow(() -> new IllegalArgumentException("no constant for '" + shortName + "'"));
    }

    /**
     * Returns {@link DrawingColorPalette palette} by full name.
     *
     * @param fullName the full name of the palette
     * @return {@link DrawingColorPalette palette}
     */
    public static DrawingColorPalette byFullName(String fullName) {
        return findByMatch(p -> p.getFullName().equals(fullName))
            .orElseThrow(() -> new IllegalArgumentException("no constant for '" + fullName + "'"));
    }
}
