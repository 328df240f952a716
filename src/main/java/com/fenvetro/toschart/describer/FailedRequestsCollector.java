/*
 * Counts failures per request string, tracking at most maxRequestsToTrack distinct requests and
 * reporting the toIncludeIntoTop most frequent, while a success forgets the request entirely. The
 * skip-list map keeps keys sorted, which fixes the order of ties in the top list.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.util.Pair;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

class FailedRequestsCollector {
    private final Map<String, Integer> requestToFailuresNum = new ConcurrentSkipListMap<>();
    private final int toIncludeIntoTop;
    private final int maxRequestsToTrack;

    public FailedRequestsCollector(int toIncludeIntoTop, int maxRequestsToTrack) {
        // Both limits must be positive and the top size cannot exceed the tracked size, e.g. (5,
        // 3) is rejected.
        if (toIncludeIntoTop <= 0) {
            throw new IllegalArgumentException("toIncludeIntoTop is expected to be a positive number");
        }
        if (maxRequestsToTrack <= 0) {
            throw new IllegalArgumentException("maxRequestsToTrack is expected to be a positive number");
        }
        if (toIncludeIntoTop > maxRequestsToTrack) {
            throw new IllegalArgumentException("maxRequestsToTrack is expected to be >= toIncludeIntoTop");
        }
        this.toIncludeIntoTop = toIncludeIntoTop;
        this.maxRequestsToTrack = maxRequestsToTrack;
    }

    @NotNull
    public List<Pair<String, Integer>> getTopRequests() {
        // The stable sort runs over keys in ascending order, so requests with equal counts are
        // listed alphabetically.
        return requestToFailuresNum.entrySet().stream()
            .sorted(Comparator.<Map.Entry<String, Integer>>comparingInt(Map.Entry::getValue).reversed())
            .limit(toIncludeIntoTop)
            .map(entry -> new Pair<>(entry.getKey(), entry.getValue()))
            .collect(Collectors.toList());
    }

    /**
     * Synchronized so two new requests cannot both pass the size check. Returns false only for a
     * new request when the map is full: with a limit of 2 and "a", "b" tracked, failure("c")
     * returns false while failure("a") raises its count to 2.
     */
    public synchronized boolean failure(@NotNull String request) {
        if (requestToFailuresNum.computeIfPresent(request, (key, value) -> value + 1) != null) {
            return true;
        }
        if (requestToFailuresNum.size() < maxRequestsToTrack) {
            requestToFailuresNum.putIfAbsent(request, 1);
            return true;
        }
        return false;
    }

    /**
     * Removal frees a slot, so a later new failure can be tracked again.
     */
    public void success(String request) {
        requestToFailuresNum.remove(request);
    }


    public int size() {
        return requestToFailuresNum.size();
    }
}
