/*
 * Builds the product curve data box, which shows only the floating box. The constructor assembles
 * a provider bundle and hands it to the base mixin together with OnlyFloatingDataBox. The bundle
 * lists a default provider and the product curve provider first, followed by any providers the
 * caller supplies.
 */
package com.fenvetro.toschart.productcurve.databox;

import com.fenvetro.toschart.crosshair.SimpleCrosshairBehaviour;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxCreator;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxBundle;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.mixins.OnlyFloatingDataBox;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixin to display the product curve floating data box.
 */
public class PdcDataBoxMixin extends DataBoxMixin<PdcIndicatorModel, PdcLookAndFeel> {

    public PdcDataBoxMixin(List<FloatingDataBoxProvider<PdcIndicatorModel, PdcLookAndFeel>> dataBoxProviders) {
        super(createFloatingDataBoxBundle(dataBoxProviders), OnlyFloatingDataBox.INSTANCE);
    }

    private static FloatingDataBoxBundle<PdcIndicatorModel, PdcLookAndFeel> createFloatingDataBoxBundle(
        List<FloatingDataBoxProvider<PdcIndicatorModel, PdcLookAndFeel>> additionalProviders)
    {
        int length = additionalProviders.size();
        // The capacity is the caller's count plus the two built-in providers. The built-ins always
        // come before the additional providers in list order.
        List<FloatingDataBoxProvider<PdcIndicatorModel, PdcLookAndFeel>> providers = new ArrayList<>(length + 2);
        providers.add(new DefaultFloatingDataBoxProvider<>(false));
        providers.add(new PdcDataBoxProvider());
        providers.addAll(additionalProviders);
        // The bundle pairs the list with the default box creator and the simple crosshair
        // behaviour, so the caller controls only the extra providers.
        return new FloatingDataBoxBundle<>(new DefaultFloatingDataBoxCreator<>(), providers, SimpleCrosshairBehaviour.INSTANCE);
    }
}
