// Stand-in for the look-back of a script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;

/**
 * How much history a script needs before the first bar it shows.
 */
public interface IPastOffsetLogic {
    /** The number of bars the script reads before a bar. */
    int getDesirableBarCount();

    /** How far the script reads in the direction: its look-back to the past, nothing to the future. */
    default int getMaxDepth(ScriptOffsetType type) {
        return type == ScriptOffsetType.PAST ? getDesirableBarCount() : 0;
    }
}
