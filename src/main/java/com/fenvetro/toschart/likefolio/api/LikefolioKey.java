/*
 * Typed keys for looking up Likefolio data in chart data. EMPTY_DATA_KEY feeds the indicators'
 * hidden check, where a missing or true value hides them.
 */
package com.fenvetro.toschart.likefolio.api;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class LikefolioKey {

    @SuppressWarnings("unchecked")
    public static final CommonObjectKey<StatsContent> DIVISIONS_KEY = new CommonObjectKey<>(StatsContent.class);

    public static final ItemObjectKey<StatsItem> STATS_KEY = new ItemObjectKey<>(StatsItem.class);

    public static final CommonObjectKey<Boolean> EMPTY_DATA_KEY = new CommonObjectKey<>(Boolean.class);

    private LikefolioKey() {
    }
}
