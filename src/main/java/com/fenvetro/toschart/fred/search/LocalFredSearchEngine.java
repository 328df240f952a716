/*
 * Searches an in-memory list of instruments by matching lowercase query words against their
 * symbols and descriptions. searchAsync runs each search on a search executor, either a dedicated
 * single thread or the caller's thread. It hands results to the consumer on a result executor and
 * drops those of any request superseded by a newer one. A finished search caches its words and
 * matches, so a following query whose every word contains some previous word scans only those
 * matches. The volatile cancelled flag lets a new request stop a running scan midway.
 */
package com.fenvetro.toschart.fred.search;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LocalFredSearchEngine implements FredSearchEngine {
    /**
     * Runs each task immediately on the calling thread, which makes the search or the delivery
     * synchronous.
     */
    private static final Executor CURRENT_THREAD_EXECUTOR = Runnable::run;
    private static final Logging log = Logging.getLogging(LocalFredSearchEngine.class);
    private static final String[] NO_QUERY = new String[0];
    private static final Pattern QUERY_SPLIT_PATTERN = Pattern.compile("\\s+");

    private final Executor searchExecutor;
    private final Executor resultProcessingExecutor;
    private final List<FredInstrument> allDescriptions;
    /**
     * lastQuery and lastResult are read and written only inside search; NO_QUERY makes the first
     * search a full scan.
     */
    private String[] lastQuery = NO_QUERY;
    private List<FredInstrument> lastResult;
    /**
     * Set by searchAsync and cleared when a search task starts; a scan that sees it set abandons
     * its work.
     */
    private volatile boolean cancelled;
    /**
     * Number of the most recent request; only its results are delivered.
     */
    private final AtomicLong latestRequestId = new AtomicLong();

    public LocalFredSearchEngine(Stream<FredInstrument> allInstruments, boolean searchInASeparateThread) {
        this(allInstruments, searchInASeparateThread, CURRENT_THREAD_EXECUTOR);
    }

    /**
     * @param allInstruments instruments to search from
     * @param searchInASeparateThread whether to create an internal executor for search tasks
     * @param resultProcessingExecutor executor that results should be delivered in
     */
    public LocalFredSearchEngine(Stream<FredInstrument> allInstruments, boolean searchInASeparateThread, Executor resultProcessingExecutor)
    {
        this.searchExecutor =
            searchInASeparateThread ? NamedThreadFactory.createSingleThreadExecutor("FredSearchThread")
                : CURRENT_THREAD_EXECUTOR;
        this.resultProcessingExecutor = resultProcessingExecutor;
        this.allDescriptions = allInstruments.collect(Collectors.toList());
        // Until a search completes, the cached result is the full instrument list.
        this.lastResult = allDescriptions;
    }


    @Override
    public void searchAsync(String query, BiConsumer<List<FredSearchResult>, Throwable> consumer) {
        // The flag is raised before the new task is queued so that a scan in progress stops; the
        // new task clears it again when it begins.
        cancelled = true;
        long requestId = latestRequestId.incrementAndGet();
        CompletableFuture<List<FredSearchResult>> request = CompletableFuture.supplyAsync(() -> search(query), searchExecutor);
        request.whenCompleteAsync((result, error) -> {
            // Both checks are needed: the flag drops results while a newer request is still
            // pending, and the id drops them once the newer task has already cleared the flag. A
            // failure reaches the consumer with a null result.
            if (!cancelled && requestId == latestRequestId.get()) {
                consumer.accept(result, error);
            }
        }, resultProcessingExecutor);
    }

    private List<FredSearchResult> search(String query) {
        cancelled = false;

        query = query.trim();
        if (query.isEmpty()) {
            // Blank input yields an empty list and leaves the cached query and matches untouched.
            return Collections.emptyList();
        }

        long startTime = System.currentTimeMillis();

        String[] newQuery = toWordsSeq(query);
        // Example: after "gdp", the query "gdpc" scans only the earlier matches, while "gdp real"
        // does a full scan because "real" contains no previous word.
        boolean searchInLastResult = canDoIncrementalSearch(newQuery, lastQuery);
        List<FredInstrument> descriptionsToSearch = searchInLastResult ? lastResult : allDescriptions;
        List<FredSearchResult> searchResult = searchInInstruments(newQuery, descriptionsToSearch);
        // A scan cut short by cancellation, or one finished just as a newer request arrived, must
        // not overwrite the cached query and matches.
        if (cancelled) { // a newer search was requested meanwhile
            return Collections.emptyList();
        }

        lastQuery = newQuery;
        // Only the instruments are cached; relevance is recomputed against the next query's words.
        lastResult = searchResult.stream().map(FredSearchResult::getInstrument).collect(Collectors.toList());

        if (log.debugEnabled()) {
            long time = System.currentTimeMillis() - startTime;
            log.debug("Search for " + query + " took " + time + " ms");
        }
        return Collections.unmodifiableList(searchResult);
    }

    private static boolean canDoIncrementalSearch(String[] newQueryWords, String[] lastQueryWords) {
        // An empty previous query, which is the initial state, forces a full scan.
        if (newQueryWords.length == 0 || lastQueryWords.length == 0) {
            return false;
        }
        for (String newWord : newQueryWords) {
            boolean extendsPrevWord = false;
            for (String prevWord : lastQueryWords) {
                // Containment makes the narrowing exact: any text containing the new word also
                // contains the previous word, so every instrument it matches scored at least 1
                // last time and is in the cached list.
                if (!prevWord.isEmpty() && newWord.contains(prevWord)) {
                    extendsPrevWord = true;
                    break;
                }
            }
            if (!extendsPrevWord) {
                return false;
            }
        }
        return true;
    }

    private List<FredSearchResult> searchInInstruments(String[] queryWords, List<FredInstrument> instruments) {
        List<FredSearchResult> searchResults = new ArrayList<>();
        int instrumentsAmount = instruments.size();
        for (int i = 0; i < instrumentsAmount; i++) {
            FredInstrument instrument = instruments.get(i);
            // Checked once per instrument so that a newer request stops a long scan quickly; the
            // partial list is discarded.
            if (cancelled) {
                if (log.debugEnabled()) {
                    double processed = (double) i / instrumentsAmount * 100;
                    log.debug(String.format("cancelled, processed: %.2f%%", processed));
                }
                return Collections.emptyList();
            }
            String symbol = instrument.getSymbol().toLowerCase();
            String description = instrument.getDescription().toLowerCase();

            // Each query word scores one point for appearing in the symbol and one for appearing
            // in the description. For example, the words "ab" and "rate" against symbol "abc1" and
            // description "interest rate" score 2.
            int relevance = 0;
            for (String queryWord : queryWords) {
                if (symbol.contains(queryWord)) {
                    relevance++;
                }
                if (description.contains(queryWord)) {
                    relevance++;
                }
            }
            // Instruments that match no word are left out; results keep the input order and are
            // not sorted by relevance.
            if (relevance > 0) {
                searchResults.add(new FredSearchResult(instrument, relevance));
            }
        }

        return searchResults;
    }


    private static String[] toWordsSeq(String query) {
        String preparedQuery = query.trim().toLowerCase();
        // Splits on runs of whitespace; the input is already trimmed, so no empty leading word
        // appears. Lowercasing follows the default locale, as it does for symbols and
        // descriptions.
        return QUERY_SPLIT_PATTERN.split(preparedQuery);
    }

}
