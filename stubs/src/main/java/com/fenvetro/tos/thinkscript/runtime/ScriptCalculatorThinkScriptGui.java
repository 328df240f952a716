// Stand-in for the thinkScript engine's display of a script calculated off screen (server side).
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;

/**
 * The display of a script whose plots are only read as values.
 */
public class ScriptCalculatorThinkScriptGui extends ThinkScriptGuiImpl {
}
