// Stand-in for the registration status of a script in the thinkScript engine's calculator.
package com.fenvetro.tos.thinkscript.calculation;

/**
 * What became of a script given to a calculator.
 */
public enum ScriptStatus {
    /** The script was added and will be calculated. */
    REGISTERED,
    /** The calculator already held the script. */
    ALREADY_REGISTERED
}
