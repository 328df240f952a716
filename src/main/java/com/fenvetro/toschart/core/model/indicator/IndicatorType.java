/*
 * Kinds of indicators. Only STUDY, THERMO and STRATEGY are marked as script based.
 */
package com.fenvetro.toschart.core.model.indicator;

public enum IndicatorType {
    JAVA(false),
    STUDY(true),
    THERMO(true),
    STRATEGY(true),
    SPECIAL(false),
    SYMBOL(false),
    VOLUME(false);

    private final boolean scriptBased;

    IndicatorType(boolean scriptBased) {
        this.scriptBased = scriptBased;
    }

    public boolean isScriptBased() {
        return scriptBased;
    }

}
