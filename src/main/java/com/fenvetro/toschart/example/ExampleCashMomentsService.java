/*
 * Keeps cash moments in a locked list that callers or the portfolio subscription append to, firing
 * DATA_CHANGED to listeners after each append. The first call to getCashMoments creates a QD agent
 * and subscribes the current account's portfolio history from the requested time; later calls only
 * filter the list. When history records arrive on the event thread, the earliest non-removed
 * record time becomes a single funding moment, added only while the list is still empty.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentEvent;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.portfolioperformance.api.CashOperationType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * The account's deposits and withdrawals, a plain in-memory list that the host fills from the account's portfolio
 * history, subscribed from the first time asked: its first record is the account's opening deposit. Listeners hear
 * of each addition.
 */
public class ExampleCashMomentsService implements CashMomentsService {
    private final List<CashMoment> moments = new ArrayList<>();
    private final ListenersHandler<CashMomentEvent> listeners = new ListenersHandler<>();
    private final QdAgentProvider agentProvider;
    private final UserInfoProvider userInfoProvider;
    /**
     * Null until the first getCashMoments call; it is set under the list lock, which keeps the
     * subscription to one agent.
     */
    private QDAgent agent;

    public ExampleCashMomentsService(QdAgentProvider agentProvider, UserInfoProvider userInfoProvider) {
        this.agentProvider = agentProvider;
        this.userInfoProvider = userInfoProvider;
    }

    public void addCashMoment(CashMoment moment) {
        synchronized (moments) {
            moments.add(moment);
        }
        // Fired outside the lock; every listener hears each addition, whatever the moment's time.
        listeners.fireEvent(CashMomentEvent.DATA_CHANGED);
    }

    @Override
    public List<CashMoment> getCashMoments(long fromTime) {
        synchronized (moments) {
            if (agent == null) {
                // Only the first call's fromTime sets the subscription start; a later call with an
                // earlier fromTime filters the list but subscribes nothing further.
                subscribe(fromTime);
            }
            // Returns a new list, so callers never see later additions; moments before fromTime
            // are left out. For example, fromTime 1000 keeps a moment at 1000 but drops one at
            // 999.
            return moments.stream().filter(m -> m.getTime() >= fromTime).collect(Collectors.toList());
        }
    }

    @Override
    public Closeable addListener(ModelListener<CashMomentEvent> listener) {
        return listeners.addListener(listener);
    }

    /**
     * Subscribes the portfolio history of the user's account from the time on and adds the opening deposit at its
     * first record.
     */
    private void subscribe(long fromTime) {
        // The agent is created even when the user has no current account, so later calls do not
        // retry the subscription.
        agent = agentProvider.createAgent();
        userInfoProvider.getUserInfo().getCurrentAccountId().ifPresent(account -> {
            RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
            PortfolioHistoryRecord.getInstance().subscribe(subscription,
                    new PortfolioKey.Builder().asAccountSubscription(account).createRawSymbol(), fromTime);
            new RecordProcessor(SwingUtilities::invokeLater) {
                @Override
                protected void process(RecordSource source) {
                    // Long.MAX_VALUE marks that no live record was seen in this batch.
                    long first = Long.MAX_VALUE;
                    for (RecordCursor cursor; (cursor = source.next()) != null; ) {
                        if (!EventFlag.REMOVE_EVENT.in(cursor.getEventFlags())) {
                            first = Math.min(first, PortfolioHistoryRecord.getInstance().getTime(cursor));
                        }
                    }
                    // A batch of only removals adds nothing, and once any moment exists, a later
                    // batch with an earlier record does not add a second deposit.
                    if (first != Long.MAX_VALUE && moments.isEmpty()) {
                        addCashMoment(new CashMoment(first, CashOperationType.FUNDING));
                    }
                }
            }.startProcessing(agent);
            agent.setSubscription(subscription);
        });
    }
}
