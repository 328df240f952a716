// Stand-in for the in-memory core of the QD collectors of the market-data platform.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A collector in memory. Agents subscribe by record and symbol (history with a QD time to receive
 * data from); the total subscription (the earliest time of all agents per key) is shown to every
 * distributor as added and removed subscription. Data that a distributor publishes goes to every
 * agent whose subscription covers it. A ticker keeps the last record per key, a history keeps
 * records per key by time, a stream keeps nothing. Listeners are called outside of the lock.
 */
abstract class Collector implements QDCollector {
    private static final String WILDCARD = "*";

    private final QDContract contract;
    private final DataScheme scheme;
    private final Object lock = new Object();
    private final List<Agent> agents = new CopyOnWriteArrayList<>();
    private final List<Distributor> distributors = new CopyOnWriteArrayList<>();
    private final Map<Key, Long> total = new HashMap<>();
    private final Map<Key, RecordCursor> lastRecords = new HashMap<>();
    private final Map<Key, HistoryData> historyRecords = new HashMap<>();

    private Collector(QDContract contract, DataScheme scheme) {
        this.contract = contract;
        this.scheme = scheme;
    }

    static QDCollector create(QDContract contract, DataScheme scheme) {
        switch (contract) {
            case TICKER:
                return new Ticker(scheme);
            case STREAM:
                return new Stream(scheme);
            default:
                return new History(scheme);
        }
    }

    @Override
    public QDAgent.Builder agentBuilder() {
        return () -> {
            Agent agent = new Agent();
            agents.add(agent);
            return agent;
        };
    }

    @Override
    public QDAgent buildAgent(QDAgent.Builder builder) {
        return builder.build();
    }

    @Override
    public QDDistributor.Builder distributorBuilder() {
        return () -> {
            Distributor distributor = new Distributor();
            synchronized (lock) {
                for (Map.Entry<Key, Long> e : total.entrySet()) {
                    distributor.added.add(e.getKey(), e.getValue());
                }
                distributors.add(distributor);
            }
            return distributor;
        };
    }

    @Override
    public String toString() {
        return "Collector[" + contract + "]";
    }

    private Key key(RecordCursor cursor) {
        return new Key(cursor.getRecord(), cursor.getCipher(), scheme.getCodec().decode(cursor.getCipher(), cursor.getSymbol()));
    }

    private enum Change { SET, ADD, REMOVE }

    private void changeSubscription(Agent agent, RecordSource source, Change change) {
        List<Runnable> notifications = new ArrayList<>();
        synchronized (lock) {
            if (agent.closed) {
                return;
            }
            Map<Key, Long> old = new HashMap<>(agent.subscription);
            Set<Key> touched = new HashSet<>();
            if (change == Change.SET) {
                touched.addAll(agent.subscription.keySet());
                agent.subscription.clear();
            }
            RecordCursor cursor;
            while ((cursor = source.next()) != null) {
                Key key = key(cursor);
                touched.add(key);
                if (change == Change.REMOVE) {
                    agent.subscription.remove(key);
                } else {
                    agent.subscription.put(key, contract == QDContract.HISTORY ? cursor.getTime() : 0L);
                }
            }
            Map<Key, Long> oldTotal = new HashMap<>();
            for (Key key : touched) {
                oldTotal.put(key, total.get(key));
            }
            updateTotal(touched, notifications);
            synchronized (agent.data) {
                for (Key key : touched) {
                    Long time = agent.subscription.get(key);
                    Long oldTotalTime = oldTotal.get(key);
                    if (time != null && !time.equals(old.get(key)) && oldTotalTime != null && time >= oldTotalTime) {
                        sendStoredData(agent, key, time);
                    }
                }
            }
            if (agent.hasData()) {
                notifications.add(agent::notifyListener);
            }
        }
        notifications.forEach(Runnable::run);
    }

