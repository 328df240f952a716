package com.fenvetro.toschart.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are stored by pair name. The first pair to use a name is bound to it. Any other pair
 * instance with that name later throws IllegalArgumentException.
 */
public final class KeyedModel<I> {

    private final Map<String, Object> values = new HashMap<>();
    /**
     * Bindings are transient. After deserialization a name can have a value but no bound pair,
     * which the else branch handles.
     */
    private final transient Map<String, KeyPair> bindedKeys = new HashMap<>();

    public <T extends I> T getValue(KeyPair.Key<T> key) {
        KeyPair pair = key.getPair();
        String name = pair.getName();
        Object value = values.get(name);
        // A missing or null value is replaced by the pair's default, and the pair is bound.
        if (value == null) {
            // If there is no value for key
            assert !bindedKeys.containsKey(name);
            bindedKeys.put(name, pair);
            //noinspection unchecked
            T result = (T) pair.createDefault();
            values.put(name, result);
            return result;
        } else {
            KeyPair previousPair = bindedKeys.get(name);
            if (previousPair == null) {
                // value is added by deserialization
                // we have value and have no key yet
                // need to check class correctness and bind it
                Class<?> actualClass = value.getClass();
                Class<?> roClass = pair.getReadOnlyClass();
                Class<?> rwClass = pair.getReadWriteClass();
                // A deserialized value must match both the read-only and read-write classes before
                // the pair is bound.
                if (!roClass.isAssignableFrom(actualClass)) {
                    throw new IllegalArgumentException("Unexpected value class: " + actualClass + " is not ro: " + roClass);
                }
                if (!rwClass.isAssignableFrom(actualClass)) {
                    throw new IllegalArgumentException("Unexpected value class: " + actualClass + " is not rw: " + rwClass);
                }
                bindedKeys.put(name, pair);
                //noinspection unchecked
                return (T) value;
            } else if (previousPair == pair) {
                // All is ok
                //noinspection unchecked
                return (T) value;
            } else {
                // There is a value and a key but key is not binded to this value
                throw new IllegalArgumentException("There is already binded key pair: " + previousPair);
            }
        }
    }

}
