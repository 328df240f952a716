/*
 * Opens the settings dialog for one classic pattern by filling the generic edit-settings base
 * action with classic pattern types. It supplies ClassicPatternSettingsDialog as the dialog to
 * build, and the local patterns model's replaceModel and replaceParameters as the functions that
 * replace a stored model and its parameters.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.Window;
import java.util.function.BiConsumer;

public class EditClassicPatternSettingsAction
    extends BaseEditPatternSettingsAction<ClassicPattern,
        ClassicPatternParameters,
        ClassicPatternName,
        ClassicPatternQueryModel,
        PatternDisplayParameters,
        ClassicPatternStorableModel> {

    private static final long serialVersionUID = -4325475421444101021L;

    /**
     * Kept here so the two replace-function getters can reach the local model.
     */
    private final PatternsModel allPatternsModel;

    public EditClassicPatternSettingsAction(ClassicPatternStorableModel patternModel, PatternsModel allPatternsModel,
        String tlcUrl, PatternsLafOwner lafOwner) {
        super(patternModel, allPatternsModel, tlcUrl, lafOwner);
        this.allPatternsModel = allPatternsModel;

    }

    /**
     * Every argument is passed straight through to the classic dialog's constructor.
     */
    @Override
    protected BasePatternSettingsDialog<ClassicPattern, ClassicPatternParameters, ClassicPatternName,
        ClassicPatternQueryModel, PatternDisplayParameters, ClassicPatternStorableModel> createDialog(Window window,
        ClassicPatternStorableModel patternModel, PatternsModel allPatternsModel, String tlcUrl,
        PatternsLafOwner lafOwner,
        PatternSettingsApplyCallback<ClassicPattern, ClassicPatternParameters, ClassicPatternName,
        ClassicPatternQueryModel, PatternDisplayParameters, ClassicPatternStorableModel> callback) {
        return new ClassicPatternSettingsDialog(window, patternModel, allPatternsModel, tlcUrl, lafOwner, callback);
    }

    @Override
    protected BiConsumer<ClassicPatternStorableModel, ClassicPatternStorableModel> getReplaceModelFunc() {
        // The method reference binds to the local model returned right now; if getLocalModel later
        // returns another object, a function already handed out still targets the earlier one.
        return allPatternsModel.getLocalModel()::replaceModel;
    }

    @Override
    protected BiConsumer<ClassicPatternParameters, PatternDisplayParameters> getReplaceParamFunc() {
        // Bound in the same way as getReplaceModelFunc, to the local model current at this call.
        return allPatternsModel.getLocalModel()::replaceParameters;
    }
}
