/*
 * Mutable corrections model that stores corrections in the shared CorrectionsMap singleton and
 * broadcasts each change to subscribers. Adding or removing updates the map first and then fires
 * an ADD or CANCEL event, so listeners such as CorrectionEventsApplier run after the map has
 * changed. Queries read both the change and remove lists for a symbol and keep those that apply to
 * the given candle period.
 */
package com.fenvetro.toschart.correction;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.correction.api.CorrectionEvent;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.model.Correction;
import com.fenvetro.toschart.model.CorrectionsMap;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class DefaultCorrectionsModel extends SubscribableModel<CorrectionEvent> implements MutableCorrectionsModel {

    @Override
    public Correction addCorrection(@NotNull Correction correction, int index) {
        CorrectionsMap.getInstance().addCorrection(correction);
        // The event is fired after the map update, so a listener that reads the map sees the new
        // correction; the caller's index is passed through unchanged.
        fireEvent(new CorrectionEvent(correction, CorrectionEvent.EventType.ADD, index));
        return correction;
    }

    @Override
    public void removeCorrection(@NotNull Correction correction) {
        CorrectionsMap.getInstance().cancelCorrection(correction);
        // Cancel events carry -1 as the index because cancelling needs no position.
        fireEvent(new CorrectionEvent(correction, CorrectionEvent.EventType.CANCEL, -1));
    }

    @Override
    public Collection<Correction> getCorrections(String symbol, CandlePeriod candlePeriod) {
        // Change corrections are added first and remove corrections after them, each in the map's
        // order; a correction present in both lists would appear twice.
        Collection<Correction> corrections = new ArrayList<>();
        for (Correction correction: CorrectionsMap.getInstance().getChangeCorrections(symbol)) {
            if (correction.appliesToPeriod(candlePeriod)) {
                corrections.add(correction);
            }
        }
        for (Correction correction: CorrectionsMap.getInstance().getRemoveCorrections(symbol)) {
            if (correction.appliesToPeriod(candlePeriod)) {
                corrections.add(correction);
            }
        }
        // A fresh list is built per call, so the read-only view does not reflect later map
        // changes.
        return Collections.unmodifiableCollection(corrections);
    }
}
