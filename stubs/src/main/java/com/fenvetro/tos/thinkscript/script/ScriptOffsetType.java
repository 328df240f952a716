// Stand-in for the directions of offsets of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

/**
 * The direction in which a script reads bars: to the past or to the future.
 */
public enum ScriptOffsetType {
    PAST,
    FUTURE
}
