// Stand-in for the thinkScript engine's description of the data a script depends on.
package com.fenvetro.tos.thinkscript.data;

/**
 * Which data a script reads.
 */
public interface ISubscriptionLogic {
    /** Whether the script reads volume. */
    boolean hasVolumeDependency();

    /** Whether volume is the only price data the script reads. */
    boolean hasVolumeDependencyOnly();
}