    /**
     * Recomputes the total subscription of the keys and tells the distributors what changed.
     */
    private void updateTotal(Set<Key> keys, List<Runnable> notifications) {
        Set<Distributor> changed = new HashSet<>();
        for (Key key : keys) {
            Long min = null;
            for (Agent a : agents) {
                Long time = a.subscription.get(key);
                if (time != null && (min == null || time < min)) {
                    min = time;
                }
            }
            Long old = total.get(key);
            if (min == null) {
                if (old != null) {
                    total.remove(key);
                    lastRecords.remove(key);
                    historyRecords.remove(key);
                    for (Distributor d : distributors) {
                        d.removed.add(key, old);
                        changed.add(d);
                    }
                }
            } else if (!min.equals(old)) {
                total.put(key, min);
                for (Distributor d : distributors) {
                    d.added.add(key, min);
                    changed.add(d);
                }
            }
        }
        for (Distributor d : changed) {
            notifications.add(d.added::notifyListener);
            notifications.add(d.removed::notifyListener);
        }
    }

    /**
     * Gives a new subscriber of a key that others already hold what is kept: a ticker the last
     * record; a history, once the distributor completed a snapshot, the records since the
     * subscription time, newest first, as a snapshot (an empty one when there are none).
     */
    private void sendStoredData(Agent agent, Key key, long time) {
        if (contract == QDContract.TICKER) {
            RecordCursor last = lastRecords.get(key);
            if (last != null) {
                agent.data.add(last);
            }
        } else if (contract == QDContract.HISTORY) {
            HistoryData history = historyRecords.get(key);
            if (history == null || !history.complete) {
                return; // the distributor's snapshot is still to come and reaches this agent too
            }
            RecordCursor first = null;
            RecordCursor last = null;
            for (RecordCursor cursor : history.records.tailMap(time, true).descendingMap().values()) {
                last = agent.data.add(cursor);
                if (first == null) {
                    first = last;
                }
            }
            if (first == null) {
                first = agent.data.add(key.record, key.cipher, key.symbol);
                first.setTime(time);
                first.setEventFlags(EventFlag.REMOVE_EVENT.flag());
                last = first;
            }
            first.setEventFlags(EventFlag.SNAPSHOT_BEGIN.set(first.getEventFlags()));
            last.setEventFlags(EventFlag.SNAPSHOT_END.set(last.getEventFlags()));
        }
    }

    private HistoryData newHistoryData(Key key) {
        HistorySubscriptionFilter filter = scheme.getService(HistorySubscriptionFilter.class);
        return new HistoryData(filter == null ? Integer.MAX_VALUE :
            filter.getMaxRecordCount(key.record, key.cipher, key.symbol));
    }

    /**
     * Stores a history event, keeping at most the scheme's maximal record count (the newest ones).
     * A snapshot (from SNAPSHOT_BEGIN to SNAPSHOT_END or SNAPSHOT_SNIP, newest first) replaces what
     * was kept from its end time on.
     */
    private static void storeHistory(HistoryData history, RecordCursor cursor) {
        long time = cursor.getTime();
        int flags = cursor.getEventFlags();
        if (EventFlag.SNAPSHOT_BEGIN.in(flags)) {
            history.snapshotTimes = new HashSet<>();
        }
        if (history.snapshotTimes != null) {
            history.snapshotTimes.add(time);
        }
        if (EventFlag.REMOVE_EVENT.in(flags)) {
            history.records.remove(time);
        } else {
            RecordCursor copy = RecordCursor.allocate(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol(),
                RecordMode.DATA);
            copy.copyFrom(cursor);
            copy.setEventFlags(0);
            history.records.put(time, copy);
            if (history.records.size() > history.maxRecordCount) {
                history.records.pollFirstEntry();
            }
        }
        if (history.snapshotTimes != null && (EventFlag.SNAPSHOT_END.in(flags) || EventFlag.SNAPSHOT_SNIP.in(flags))) {
            Set<Long> snapshotTimes = history.snapshotTimes;
            history.records.tailMap(time, true).keySet().removeIf(t -> !snapshotTimes.contains(t));
            history.snapshotTimes = null;
            history.complete = true;
        }
    }

