/*
 * Rejects text that, after trimming, begins with the given prefix, and its formatted message names
 * that prefix.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ValidatePrefix implements Validation {
    private static final String PREFIX_IS_RESERVED = LocalizerHook.getString_u("toschart.widgets.validation.ValidatePrefix.PrefixIsReserved", "Prefix %s is reserved");

    private final String prefix;

    public ValidatePrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean isValid(String text) {
        // Only a match at position 0 fails: with prefix "DEF_X_", " DEF_X_a" fails and "aDEF_X_"
        // passes.
        return text.trim().indexOf(prefix) != 0;
    }

    @Override
    public String getErrorMessage() {
        return String.format(PREFIX_IS_RESERVED, prefix);
    }
}
