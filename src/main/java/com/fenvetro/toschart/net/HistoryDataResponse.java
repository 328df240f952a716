/*
 * Response to a history request that holds a packet of result data and, optionally, the last
 * aggregate rule that was built. Both values are fixed at construction.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.tos.util.BytePacket;
import com.fenvetro.toschart.aggregate.rule.AggregateRuleBase;

import org.jetbrains.annotations.Nullable;

/**
 * Object used to communicate response for history request.
 * It has response data and last built aggregate rule.
 */
public class HistoryDataResponse extends ChartResponse {
    private static final long serialVersionUID = 1341655578790566858L;

    private final BytePacket responseData;

    /**
     * Null when the one-argument constructor is used; callers must check it before use.
     */
    @Nullable
    private final AggregateRuleBase lastAggregateRule;

    public HistoryDataResponse(BytePacket responseData) {
        this(responseData, null);
    }

    public HistoryDataResponse(BytePacket responseData, @Nullable AggregateRuleBase lastRule) {
        this.responseData = responseData;
        lastAggregateRule = lastRule;
    }

    public BytePacket getResponseData() {
        return responseData;
    }

    @Nullable
    public AggregateRuleBase getLastAggregateRule() {
        return lastAggregateRule;
    }


    public String toString() {
        return "[responseData: " + responseData + "; last tick rule: " + lastAggregateRule + " ]";
    }
}
