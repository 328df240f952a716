// Stand-in for the inspector's handling of study parameters in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * Parameters of a study as the inspector edits them.
 */
public final class InspectorParameter {
    private InspectorParameter() {
    }

    /** A formula whose parameters do not fit the study. */
    public static class InvalidFormulaException extends RuntimeException {
        public InvalidFormulaException(String message) {
            super(message);
        }
    }
}
