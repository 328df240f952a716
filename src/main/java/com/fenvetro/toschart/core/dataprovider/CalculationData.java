/*
 * Records the sequences and holders one calculation owns, keyed by double, item-object and
 * common-object keys. Each bind also registers the provider with a DataStorageAgent so the storage
 * can read it. Instances can be merged and subtracted with addData and removeData. clear resets
 * every recorded value in place and keeps the bindings.
 */
package com.fenvetro.toschart.core.dataprovider;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.util.HashMap;
import java.util.Map;

public class CalculationData {

    private final Map<DoubleKey, ArrayDoubleSeq> doubles = new HashMap<>();
    /**
     * Kept apart from doubles because clear resets constants to NaN instead of emptying them.
     */
    private final Map<DoubleKey, ConstantDoubleSeq> constants = new HashMap<>();
    private final AllObjectsMap objects = new AllObjectsMap();
    private final Map<CommonObjectKey<?>, MutableObjectHolder<?>> commonObjects = new HashMap<>();

    /**
     * Each bind stores the provider locally first, then hands it to the agent that makes it
     * readable through the storage.
     */
    public void bind(DataStorageAgent agent, DoubleKey key, ArrayDoubleSeq seq) {
        doubles.put(key, seq);
        agent.bind(key, seq);
    }

    public void bind(DataStorageAgent agent, DoubleKey key, ConstantDoubleSeq value) {
        constants.put(key, value);
        agent.bind(key, value);
    }

    public <T> void bind(DataStorageAgent agent, ItemObjectKey<T> key, MutableObjectSeq<T> provider) {
        objects.put(key, provider);
        agent.bind(key, provider);
    }

    public <T> void bind(DataStorageAgent agent, CommonObjectKey<T> key, MutableObjectHolder<T> provider) {
        commonObjects.put(key, provider);
        agent.bind(key, provider);
    }

    /**
     * Entries from data replace existing ones with the same key; agent bindings are left as they
     * are.
     */
    public void addData(CalculationData data) {
        doubles.putAll(data.doubles);
        constants.putAll(data.constants);
        objects.putAll(data.objects);
        commonObjects.putAll(data.commonObjects);
    }

    public void removeData(CalculationData data) {
        // Removing by entry set drops a key only when its mapped sequence is equal to the one in
        // data, while objects are removed by key alone through AllObjectsMap.
        doubles.entrySet().removeAll(data.doubles.entrySet());
        constants.entrySet().removeAll(data.constants.entrySet());
        objects.removeAll(data.objects);
        commonObjects.entrySet().removeAll(data.commonObjects.entrySet());
    }

    public ArrayDoubleSeq getDoubles(DoubleKey key) {
        return doubles.get(key);
    }

    public ConstantDoubleSeq getConstantSeq(DoubleKey key) {
        return constants.get(key);
    }

    public <T> MutableObjectSeq<T> getObjects(ItemObjectKey<T> key) {
        return objects.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> MutableObjectHolder<T> getCommonObject(CommonObjectKey<T> key) {
        return (MutableObjectHolder<T>) commonObjects.get(key);
    }

    /**
     * Empties double sequences, sets constants to NaN, clears object sequences and puts null into
     * common holders, so the same bound instances stay registered but hold no data.
     */
    public void clear() {
        for (Map.Entry<DoubleKey, ArrayDoubleSeq> entry : doubles.entrySet()) {
            entry.getValue().clear();
        }
        for (Map.Entry<DoubleKey, ConstantDoubleSeq> entry : constants.entrySet()) {
            entry.getValue().setValue(Double.NaN);
        }
        for (MutableObjectSeq<?> seq : objects.values()) {
            seq.clear();
        }
        for (Map.Entry<CommonObjectKey<?>, MutableObjectHolder<?>> entry : commonObjects.entrySet()) {
            entry.getValue().putValue(null);
        }
    }
}
