// Stand-in for the complexity classes of scripts in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * How complex a compiled script is for the editor's simple mode.
 */
public enum ComplexityType {
    UNDEFINED,
    SIMPLE,
    COMPLEX
}
