// Stand-in for the thinkScript engine's types of script inputs.
package com.fenvetro.tos.thinkscript.runtime;

import java.util.Locale;

/**
 * The type of an input of a script, from the form of its default value.
 */
public enum InputType {
    /** A number without a fraction. */
    INTEGER,
    /** A number. */
    DOUBLE,
    /** yes / no. */
    BOOLEAN,
    /** A price type of the symbol (close, open, ...). */
    PRICE,
    /** A text in quotes. */
    TEXT,
    /** A text for a string function argument. */
    STRING,
    /** A symbol name. */
    SYMBOL,
    /** One of the names listed in braces. */
    ENUM,
    /** A constant of the language (e.g. AggregationPeriod.DAY). */
    PREDEFINED_CONST;

    /** The lower-case name, e.g. "integer". */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
