package com.fenvetro.toschart.drawings.model;

/**
 * Regulates when a label box is shown.
 */
public enum LabelBoxShowStyle {

    /**
     * No codes are given, so Gson stores the constant names. Renaming one changes the stored form.
     */
    ALWAYS,

    ON_HOVER,

    HIDDEN
}
