// Stand-in for the user-interface language setting of the maker's utility library.
package com.fenvetro.util;

import java.util.Locale;

/**
 * The language of the user interface: the default locale.
 */
public class SingletonLanguageController {
    private SingletonLanguageController() {}

    public static Locale getLanguage() {
        return Locale.getDefault();
    }
}
