// Stand-in for the kinds of scripts of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

/**
 * Whether a script is a study, a strategy, or may be used as both.
 */
public enum ScriptType {
    STUDY,
    STRATEGY,
    BOTH;

    /** The type of that ordinal, or STUDY for an unknown one. */
    public static ScriptType find(int ordinal) {
        ScriptType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : STUDY;
    }
}
