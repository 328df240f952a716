package com.fenvetro.toschart.patterns.service;

import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;

/**
 * Agents from PatternService throw IllegalStateException from every method except close once
 * closed. An empty symbol means no symbol, and then no search is scheduled.
 */
public interface PatternAgent {

    /**
     * Adds listener to agent.
     * Processing of the agent is scheduled at the service when needed.
     */
    void addListener(PatternAgentListener listener);

    /**
     * Removes listener from agent.
     */
    void removeListener(PatternAgentListener listener);

    /**
     * Sets subscription to agent.
     */
    void setSubscription(LocalPatternsModel patternsModel);

    /**
     * Sets runtime data for this agent. Data determines {@link DefaultPatternAgent#getCurrentSubscriptionsSnapshot()
     * snapshot} producing.
     */
    void setRuntimeData(String symbol, TimeFrame timeFrame);

    /**
     * Closes agent. No events will be received after agent is closed.
     */
    void close();
}
