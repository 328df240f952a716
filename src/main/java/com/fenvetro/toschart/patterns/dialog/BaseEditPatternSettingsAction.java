/*
 * A Swing action that opens a settings dialog for one stored pattern model and sends the dialog's
 * results back through replacement functions that subclasses supply. When the action fires, it
 * finds the window of the event source, builds a callback, asks the subclass to create the dialog
 * with that callback, and shows it. Applying changes replaces the held model with the edited one
 * unless the two are equal. Applying to all hands the new parameters and display parameters to the
 * subclass's parameter replacement function.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;

public abstract class BaseEditPatternSettingsAction<B extends BasePattern, P extends AnyPatternParameters<B>,
        N extends AnyPatternName, Q extends BasePatternQueryModel<B, P, N>,
        D extends BasePatternDisplayParameters, T extends BasePatternStorableModel<B, P, N, Q, D, T>>
        extends AbstractAction {
    private static final long serialVersionUID = -7969966060724018490L;

    /**
     * Localized format with one %s placeholder, which the constructor fills with the pattern's
     * name, so a pattern named X gets the label "Edit X".
     */
    private static final String EDIT_ACTION = LocalizerHook.getString_u(
            "toschart.patterns.dialog.BaseEditPatternSettingsAction.EditAction", "Edit %s");

    /**
     * The model this action edits stays fixed, so it is always the first argument passed to the
     * replace function, even after earlier edits.
     */
    private final T patternModel;
    private final PatternsModel allPatternsModel;
    private final String tlcUrl;
    private final PatternsLafOwner lafOwner;

    protected BaseEditPatternSettingsAction(T patternModel, PatternsModel allPatternsModel, String tlcUrl,
            PatternsLafOwner lafOwner) {
        // The label is computed once here from the pattern name and is never updated afterwards.
        super(String.format(EDIT_ACTION, patternModel.getName().getName()));

        this.patternModel = patternModel;
        this.allPatternsModel = allPatternsModel;
        this.tlcUrl = tlcUrl;
        this.lafOwner = lafOwner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog's owner is the window that contains the component that fired the event.
        Window window = UiUtils.getWindowForEventSource(e.getSource());

        PatternSettingsApplyCallback<B, P, N, Q, D, T> callback = new PatternSettingsApplyCallback<B, P, N, Q, D, T>() {
            @Override
            public void onApplyChanges(T newModel) {
                // An edited model equal to the current one causes no replacement call.
                if (newModel.equals(patternModel)) {
                    return;
                }

                getReplaceModelFunc().accept(patternModel, newModel);
            }

            @Override
            public void onApplyToAll(P newParameters, D newDisplayParameters) {
                // No equality check is made here, so the subclass receives both parameter objects
                // even when nothing changed.
                getReplaceParamFunc().accept(newParameters, newDisplayParameters);
            }
        };
        BasePatternSettingsDialog<B, P, N, Q, D, T> dialog =
                createDialog(window, patternModel, allPatternsModel, tlcUrl, lafOwner, callback);
        Dialogs.showDialog(dialog);
    }

    protected abstract BasePatternSettingsDialog<B, P, N, Q, D, T> createDialog(Window window, T patternModel,
            PatternsModel allPatterns, String tlcUrl, PatternsLafOwner lafOwner,
            PatternSettingsApplyCallback<B, P, N, Q, D, T> callback);

    /**
     * Receives the current model first and its edited replacement second.
     */
    protected abstract BiConsumer<T, T> getReplaceModelFunc();
    /**
     * Receives the parameters and display parameters chosen in the dialog's apply-to-all action.
     */
    protected abstract BiConsumer<P, D> getReplaceParamFunc();
}