    private void processData(RecordSource source) {
        Map<Agent, RecordBuffer> out = new LinkedHashMap<>();
        Map<Agent, Map<Key, RecordCursor>> lastSent = new HashMap<>();
        synchronized (lock) {
            RecordCursor cursor;
            while ((cursor = source.next()) != null) {
                Key key = key(cursor);
                Long totalTime = total.get(key);
                Key wildcard = contract == QDContract.STREAM ? new Key(cursor.getRecord(), 0, WILDCARD) : null;
                if (totalTime == null && (wildcard == null || !total.containsKey(wildcard))) {
                    continue; // nobody subscribed
                }
                if (contract == QDContract.TICKER) {
                    RecordCursor copy = RecordCursor.allocate(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol(),
                        RecordMode.DATA);
                    copy.copyFrom(cursor);
                    copy.setEventFlags(0);
                    lastRecords.put(key, copy);
                } else if (contract == QDContract.HISTORY) {
                    long time = cursor.getTime();
                    if (time < totalTime) {
                        continue; // older than any subscriber wants
                    }
                    storeHistory(historyRecords.computeIfAbsent(key, this::newHistoryData), cursor);
                }
                for (Agent agent : agents) {
                    Long time = agent.subscription.get(key);
                    if (time == null && wildcard != null && agent.subscription.containsKey(wildcard)) {
                        time = 0L;
                    }
                    if (time == null) {
                        continue;
                    }
                    RecordBuffer buffer = out.computeIfAbsent(agent, a -> new RecordBuffer(RecordMode.FLAGGED_DATA));
                    if (contract != QDContract.HISTORY || cursor.getTime() >= time) {
                        RecordCursor sent = buffer.add(cursor);
                        lastSent.computeIfAbsent(agent, a -> new HashMap<>()).put(key, sent);
                    } else {
                        endSnapshotForLaterAgent(cursor, time, buffer, lastSent.getOrDefault(agent, new HashMap<>()).get(key));
                    }
                }
            }
            out.values().removeIf(RecordBuffer::isEmpty);
            for (Map.Entry<Agent, RecordBuffer> e : out.entrySet()) {
                synchronized (e.getKey().data) {
                    e.getKey().data.process(e.getValue());
                }
            }
        }
        for (Agent agent : out.keySet()) {
            agent.notifyListener();
        }
    }

    /**
     * A snapshot ends below the time of an agent that subscribed later than others: the end goes
     * to the last record the agent got in this batch, or an empty snapshot at the agent's time.
     */
    private static void endSnapshotForLaterAgent(RecordCursor cursor, long agentTime, RecordBuffer buffer,
        RecordCursor lastSent)
    {
        int flags = cursor.getEventFlags();
        int endFlags = flags & (EventFlag.SNAPSHOT_END.flag() | EventFlag.SNAPSHOT_SNIP.flag());
        if (endFlags == 0) {
            return;
        }
        if (lastSent != null) {
            lastSent.setEventFlags(lastSent.getEventFlags() | endFlags);
        } else {
            RecordCursor empty = buffer.add(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol());
            empty.setTime(agentTime);
            empty.setEventFlags(EventFlag.REMOVE_EVENT.flag() | EventFlag.SNAPSHOT_BEGIN.flag() | endFlags);
        }
    }

    private static final class HistoryData {
        final TreeMap<Long, RecordCursor> records = new TreeMap<>();
        final int maxRecordCount;
        boolean complete;
        Set<Long> snapshotTimes;

        HistoryData(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }
    }

    private static final class Key {
        final DataRecord record;
        final int cipher;
        final String symbol;

