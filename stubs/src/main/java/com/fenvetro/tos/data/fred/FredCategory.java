// Stand-in for the platform's FRED category tree node.
package com.fenvetro.tos.data.fred;

import java.util.List;

/**
 * A FRED category: its subcategories and the series (instruments) filed directly under it.
 */
public class FredCategory {

    private final int id;
    private final String description;
    private final List<FredCategory> subcategories;
    private final List<FredInstrument> instruments;

    public FredCategory(int id, String description, List<FredCategory> subcategories, List<FredInstrument> instruments) {
        this.id = id;
        this.description = description;
        this.subcategories = subcategories;
        this.instruments = instruments;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<FredCategory> getSubcategories() {
        return subcategories;
    }

    /** Same as {@link #getSubcategories()}, for tree walks. */
    public List<FredCategory> getChildren() {
        return subcategories;
    }

    public List<FredInstrument> getInstruments() {
        return instruments;
    }
}
