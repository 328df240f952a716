/*
 * Wraps the current ITimeMachine market data source and republishes its changes to subscribers as
 * string events. setMiData moves the listener from the old source to the new one, resets the
 * updated index and fires NEW_MIDATA. After that, the inner listener records where each change
 * starts and calls checkExpansion. checkExpansion takes the largest right expansion wanted by any
 * registered loopback at the last bar's time and fires EXPANSION_CHANGED only when that value
 * differs. While no source is set, the accessors return 0, false, or an error state.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TSDataListener;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.SubscribableModel;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NonNls;

/**
 * Represents market data for ThinkScripts
 */
public class MarketDataLogic extends SubscribableModel<String> {

    @NonNls
    public static final String NEW_MIDATA = "New midata"; //NON-NLS
    @NonNls
    public static final String EXPANSION_CHANGED = "expansion changed"; //NON-NLS

    /**
     * A set, so the same loopback added twice counts once, and one removal drops it.
     */
    private final Collection<AdditionalDataProviderLoopbacks> loopbacks = new HashSet<AdditionalDataProviderLoopbacks>();
    private final FakeTimeCalculator fakeTimeCalculator;
    private ITimeMachine miData;
    /**
     * First absolute bar index touched by the latest change; it is 0 after a full change or a
     * source swap.
     */
    private int updatedIndex;
    private int expansion;

    public MarketDataLogic(FakeTimeCalculator fakeTimeCalculator) {
        this.fakeTimeCalculator = fakeTimeCalculator;
    }

    public ITimeMachine getMiData() {
        return miData;
    }

    private final TSDataListener listener = new TSDataListener() {

        public void onFullDataChange(Timeline dataSet) {
            updatedIndex = 0;
            checkExpansion();
        }

        public void onIncrementalChange(Timeline dataSet) {
            // The index is set to the last bar index, since an incremental change updates the last bar.
            updatedIndex = miData.getSize() - 1;
            checkExpansion();
        }

        public void onError(Timeline dataSet) {
        }

        public void onCorpActionsChange(Timeline dataSet) {
        }

        public void onDataChanged(Timeline dataSet, int new_changed_from) {
            // new_changed_from is offset past the historical bars, so 5 with 100 historical bars
            // gives absolute index 105.
            updatedIndex = new_changed_from + miData.getHistoricalBarsCount();
            checkExpansion();
        }
    };


    public void setMiData(ITimeMachine miData) {
        // Detaching first stops the old source from moving updatedIndex or expansion after the
        // swap.
        if (this.miData != null) {
            this.miData.removeMiDataListener(listener);
        }
        // The argument must not be null, because the listener is registered on it directly below.
        this.miData = miData;
        updatedIndex = 0;
        this.miData.addMiDataListener(listener);
        // Fired after registration, so a subscriber such as SymbolData that reads getMiData sees
        // the new source.
        fireEvent(NEW_MIDATA);
    }

    public int getHistoricalBarsCount() {
        return miData != null ? miData.getHistoricalBarsCount() : 0;
    }

    public boolean hasError() {
        return miData == null || miData.isHasError();
    }

    public boolean isDataExists() {
        return miData != null && miData.getSize() >= 1;
    }

    public int getExpansion() {
        return expansion;
    }

    public int size() {
        return miData == null ? 0 : miData.getSize();
    }

    public long getTime(int index) {
        return miData == null ? 0 : miData.getTime(index);
    }

    public int getUpdatedIndex() {
        return updatedIndex;
    }

    public void addLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
        this.loopbacks.addAll(loopbacks);
    }

    public void removeLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
        this.loopbacks.removeAll(loopbacks);
    }

    public void checkExpansion() {
        int newExpansion = 0;
        for (AdditionalDataProviderLoopbacks loopback : loopbacks) {
            // Keeps the maximum over all loopbacks, so wanted expansions 3 and 7 give 7, and no
            // loopbacks give 0.
            newExpansion = Math.max(newExpansion, loopback.getWantedRightExpansion(getTime(size() - 1), fakeTimeCalculator));
        }
        // Returning here keeps an unchanged value from firing a redundant EXPANSION_CHANGED event.
        if (newExpansion == expansion) {
            return;
        }
        expansion = newExpansion;
        fireEvent(EXPANSION_CHANGED); //NON-NLS
    }
}
