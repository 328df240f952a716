// Stand-in for the thinkScript engine's source of (user) scripts by name.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptType;

import java.util.Set;

/**
 * A collection of scripts that also lists its names and tells the type of each.
 */
public interface ScriptSource extends ScriptCollection {
    Set<String> names();

    /** The type of the script of that name, or null. */
    ScriptType getType(String name);
}
