/*
 * Binds the generic pattern cell factory to the classic pattern types. It supplies the two hooks
 * the base class declares: one builds a ClassicPatternSettingsDialog for editing an entry, and the
 * other wraps a name, parameters and display parameters into a ClassicPatternStorableModel. The
 * model, help URL and look-and-feel owner are handed unchanged to the base constructor.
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

/**
 * The six type arguments must match those of ClassicPatternSettingsDialog, because createNewDialog
 * returns that dialog as the base dialog type.
 */
public class ClassicPatternCellFactory extends
        BasePatternCellFactory<ClassicPattern,
                ClassicPatternParameters,
                ClassicPatternName,
                ClassicPatternQueryModel,
                PatternDisplayParameters,
                ClassicPatternStorableModel>
{

    public ClassicPatternCellFactory(PatternsModel model,
                                     String tlcUrl,
                                     PatternsLafOwner lafOwner) {
        super(model, tlcUrl, lafOwner);
    }

    /**
     * Every argument is passed straight through to the dialog, including the apply callback that
     * the dialog hands to its own base class.
     */
    @Override
    protected BasePatternSettingsDialog<ClassicPattern,
            ClassicPatternParameters,
            ClassicPatternName,
            ClassicPatternQueryModel,
            PatternDisplayParameters,
            ClassicPatternStorableModel>
    createNewDialog(Window owner,
                    ClassicPatternStorableModel patternModel,
                    PatternsModel model,
                    String tlcUrl,
                    PatternsLafOwner lafOwner,
                    PatternSettingsApplyCallback<ClassicPattern,
                                    ClassicPatternParameters,
                                    ClassicPatternName,
                                    ClassicPatternQueryModel,
                                    PatternDisplayParameters,
                                    ClassicPatternStorableModel>
                            applyCallback)
    {
        return new ClassicPatternSettingsDialog(owner,
                patternModel,
                model,
                tlcUrl,
                lafOwner,
                applyCallback);
    }

    /**
     * Builds a new storable model from the three given parts, with no defaults filled in here.
     */
    @Override
    protected ClassicPatternStorableModel createNewStorableModel(ClassicPatternName name,
                                                                 ClassicPatternParameters parameters,
                                                                 PatternDisplayParameters displayParameters) {
        return new ClassicPatternStorableModel(name, parameters, displayParameters);
    }
}
