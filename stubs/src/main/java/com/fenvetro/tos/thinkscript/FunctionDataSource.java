// Stand-in for a data source that a function of a running script reads, in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * What a function of a script reads (for tests of the engine); the interpreter lists none.
 */
public interface FunctionDataSource {
}
