// Stand-in for the thinkScript engine's proxy of a core API handed to referenced scripts.
package com.fenvetro.tos.thinkscript.data;

/**
 * Gives referenced scripts the core API of the script that references them.
 */
public interface CoreApiProxy {
}
