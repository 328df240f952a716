/*
 * Supplies the top panel's "Format" button. The button's value text names the current key's
 * transformation parameters for its instrument. Its popup is a FredTransformationPanel seeded with
 * those parameters. Each selection in the panel builds a new subscription key from the key read
 * when the popup was built, with only the transformation replaced, and sets that key on the
 * subscription model.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.dataprovider.FredTransformationParametersUtils;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;

import javax.swing.JComponent;

class FormatButtonCreator extends TopPanelButtonCreator {

    public FormatButtonCreator(final FredLookAndFeel laf,
                               final FredSubscriptionMutableModel subscriptionModel,
                               final FredSourceDataInfoProvider sourceDataInfoProvider) {
        // The localized label goes to the base class as the button's name, together with the
        // models the popup and value text use.
        super(FORMAT_BUTTON, laf, subscriptionModel, sourceDataInfoProvider);
    }

    @Override
    protected String formatButtonValue(final FredSubscriptionKey subscriptionKey) {
        final DataTransformationParameters transformationParams =
            subscriptionKey.getTransformationParameters();
        final FredInstrument instrument = subscriptionKey.getInstrument();
        return FredTransformationParametersUtils
               .formatTransformationParametersName(transformationParams, instrument);
    }

    /**
     * Creates content of popup that will be displayed after pressing on this button
     */
    @Override
    protected JComponent createPopupContent(final FredLookAndFeel fredLaf,
                                            final FredSubscriptionMutableModel subscriptionModel) {
        // The key is read once, when the popup content is built. Every later selection derives its
        // new key from this snapshot and does not read the model again.
        final FredSubscriptionKey subscriptionKey = subscriptionModel.getSubscriptionKey();
        final DataTransformationParameters transformationParams =
            subscriptionKey.getTransformationParameters();
        return new FredTransformationPanel(
            subscriptionKey.getInstrument(), transformationParams, fredLaf, newTransformationParams -> {
                final FredSubscriptionKey newKey =
                    FredSubscriptionKey.createKeyWithTransformation(subscriptionKey, newTransformationParams);
                subscriptionModel.setSubscriptionKey(newKey);
            },
            getSourceDataInfoProvider());
    }

    /**
     * The key is looked up through LocalizerHook, with "Format" as the fallback text.
     */
    private static final String FORMAT_BUTTON =
        LocalizerHook.getString_u(
              "toschart.fred.ui.chart.toppanel.FormatButtonCreator.FormatButton",
        "Format");
}
