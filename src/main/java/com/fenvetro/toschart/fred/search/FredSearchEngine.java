/*
 * Contract for running a search query asynchronously and passing either the result list or a
 * failure to a callback.
 */
package com.fenvetro.toschart.fred.search;

import java.util.List;
import java.util.function.BiConsumer;

public interface FredSearchEngine {
    void searchAsync(String query, BiConsumer<List<FredSearchResult>, Throwable> consumer);
}
