/*
 * Lists sort orders for search results, each with a lowercase name that both getName and toString
 * return; the whole enum is marked @NonNls because these names are not localized text.
 */
package com.fenvetro.toschart.fred.search;

import com.fenvetro.toschart.core.Named;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum FredSearchResultOrder implements Named {
    SEARCH_RANK("search rank"),
    POPULARITY("popularity"),
    UPDATED("updated"),
    OBS_END("observation end"),
    OBS_START("observation start"),
    TITLE("title"),
    FREQUENCY("frequency"),
    UNITS("units"),
    SEASONALLY_ADJ("seasonally adjusted");

    private final String name;

    FredSearchResultOrder(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
