/*
 * Scratch record for one mixed-candles Sum check: variable name, window length, index and minimum
 * count.
 */
package com.fenvetro.toschart.patterns.wizard.code_generation;

class MixedCandlesCheckParsing {
    int length;
    int index;
    int count;
    String varName;

    private final PatternWizardParser outer;

    MixedCandlesCheckParsing(PatternWizardParser outer) {
        this.outer = outer;
    }
}
