/*
 * Central AllDataStorage that looks up providers by key and answers time lookups from the LongSeq
 * given at construction. Providers are registered through agents. Each binding is stored with the
 * agent that made it, so an agent cannot take over a key held by another, and clearing an agent
 * removes only its own bindings. Unknown keys give NaN for doubles and null for objects.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SimpleAllDataStorage implements MutableAllDataStorage {

    /**
     * Each value pairs the owning agent with its provider; the agent part is used only for
     * ownership checks and clearing.
     */
    private final Map<DoubleKey, Pair<Agent, DoubleSeq>> doubles = new HashMap<>();
    private final Map<ItemObjectKey<?>, Pair<Agent, MutableObjectSeq<?>>> objects = new HashMap<>();
    private final Map<CommonObjectKey<?>, Pair<Agent, MutableObjectHolder<?>>> commonObjects = new HashMap<>();

    /**
     * Default owner created with the storage; it follows the same ownership rules as agents from
     * createAgent.
     */
    private final DataStorageAgent mainAgent = new Agent();
    private final LongSeq time;

    public SimpleAllDataStorage(LongSeq time) {
        this.time = Objects.requireNonNull(time);
    }

    @Override
    public long getTime(int index) {
        return time.getValue(index);
    }

    @Override
    public double getValue(DoubleKey key, int index) {
        Pair<?, ? extends DoubleSeq> pair = doubles.get(key);
        if (pair == null) return Double.NaN;
        return pair.getSecond().getValue(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(ItemObjectKey<T> key, int index) {
        Pair<?, ? extends ObjectSeq<?>> pair = objects.get(key);
        if (pair == null) return null;
        // The unchecked cast matches because Agent.bind only accepts a provider of the key's type.
        return (T) pair.getSecond().getValue(index);
    }

    @Override
    public DataStorageAgent createAgent() {
        // Each call gives a new owner, so keys it binds are separate from those of the main agent.
        return new Agent();
    }

    public DataStorageAgent getMainAgent() {
        return mainAgent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getCommonValue(CommonObjectKey<T> key) {
        Pair<?, ? extends ObjectHolder<?>> pair = commonObjects.get(key);
        if (pair == null) return null;
        return (T) pair.getSecond().getValue();
    }

    /**
     * Inner class, so every agent writes to the enclosing storage's maps. Ownership compares
     * agents with equals, which is identity because Agent does not override it.
     */
    private class Agent implements DataStorageAgent {

        @Override
        public void bind(DoubleKey key, DoubleSeq provider) {
            // Rebinding a key this agent already owns replaces the provider; a key owned by
            // another agent throws IllegalStateException before anything is stored.
            checkThatKeyIsNotBind(key, doubles);
            doubles.put(key, new Pair<>(this, provider));
        }

        @Override
        public <T> void bind(ItemObjectKey<T> key, MutableObjectSeq<T> provider) {
            checkThatKeyIsNotBind(key, objects);
            objects.put(key, new Pair<>(this, provider));
        }

        private <T, D> void checkThatKeyIsNotBind(T key, Map<T, Pair<Agent, D>> map) {
            Pair<Agent, ?> previous = map.get(key);
            if (previous != null && !previous.getFirst().equals(this)) {
                throw new IllegalStateException("This key is bind to different Agent: " + key);
            }
        }

        @Override
        public void clear() {
            clear(doubles);
            clear(objects);
            clear(commonObjects);
        }

        @Override
        public <T> void bind(CommonObjectKey<T> key, MutableObjectHolder<T> holder) {
            checkThatKeyIsNotBind(key, commonObjects);
            commonObjects.put(key, new Pair<>(this, holder));
        }

        private <T> void clear(Map<?, Pair<Agent, T>> map) {
            // Entries are removed through the values iterator while walking the map: if agents A
            // and B each bound one key, A's clear leaves only B's.
            Iterator<Pair<Agent, T>> it = map.values().iterator();
            while (it.hasNext()) {
                Pair<Agent, ?> next = it.next();
                if (next.getFirst().equals(this)) it.remove();
            }
        }

        @Override
        public void close() {
            // Closing just clears this agent's bindings; nothing stops the agent from binding
            // again afterwards.
            clear();
        }
    }

}
