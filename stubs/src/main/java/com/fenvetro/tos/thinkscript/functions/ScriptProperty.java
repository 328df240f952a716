// Stand-in for the properties of a compiled script of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

/**
 * What a script declares or uses, found when it is compiled.
 */
public enum ScriptProperty {
    /** Inputs are shown next to the study's name. */
    IS_SHOW_INPUTS,
    /** <code>declare zerobase</code>: the axis includes zero. */
    HAS_FORCE_MIN_Y,
    /** <code>declare real_size</code>. */
    HAS_REAL_SIZE,
    /** <code>declare on_volume</code>. */
    ON_VOLUME_DECLARED,
    /** <code>declare weak_volume_dependency</code>. */
    IS_WEAK_VOLUME_DEPENDENCY,
    /** The script calls portfolio functions. */
    HAS_PORTFOLIO_FUNCTIONS,
    /** The script calls stock fundamentals functions. */
    HAS_STOCK_FUNDAMENTALS_FUNCTIONS
}
