// Stand-in for the option classes of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

/**
 * Call or put.
 */
public enum OptionClass {
    CALL,
    PUT
}
