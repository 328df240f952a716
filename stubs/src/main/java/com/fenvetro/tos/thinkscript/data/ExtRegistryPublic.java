// Stand-in for the thinkScript engine's read-only view of the external data a script uses.
package com.fenvetro.tos.thinkscript.data;

/**
 * The bars of other symbols and periods that a script reads.
 */
public interface ExtRegistryPublic {
}
