// Stand-in for the thinkScript engine's counter of calculation passes, read by tests.
package com.fenvetro.tos.thinkscript.data;

/**
 * A plain (not thread-safe) counter of calculation passes.
 */
public class UnsafeTestCounter {
}
