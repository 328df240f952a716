// Stand-in for the thinkScript engine's permissions of scripts (which functions a user may call).
package com.fenvetro.tos.thinkscript.data;

/**
 * Host side of the permissions of scripts.
 */
public interface ScriptPermissionApi {
    /** Whether the user may use what the key names (e.g. a licensed function). */
    boolean hasPermission(String key);
}
