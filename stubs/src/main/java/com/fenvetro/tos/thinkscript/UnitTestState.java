// Stand-in for the test-mode switch of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * Whether the engine runs under unit tests (set by the host).
 */
public final class UnitTestState {
    public static volatile boolean testMode;

    private UnitTestState() {
    }
}
