// Stand-in for the thinkScript engine's fundamental (price data) types.
package com.fenvetro.tos.thinkscript;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * The data series of a symbol that a script names as a variable (<code>close</code>, <code>hl2</code>, ...).
 * The first {@link #DIMENSION} types are stored per bar; the derived ones are computed from them and the entity
 * plots (corporate actions, options) are not series of values.
 */
public enum FundamentalType {
    OPEN,
    HIGH,
    LOW,
    CLOSE,
    VOLUME,
    IMP_VOLATILITY,
    OPEN_INTEREST,
    VWAP,
    TICK_COUNT,
    SEQUENCE,
    TIME,
    HL2,
    HLC3,
    OHLC4,
    EARNINGS,
    SPLIT,
    DIVIDEND,
    CONFERENCE_CALL,
    OPTION_CALL,
    OPTION_PUT;

    /** The number of types stored per bar: OPEN .. TIME. */
    public static final int DIMENSION = TIME.ordinal() + 1;

    /** The price types of a bar, in the order in which corrections keep their values. */
    public static final FundamentalType[] PRICE_BASE = {OPEN, HIGH, LOW, CLOSE, VOLUME};

    /** The types that a PRICE input of a script may take. */
    public static final FundamentalType[] TS_CONSTANTS = {
        OPEN, HIGH, LOW, CLOSE, HL2, HLC3, OHLC4, VOLUME, VWAP, IMP_VOLATILITY, OPEN_INTEREST
    };

    /** The name of the type in the language, e.g. <code>close</code>. */
    @NotNull
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether the type is an entity plot (corporate actions, options) rather than a series of values. */
    public static boolean isEntityPlot(@NotNull FundamentalType type) {
        return type.ordinal() >= EARNINGS.ordinal();
    }

    /** The type of that name in any case, or null. */
    @Nullable
    public static FundamentalType getFundamentalTypeOrNull(@Nullable String name) {
        if (name == null)
            return null;
        String trimmed = name.trim();
        for (FundamentalType type : values()) {
            if (type.name().equalsIgnoreCase(trimmed))
                return type;
        }
        return null;
    }

    /**
     * The type of that name in any case.
     * @throws IllegalArgumentException when no type has that name
     */
    @NotNull
    public static FundamentalType getFundamentalTypeByName(String name) {
        FundamentalType type = getFundamentalTypeOrNull(name);
        if (type == null)
            throw new IllegalArgumentException("Unknown fundamental type: " + name);
        return type;
    }

    /** The enum name of the type that the text names, or the text itself when it names none. */
    @NotNull
    public static String toFundamentalTypeName(@NotNull String text) {
        FundamentalType type = getFundamentalTypeOrNull(text);
        return type != null ? type.name() : text;
    }
}
