// Stand-in for the trading platform's string localizer.
package com.fenvetro.tos.localizer;

/**
 * Gives the text shown for a localization key. Only the default (English) strings exist here,
 * so the default passed by the caller is the text.
 */
public final class LocalizerHook {

    private LocalizerHook() {
    }

    /**
     * @param key          localization key
     * @param defaultValue text used when the key has no translation
     * @return the localized text, here always {@code defaultValue}
     */
    public static String getString_u(String key, String defaultValue) {
        return defaultValue;
    }
}
