// Stand-in for the thinkScript engine's state of the enum inputs of a compiled script.
package com.fenvetro.tos.thinkscript.data;

/**
 * The values of the enum inputs of a script.
 */
public interface IEnumState {
}
