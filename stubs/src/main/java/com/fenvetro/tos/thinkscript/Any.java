// Stand-in for a value of any type passed to thinkScript functions.
package com.fenvetro.tos.thinkscript;

/**
 * A function argument that may be a text or a number; its text.
 */
public interface Any {
    String getString();
}
