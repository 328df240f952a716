/*
 * Publishes DescriberServer statistics as MARS nodes. The constructor registers reportToMars with
 * MARSScheduler, and each run copies the counters and the live queue and cache sizes into fixed
 * nodes, then rebuilds the top rule-miss node from scratch with one numbered child per entry.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.mars.common.MARSNode;
import com.fenvetro.mars.common.MARSScheduler;
import com.fenvetro.util.Pair;

public class DescriberServerMarsReporter {
    private final MARSNode requestsNum = MARSNode.getRoot().subNode("incoming_requests.total",
        "Total number of processed requests");
    private final MARSNode cacheHitsNum = MARSNode.getRoot().subNode("incoming_requests.cache_hits",
        "Number of cache hits in processed requests");
    private final MARSNode cacheMissesNum = MARSNode.getRoot().subNode("incoming_requests.cache_misses",
        "Number of cache misses in processed requests");
    private final MARSNode timeoutsNum = MARSNode.getRoot().subNode("incoming_requests.timeouts",
        "Number of incoming requests for which calculation timed out");
    private final MARSNode cacheSize = MARSNode.getRoot().subNode("incoming_requests.cache_size",
        "Number of cached responses (cache size)");
    private final MARSNode incomingQueueSize = MARSNode.getRoot().subNode("incoming_requests.queue_size",
        "Size of RMI queue for incoming requests");
    private final MARSNode calculationQueueSize = MARSNode.getRoot().subNode("incoming_requests.calc_size",
        "Size of queue for calculation thread pool");
    private final MARSNode rulesNum = MARSNode.getRoot().subNode("rules_number",
        "Number of describer rules");
    /**
     * Not final because every report replaces it with a freshly created node.
     */
    private MARSNode topRuleMissingRequests = createTopRuleMissingRequestsNode();
    private final DescriberServer.Statistics statistics;

    public DescriberServerMarsReporter(DescriberServer.Statistics statistics) {
        this.statistics = statistics;
        // statistics is assigned before scheduling, and field initializers have already created
        // the nodes, so the first run finds everything set.
        MARSScheduler.schedule(this::reportToMars);
    }

    private void reportToMars() {
        requestsNum.setIntValue(statistics.getIncomingRequestsNum());
            cacheHitsNum.setIntValue(statistics.getIncomingRequestsCacheHitsNum());
            cacheMissesNum.setIntValue(statistics.getIncomingRequestsCacheMissesNum());
            timeoutsNum.setIntValue(statistics.getIncomingRequestsTimeoutNum());
            incomingQueueSize.setIntValue(statistics.getIncomingRequestsQueueSize());
            rulesNum.setIntValue(statistics.getRulesNumber());
            cacheSize.setIntValue(statistics.getCacheSize());
            calculationQueueSize.setIntValue(statistics.getCalculationQueueSize());

            // Removing the old node drops children left by a longer earlier list: going from three
            // entries to one would otherwise leave ranks 2 and 3 behind.
            topRuleMissingRequests.remove();
            topRuleMissingRequests = createTopRuleMissingRequestsNode();

            // Children are numbered from 1 in the order returned, each holding the request text
            // and its count in brackets, e.g. "X [7]".
            int i = 1;
            for (Pair<String, Integer> request : statistics.getTopRuleMissingRequests()) {
                topRuleMissingRequests.subNode(String.valueOf(i++))
                    .setValue(request.first + " [" + request.second + "]");
            }
    }

    private static MARSNode createTopRuleMissingRequestsNode() {
        return MARSNode.getRoot().subNode("top_rule_miss_requests", "Top of requests failed due to rules absence: " +
            "<request>[<calls number>]");
    }
}
