package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Output elements configuration for status strings.
 *
 * @param <I> type of indicator, related to status string.
 * @param <L> type of Laf, related to status string.
 */
public final class StatusStringBundle<I extends IndicatorModel, L extends StatusStringLaf> {
    private final List<StatusStringProvider<I, L>> unmodifiable;

    /** Create new bundle from specified {@code providers}.
     *
     * @param providers list of individual {@link StatusStringProvider}s, to which provided new {@code StatusStringBundle} would be related.
     */
    public StatusStringBundle(List<StatusStringProvider<I, L>> providers) {
        // Copies the caller's list before wrapping it, so later changes to that list do not reach
        // the bundle. The providers themselves are shared, not copied.
        unmodifiable = Collections.unmodifiableList(new ArrayList<StatusStringProvider<I, L>>(providers));
    }

    /** Return list of all providers, related to this {@code StatusStringBundle}.
     *
     * @return {@link List} of grouped {@link StatusStringProvider}s.
     */
    public List<StatusStringProvider<I, L>> getProviders() {
        // Always returns the same read-only view; the panel iterates it on every rebuild and
        // tooltip refresh.
        return unmodifiable;
    }
}
