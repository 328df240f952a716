/*
 * Kinds of trade history settings change; only the show flag is defined.
 */
package com.fenvetro.toschart.tradehistory.model;

public enum SettingsChangeEvent {
    SHOW_CHANGE
}
