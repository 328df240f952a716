/*
 * Two enum constants, collected as a set in ThinkscriptDescription's hidingModes.
 */
package com.fenvetro.toschart.thinkscript.description;

public enum HidingMode {
    DAILY, INTRADAY
}
