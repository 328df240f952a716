/*
 * Choices for how a data box shows study inputs: not at all, values only, or names with values.
 */
package com.fenvetro.toschart.thinkscript.model;

public enum InputTextRepresentation {
    NONE,
    ONLY_VALUES,
    NAMES_AND_VALUES
}
