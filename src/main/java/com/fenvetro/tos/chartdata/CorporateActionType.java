/*
 * Lists the four kinds of corporate action, each pairing a localized display name with the QD
 * history record that carries it; ChartDataUtils subscribes to the record of every constant, in
 * declaration order.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;

import java.util.function.Supplier;

/**
 * Kinds of corporate actions, with the QD history record that carries each.
 */
public enum CorporateActionType {
    /**
     * Each name is resolved once, when the enum is initialized, with the English text as the
     * fallback passed to the localizer.
     */
    DIVIDEND(LocalizerHook.getString_u("tos.chartdata.CorporateActionType.Dividend", "Dividend"),
        DividendHistoryRecord::getInstance),
    SPLIT(LocalizerHook.getString_u("tos.chartdata.CorporateActionType.Split", "Split"),
        SplitHistoryRecord::getInstance),
    EARNINGS(LocalizerHook.getString_u("tos.chartdata.CorporateActionType.Earnings", "Earnings"),
        EarningsHistoryRecord::getInstance),
    CONFERENCE_CALL(LocalizerHook.getString_u("tos.chartdata.CorporateActionType.ConferenceCall", "Conference Call"),
        ConferenceCallHistoryRecord::getInstance);

    private final String guiName;
    /**
     * Kept as a supplier, so the record singleton is fetched on each getRecord call instead of
     * while the enum loads.
     */
    private final Supplier<? extends DataRecord> record;

    CorporateActionType(String guiName, Supplier<? extends DataRecord> record) {
        this.guiName = guiName;
        this.record = record;
    }

    /** Localized name shown to the user. */
    public String getGuiName() {
        return guiName;
    }

    /** The history record of this kind. */
    public DataRecord getRecord() {
        return record.get();
    }
}
