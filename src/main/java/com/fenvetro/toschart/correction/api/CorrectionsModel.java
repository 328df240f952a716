/*
 * Read-only access to corrections, filtered by symbol and candle period, plus subscription to
 * CorrectionEvent notifications on changes.
 */
package com.fenvetro.toschart.correction.api;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.model.Correction;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Collection;

public interface CorrectionsModel extends Subscribable<CorrectionEvent> {
    Collection<Correction> getCorrections(String symbol, CandlePeriod candlePeriod);
}
