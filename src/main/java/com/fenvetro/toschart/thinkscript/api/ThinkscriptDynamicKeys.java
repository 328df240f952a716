/*
 * Holds constant object keys for per-symbol HLOC styles, hidden symbols and a flag for multiple
 * price bar coloring. The private constructor prevents instances.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ThinkscriptDynamicKeys {

    /**
     * The key's class is the runtime class of Collections.emptyMap(), because a generic
     * Map<String, ChartHlocStyle> has no class literal.
     */
    public static final CommonObjectKey<Map<String, ChartHlocStyle>> SYMBOL_HLOC_STYLE =
        new CommonObjectKey<>(Collections.<String, ChartHlocStyle>emptyMap().getClass());
    public static final CommonObjectKey<Set<String>> SYMBOL_HIDING =
        new CommonObjectKey<>(Collections.emptySet().getClass());
    public static final CommonObjectKey<Boolean> MULTIPLE_PRICE_BAR_COLORING =
        new CommonObjectKey<>(Boolean.class);

    private ThinkscriptDynamicKeys() { }
}
