/*
 * Carries one correction change to listeners: the correction, whether it was added or cancelled,
 * and the index supplied with it. The fields are package-private and not final.
 */
package com.fenvetro.toschart.correction.api;

import com.fenvetro.toschart.model.Correction;

public class CorrectionEvent {
    Correction correction;
    EventType type;
    /**
     * Position given with an ADD; DefaultCorrectionsModel sets -1 for CANCEL.
     */
    int index;

    public CorrectionEvent(Correction correction, EventType type, int index) {

        this.correction = correction;
        this.type = type;
        this.index = index;
    }

    public Correction getCorrection() {
        return correction;
    }

    public EventType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public enum EventType {
        ADD,
        CANCEL
    }
}
