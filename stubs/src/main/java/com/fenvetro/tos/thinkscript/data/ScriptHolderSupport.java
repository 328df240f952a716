// Stand-in for the thinkScript engine's store of the value series of a script instance.
package com.fenvetro.tos.thinkscript.data;

/**
 * The named value series (defs and plots) of a script instance.
 */
public class ScriptHolderSupport {
}
