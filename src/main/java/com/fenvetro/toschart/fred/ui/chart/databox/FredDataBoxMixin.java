/*
 * Builds the floating data box for FRED indicator charts. It assembles a bundle from a default box
 * creator, two row providers and the crosshair behaviour, then hands that bundle with
 * OnlyFloatingDataBox.INSTANCE to the DataBoxMixin base.
 */
package com.fenvetro.toschart.fred.ui.chart.databox;

import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxCreator;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxBundle;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.mixins.OnlyFloatingDataBox;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSubscriptionProvider;

import java.util.ArrayList;
import java.util.List;

public class FredDataBoxMixin extends DataBoxMixin<FredIndicatorModel, FredLookAndFeel> {
    public FredDataBoxMixin(FredSubscriptionProvider keyProvider, CrosshairBehaviour crosshairBehaviour) {
        // The bundle comes from a static helper because the super call must be the constructor's
        // first statement, so no local setup can run before it.
        super(createFredDataBoxBundle(keyProvider, crosshairBehaviour), OnlyFloatingDataBox.INSTANCE);
    }

    /**
     * The suppression covers the raw cast below, which is needed to put the untyped default
     * provider into the FRED-typed list.
     */
    @SuppressWarnings("unchecked")
    private static FloatingDataBoxBundle<FredIndicatorModel, FredLookAndFeel> createFredDataBoxBundle(
        FredSubscriptionProvider keyProvider, CrosshairBehaviour crosshairBehaviour)
    {
        List<FloatingDataBoxProvider<FredIndicatorModel, FredLookAndFeel>> providers = new ArrayList<>();
        // Providers sit in list order: the generic default provider first, then the FRED-specific
        // one.
        providers.add((FloatingDataBoxProvider) new DefaultFloatingDataBoxProvider(true));
        providers.add(new FredDataBoxProvider(keyProvider));
        return new FloatingDataBoxBundle<>(new DefaultFloatingDataBoxCreator<>(), providers,
            crosshairBehaviour);
    }
}
