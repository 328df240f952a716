/*
 * Turns a conference-call history record into an immutable corporate action that adds the call's
 * web page to the time, status and company site kept by the base class; equality, hashing and text
 * each extend the base versions.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;

import java.util.Objects;

/**
 * A conference call, with the web page to listen to it online.
 */
public class ConferenceCallData extends CorporateAction {
    private static final long serialVersionUID = 1L;

    private final String confCallWebsite;

    public ConferenceCallData(long time, Status status, String website, String confCallWebsite) {
        super(time, status, website);
        this.confCallWebsite = confCallWebsite;
    }

    public static ConferenceCallData createFrom(ConferenceCallHistoryRecord rec, RecordCursor cur) {
        return new ConferenceCallData(rec.getTime(cur), Status.getById(rec.getStatus(cur)), rec.getWebsite(cur),
            rec.getConfCallWebsite(cur));
    }

    /**
     * The cursor must currently hold a conference-call history record, otherwise the cast throws
     * ClassCastException.
     */
    public static ConferenceCallData createFrom(RecordCursor cur) {
        return createFrom((ConferenceCallHistoryRecord) cur.getRecord(), cur);
    }

    /** Web page of the call, or null. */
    public String getConfCallWebsite() {
        return confCallWebsite;
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.CONFERENCE_CALL;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // The cast is reached only after the base check passed, and that check requires the same
        // runtime class.
        return super.equals(o) && Objects.equals(((ConferenceCallData) o).confCallWebsite, confCallWebsite);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(confCallWebsite);
    }

    @Override
    public String toString() {
        // The base text leaves the brace open, so this closes it after the extra field.
        return super.toString() + ", confCallWebsite=" + confCallWebsite + "}";
    }
}
