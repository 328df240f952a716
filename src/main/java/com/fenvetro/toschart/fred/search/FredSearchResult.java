/*
 * Pairs a matched instrument with an integer relevance score. In LocalFredSearchEngine the score
 * counts the query words found in the symbol and in the description, so a higher number means more
 * matching words.
 */
package com.fenvetro.toschart.fred.search;

import com.fenvetro.tos.data.fred.FredInstrument;

import org.jetbrains.annotations.NonNls;

public class FredSearchResult {
    private final FredInstrument instrument;
    private final int relevance;

    public FredSearchResult(FredInstrument instrument, int relevance) {
        this.instrument = instrument;
        this.relevance = relevance;
    }

    public FredInstrument getInstrument() {
        return instrument;
    }

    public int getRelevance() {
        return relevance;
    }

    @NonNls
    @Override
    public String toString() {
        return "FredSearchResult{" +
            "relevance=" + relevance +
            ", instrument=" + instrument +
            '}';
    }
}
