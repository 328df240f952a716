// Stand-in for the thinkScript engine's visitor of market data subscribers.
package com.fenvetro.tos.thinkscript.qd.subscription;

/**
 * Visits a subscriber of market data.
 */
public interface SubscriberVisitor {
    void visit(MISubscriber subscriber);
}
