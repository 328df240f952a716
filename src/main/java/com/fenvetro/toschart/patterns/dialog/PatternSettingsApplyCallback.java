/*
 * Declares the two ways a pattern settings dialog hands results back: onApplyChanges receives one
 * complete storable model, while onApplyToAll receives only parameter and display settings, with
 * no name or query part.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;

public interface PatternSettingsApplyCallback<B extends BasePattern, P extends AnyPatternParameters<B>, N extends AnyPatternName, Q extends BasePatternQueryModel<B, P, N>, D extends BasePatternDisplayParameters, T extends BasePatternStorableModel<B, P, N, Q, D, T>> {

    void onApplyChanges(T patternStorableModel);

    void onApplyToAll(P patternParameters, D displayParameters);

}
