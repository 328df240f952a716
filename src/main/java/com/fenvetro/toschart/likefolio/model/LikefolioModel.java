/*
 * Holds the sentiment overlay's painting settings and two sets of division ids, and notifies
 * registered listeners when they change. setShownDivisions fires DIVISIONS_SET, and apply fires
 * MODEL_RELOAD after taking over another model's state; setAllDivisions fires nothing. The two
 * visibility flags are not stored here but are read from the external settings on every call.
 */
package com.fenvetro.toschart.likefolio.model;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LikefolioModel {

    private final transient ListenersHandler<LikefolioModelChangeEvent> listeners = new ListenersHandler<>();

    private LikefolioPaintingSettings paintingSettings = new LikefolioPaintingSettings();
    /**
     * Both sets start empty and are replaced rather than mutated, so a set returned by
     * getAllDivisions stays a fixed snapshot.
     */
    private Set<Integer> shownDivisions = Collections.emptySet();
    private Set<Integer> allDivisions = Collections.emptySet();

    private final transient LikefolioExternalSettings externalSettings;

    public LikefolioModel(LikefolioExternalSettings externalSettings) {
        this.externalSettings = externalSettings;
    }

    public LikefolioPaintingSettings getPaintingSettings() {
        return paintingSettings;
    }

    public boolean isDivisionShown(int divisionId) {
        return shownDivisions.contains(divisionId);
    }

    public void setShownDivisions(Collection<Integer> newDivisions) {
        // The input is copied, so later changes to the caller's collection do not reach the model,
        // and duplicate ids collapse. A null collection throws in the HashSet constructor before
        // any event fires.
        shownDivisions = Collections.unmodifiableSet(new HashSet<>(newDivisions));
        listeners.fireEvent(LikefolioModelChangeEvent.DIVISIONS_SET);
    }

    public void setAllDivisions(Collection<Integer> newDivisions) {
        // Unlike setShownDivisions, this fires no event, so listeners only see the new set when
        // some later event prompts them to read it.
        allDivisions = Collections.unmodifiableSet(new HashSet<>(newDivisions));
    }

    public Set<Integer> getAllDivisions() {
        return allDivisions;
    }

    public Closeable addListener(ModelListener<LikefolioModelChangeEvent> listener) {
        return listeners.addListener(listener);
    }

    public void apply(LikefolioModel modelToApply) {
        // The three references are taken over as they are, not copied, so after this call both
        // models hold the same painting settings object.
        paintingSettings = modelToApply.paintingSettings;
        allDivisions = modelToApply.allDivisions;
        shownDivisions = modelToApply.shownDivisions;
        listeners.fireEvent(LikefolioModelChangeEvent.MODEL_RELOAD);
    }

    public boolean isLikefolioShown() {
        return externalSettings.isLikefolioShown();
    }

    public boolean isFitHighLow() {
        return externalSettings.isFitHighLow();
    }

    public enum LikefolioModelChangeEvent {
        DIVISIONS_SET, MODEL_RELOAD
    }

}
