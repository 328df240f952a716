/*
 * Indexes a category tree so categories can be looked up by id and instruments by symbol. The
 * constructor walks the whole tree from the root with TreeVisitor, collecting every category. It
 * then gathers the instruments of all collected categories. Both maps are built once here and are
 * not modified afterwards by this class.
 */
package com.fenvetro.toschart.fred.model;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class FredModel {
    private final FredCategory rootCategory;
    private final Map<Integer, FredCategory> allCategories;
    private final Map<String, FredInstrument> allInstruments;

    public FredModel(FredCategory rootCategory) {
        this.rootCategory = Objects.requireNonNull(rootCategory);
        Map<Integer, FredCategory> allCategories = new HashMap<>();
        // The walk is depth-first with each parent before its children; if two categories share an
        // id, the one visited later replaces the earlier entry.
        new TreeVisitor<>(rootCategory, FredCategory::getChildren).visit(node -> allCategories.put(node.getId(), node));

        this.allCategories = Collections.unmodifiableMap(allCategories);

        Map<String, FredInstrument> allInstruments = new HashMap<>();
        allCategories.values().stream()
            .flatMap(fredCategory -> fredCategory.getInstruments().stream())
            .forEach(instrument -> allInstruments.put(instrument.getSymbol(), instrument));

        this.allInstruments = allInstruments;
    }

    public FredCategory getRootCategory() {
        return rootCategory;
    }

    /**
     * Returns null for an id that is not in the tree.
     */
    public FredCategory getCategory(int id) {
        return allCategories.get(id);
    }

    public FredInstrument getInstrument(String symbol) {
        return allInstruments.get(symbol);
    }

    public Stream<FredInstrument> instrumentsStream() {
        return allInstruments.values().stream();
    }
}
