/*
 * Moves manual corrections between the shared CorrectionsMap instance and text holding one
 * correction per line in the Correction.prepareString format. setCorrections replaces everything
 * stored with what parses from the text, dropping lines that fail, and getCorrections writes all
 * change corrections first, then all remove corrections.
 */
package com.fenvetro.toschart.model;

import com.dxfeed.event.candle.CandlePeriod;

import java.util.Objects;
import java.util.Set;

/**
 * Class for additional manipulations with manual corrections
 */
public class CorrectionsHelper {

    private CorrectionsHelper() {
    }

    /**
     * Clears before loading, so corrections absent from the text are lost; each parsed line goes
     * through addCorrection, so a later line can displace an earlier colliding one.
     */
    public static void setCorrections(String corrections) {
        CorrectionsMap.getInstance().clearCorrections();
        loadManualCorrections(corrections);
    }

    private static void loadManualCorrections(String corrections) {
        final CorrectionsMap corrections_list = CorrectionsMap.getInstance();
        corrections.lines()
            .map(Correction::restoreCorrection)
            .filter(Objects::nonNull)
            .forEach(corrections_list::addCorrection);
    }

    public static String getCorrections() {
        CorrectionsMap corrections = CorrectionsMap.getInstance();
        StringBuilder sb = new StringBuilder();
        //params of corrections that change existing data
        Set<String> keys = corrections.getChangeCorrectionsKeySet();
        if (keys != null)
            for (String key : keys)
                for (Correction correction : corrections.getChangeCorrections(key))
                    sb.append(correction.prepareString());

        //params of corrections that remove existing data
        keys = corrections.getRemoveCorrectionsKeySet();
        if (keys != null)
            for (String key : keys)
                for (Correction correction : corrections.getRemoveCorrections(key))
                    sb.append(correction.prepareString());
        return sb.toString();
    }

    /**
     * Searches only change corrections; a match needs the period to fit, applied set, equal times
     * per BaseUtils.equalTimes with the daily flag, and an exactly equal sequence. Returns the
     * first match found, or null.
     */
    public static Correction findChangeCorrection(String symbol, double time, double sequence, CandlePeriod candlePeriod, CorrectionsMap map) {
        for (Correction cor : map.getChangeCorrections(symbol))
            if (cor.appliesToPeriod(candlePeriod) && cor.isApplied() && BaseUtils.equalTimes(cor.getTime(), time, cor.isDaily()) && cor.getSequence() == sequence)
                return cor;
        return null;
    }
}
