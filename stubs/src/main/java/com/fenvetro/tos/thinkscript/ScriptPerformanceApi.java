// Stand-in for the interruption state of a running script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * Lets long work of a script stop early.
 */
public interface ScriptPerformanceApi {
    boolean isInterrupted();
}
