/*
 * Maps each kind of corporate-action mark to its fundamental data type and to its own storage key
 * for CorporateActionInfo values.
 */
package com.fenvetro.toschart.corporateactions.api;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public enum CorporateActionsKey {
    SPLIT(FundamentalType.SPLIT),
    DIVIDEND(FundamentalType.DIVIDEND),
    EARNINGS(FundamentalType.EARNINGS),
    /**
     * This uses the same fundamental type as EARNINGS, yet the constructor still gives it a
     * separate key object.
     */
    EARNINGS_UNCONFIRMED(FundamentalType.EARNINGS),
    CONFERENCE_CALL(FundamentalType.CONFERENCE_CALL),
    ;

    private final FundamentalType type;
    private final ItemObjectKey<CorporateActionInfo> key;

    CorporateActionsKey(FundamentalType type) {
        this.type = type;
        this.key = new ItemObjectKey<>(CorporateActionInfo.class);
    }

    public FundamentalType getType() {
        return type;
    }

    public ItemObjectKey<CorporateActionInfo> getKey() {
        return key;
    }
}
