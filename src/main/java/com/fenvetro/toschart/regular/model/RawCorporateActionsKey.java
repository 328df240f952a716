/*
 * Lists four kinds of corporate action, each owning a CommonObjectKey whose value type is a
 * TreeSet of CorporateActionAdapter entries.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;

import java.util.Collections;
import java.util.TreeSet;

public enum RawCorporateActionsKey{
    CONFERENCE_CALLS,
    DIVIDENDS,
    EARNINGS,
    SPLITS;

    /**
     * Because this is an instance field, each constant builds its own separate key object when the
     * enum loads.
     */
    private final CommonObjectKey<TreeSet<CorporateActionAdapter>> key = new CommonObjectKey<>(Collections.emptySet().getClass());

    public CommonObjectKey<TreeSet<CorporateActionAdapter>> getKey(){
        return key;
    }
}
