/*
 * Connects the live local patterns model to a StyleSet. Loading decodes the style's JSON string
 * and copies it into the live model. Reset copies a default-constructed model, and saving writes
 * the live model back as JSON. The live instance is kept and updated in place, so whoever shares
 * it sees every change.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.facade.mixins.MixinStyleLoader;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;

public class PatternStyleLoader implements MixinStyleLoader<StyleSet> {
    /**
     * Default-constructed settings that reset copies from; they are only read, never modified.
     */
    private static final LocalPatternsModel DEFAULT_MODEL = new LocalPatternsModel();

    private final LocalPatternsModel currentStyle;

    protected PatternStyleLoader(LocalPatternsModel currentStyle) {
        this.currentStyle = currentStyle;
    }

    @Override
    public void resetToFactoryDefault() {
        apply(DEFAULT_MODEL);
    }

    @Override
    public void loadStyle(StyleSet styleSet) {
        String encodedPatternsModel = styleSet.getEncodedPatternsModel();
        LocalPatternsModel localPatternsModel = PatternEncoder.INSTANCE.decodeLocal(encodedPatternsModel);
        // A style with no decodable patterns string leaves the current model untouched.
        if (localPatternsModel == null) {
            return;
        }

        apply(localPatternsModel);
    }

    private void apply(LocalPatternsModel localPatternsModel) {
        // Both the show flag and the pattern content are copied into the existing instance rather
        // than replacing it.
        currentStyle.setShowPatterns(localPatternsModel.isShowPatterns());
        currentStyle.setModel(localPatternsModel);
    }

    @Override
    public void saveToStyle(StyleSet styleSet, boolean explicitRequest) {
        // Only explicit requests save; other saves leave the stored string as it was.
        if (!explicitRequest) {
            return;
        }

        String encodedModel = PatternEncoder.INSTANCE.encodeLocal(currentStyle);
        styleSet.setEncodedPatternsModel(encodedModel);
    }
}
