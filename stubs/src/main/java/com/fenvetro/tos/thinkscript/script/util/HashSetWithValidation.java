// Stand-in for the key checks of the thinkScript engine's parse tools.
package com.fenvetro.tos.thinkscript.script.util;

import com.fenvetro.tos.thinkscript.script.ActionKey;

import java.util.function.Predicate;

/**
 * Checks that parse keys are of the expected kind.
 */
public final class HashSetWithValidation {
    private HashSetWithValidation() {
    }

    /**
     * @throws IllegalArgumentException when the key is not of the kind the validator allows
     */
    public static void assertElement(Predicate<ActionKey> validator, ActionKey key) {
        if (!validator.test(key))
            throw new IllegalArgumentException("Unexpected key " + key);
    }
}
