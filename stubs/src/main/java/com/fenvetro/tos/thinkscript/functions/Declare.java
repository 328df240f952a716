// Stand-in for the declarations of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * The words of <code>declare</code> statements. Hidden ones are for the platform's own scripts.
 */
public enum Declare {
    LOWER,
    UPPER,
    ON_VOLUME,
    ZEROBASE,
    REAL_SIZE,
    WEAK_VOLUME_DEPENDENCY,
    HIDE_ON_DAILY,
    HIDE_ON_INTRADAY,
    ONCE_PER_BAR,
    FULLRANGE,
    ALL_FOR_ONE,
    HIDDEN_INTERNAL(true);

    private final boolean hidden;

    Declare() {
        this(false);
    }

    Declare(boolean hidden) {
        this.hidden = hidden;
    }

    /** The word as scripts write it, e.g. <code>lower</code>. */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isHidden() {
        return hidden;
    }

    public static Declare[] getDeclares() {
        return values();
    }

    /** The declaration of that word in any case, or null. */
    @Nullable
    public static Declare findByName(String name) {
        for (Declare d : values()) {
            if (d.name().equalsIgnoreCase(name))
                return d;
        }
        return null;
    }
}
