// Stand-in for the thinkScript engine's register of the external data a script uses.
package com.fenvetro.tos.thinkscript.data;

/**
 * Keeps the bars of other symbols and periods that a script subscribed to.
 */
public class ExtRegistry implements ExtRegistryPublic {
}
