/*
 * Groups the floating panel creator, the row providers and the crosshair behaviour that
 * FloatingDataBoxPainter reads. The painter builds its rows from the providers, builds and places
 * the panel through the creator, and checks the crosshair behaviour before each paint.
 */
package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FloatingDataBoxBundle<I extends IndicatorModel, L extends DataBoxLafOwner> {
    private final FloatingDataBoxCreator<L, ?> creator;
    private final List<FloatingDataBoxProvider<I, L>> unmodified;
    private final CrosshairBehaviour crosshairBehaviour;

    public FloatingDataBoxBundle(FloatingDataBoxCreator<L, ?> creator, List<FloatingDataBoxProvider<I, L>> providers,
                                 CrosshairBehaviour crosshairBehaviour) {
        this.creator = creator;
        this.crosshairBehaviour = crosshairBehaviour;
        // Rejects an empty provider list only when assertions are enabled; otherwise an empty list
        // is accepted.
        assert !providers.isEmpty();
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach the bundle, and callers cannot modify the returned list.
        unmodified = Collections.unmodifiableList(new ArrayList<>(providers));
    }

    public FloatingDataBoxCreator<L, ?> getCreator() {
        return creator;
    }

    public List<FloatingDataBoxProvider<I, L>> getProviders() {
        return unmodified;
    }

    public CrosshairBehaviour getCrosshairBehaviour() {
        return crosshairBehaviour;
    }
}
