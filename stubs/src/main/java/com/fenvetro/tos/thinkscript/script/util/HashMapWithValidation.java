// Stand-in for a checked map of the thinkScript engine's parse tools.
package com.fenvetro.tos.thinkscript.script.util;

import com.fenvetro.tos.thinkscript.script.ActionKey;

import java.util.HashMap;
import java.util.function.Predicate;

/**
 * A map of parse keys that accepts only keys of the kind the predicate allows.
 */
public class HashMapWithValidation<K extends ActionKey, V> extends HashMap<K, V> {
    private final Predicate<ActionKey> validator;

    public HashMapWithValidation(Predicate<ActionKey> validator) {
        this.validator = validator;
    }

    @Override
    public V put(K key, V value) {
        HashSetWithValidation.assertElement(validator, key);
        return super.put(key, value);
    }
}