        Key(DataRecord record, int cipher, String symbol) {
            this.record = record;
            this.cipher = cipher;
            this.symbol = symbol;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).record == record && Objects.equals(((Key) o).symbol, symbol);
        }

        @Override
        public int hashCode() {
            return record.hashCode() * 31 + Objects.hashCode(symbol);
        }

        @Override
        public String toString() {
            return record.getName() + ":" + symbol;
        }
    }

    /**
     * Records waiting for a listener to retrieve them.
     */
    private abstract static class Pending extends RecordProvider {
        final RecordBuffer data;
        private volatile RecordListener listener;

        Pending(RecordMode mode) {
            data = new RecordBuffer(mode);
        }

        @Override
        public RecordMode getMode() {
            return data.getMode();
        }

        boolean hasData() {
            synchronized (data) {
                return data.hasNext();
            }
        }

        @Override
        public boolean retrieve(RecordSink sink) {
            synchronized (data) {
                while (data.hasNext() && sink.hasCapacity()) {
                    sink.append(data.next());
                }
                boolean more = data.hasNext();
                if (!more) {
                    data.clear();
                }
                return more;
            }
        }

        @Override
        public void setRecordListener(RecordListener listener) {
            this.listener = listener;
            notifyListener();
        }

        void notifyListener() {
            RecordListener l = listener;
            if (l != null && hasData()) {
                l.recordsAvailable(this);
            }
        }
    }

    private static final class SubscriptionProvider extends Pending {
        SubscriptionProvider(RecordMode mode) {
            super(mode);
        }

        void add(Key key, long time) {
            synchronized (data) {
                data.add(key.record, key.cipher, key.symbol).setTime(time);
            }
        }
    }

    private final class Agent extends Pending implements QDAgent {
        final Map<Key, Long> subscription = new HashMap<>();
        boolean closed;

        Agent() {
            super(RecordMode.FLAGGED_DATA);
        }

        @Override
        public void setSubscription(RecordSource subscription) {
            changeSubscription(this, subscription, Change.SET);
        }

        @Override
        public void addSubscription(RecordSource subscription) {
            changeSubscription(this, subscription, Change.ADD);
        }

        @Override
        public void removeSubscription(RecordSource subscription) {
            changeSubscription(this, subscription, Change.REMOVE);
        }

        @Override
        public void close() {
            List<Runnable> notifications = new ArrayList<>();
            synchronized (lock) {
                if (closed) {
                    return;
                }
                closed = true;
                Set<Key> keys = new HashSet<>(subscription.keySet());
                subscription.clear();
                agents.remove(this);
                updateTotal(keys, notifications);
            }
            notifications.forEach(Runnable::run);
        }
    }

    private final class Distributor implements QDDistributor {
        final SubscriptionProvider added;
        final SubscriptionProvider removed;

        Distributor() {
            RecordMode mode = contract == QDContract.HISTORY ? RecordMode.HISTORY_SUBSCRIPTION : RecordMode.SUBSCRIPTION;
            added = new SubscriptionProvider(mode);
            removed = new SubscriptionProvider(mode);
        }

        @Override
        public void process(RecordSource source) {
            processData(source);
        }

        @Override
        public RecordProvider getAddedRecordProvider() {
            return added;
        }

        @Override
        public RecordProvider getRemovedRecordProvider() {
            return removed;
        }

        @Override
        public void close() {
            distributors.remove(this);
        }
    }

    private static final class Ticker extends Collector implements QDTicker {
        Ticker(DataScheme scheme) {
            super(QDContract.TICKER, scheme);
        }
    }

    private static final class Stream extends Collector implements QDStream {
        Stream(DataScheme scheme) {
            super(QDContract.STREAM, scheme);
        }
    }

    private static final class History extends Collector implements QDHistory {
        History(DataScheme scheme) {
            super(QDContract.HISTORY, scheme);
        }
    }
}
