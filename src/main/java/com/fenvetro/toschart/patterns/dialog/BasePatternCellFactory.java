/*
 * Builds list cells for pattern models wrapped in change-tracking items and lets the user edit an
 * item through a pattern settings dialog. Each cell shows the pattern name, with a trailing
 * asterisk when the item is flagged as changed. Editing opens a dialog created by the subclass,
 * and its callback writes results straight into the list's model. A single apply replaces the
 * edited item, while apply-to-all rewrites every item whose parameters or display parameters
 * differ from the new ones. Replacement items are always flagged as changed, so rewritten rows
 * show the asterisk.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.regular.widgets.clickablelist.ChangeableListModelItem;
import com.fenvetro.toschart.regular.widgets.clickablelist.DefaultCellFactory;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;

import java.awt.Window;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class BasePatternCellFactory<B extends BasePattern, P extends AnyPatternParameters<B>,
        N extends AnyPatternName, Q extends BasePatternQueryModel<B, P, N>, D extends BasePatternDisplayParameters,
        T extends BasePatternStorableModel<B, P, N, Q, D, T>
        > extends DefaultCellFactory<ChangeableListModelItem<T>> {

    private final PatternsModel model;
    private final String tlcUrl;
    private final PatternsLafOwner lafOwner;

    protected BasePatternCellFactory(PatternsModel model, String tlcUrl, PatternsLafOwner lafOwner) {
        // The base cell factory takes its list look-and-feel and font size converter from the
        // look-and-feel owner.
        super(lafOwner.getClickableListLaf(), lafOwner.getFontSizeConverter());
        this.tlcUrl = tlcUrl;
        this.model = model;
        this.lafOwner = lafOwner;
    }

    @Override
    protected JComponent createCenterPanel(final ListComponent<ChangeableListModelItem<T>> list,
            final ChangeableListModelItem<T> element, MouseListener defaultMouseListener) {
        String text = element.getValue().getName().getName();
        // An item flagged as changed gets a "*" suffix, so a pattern named X renders as "X*".
        if (element.isChanged()) {
            text += "*";
        }
        JLabel label = new JLabel(text);
        // null foreground makes the label use its parent's foreground
        label.setForeground(null);
        // Attaching the default mouse listener to the label sends clicks on the label to the
        // list's default handling.
        label.addMouseListener(defaultMouseListener);
        return label;
    }

    @Override
    protected void edit(ListComponent<ChangeableListModelItem<T>> list, ChangeableListModelItem<T> element) {

        // The list's top-level ancestor is cast to Window to act as the dialog owner, so the list
        // must be inside a window when edit is called.
        BasePatternSettingsDialog<B, P, N, Q, D, T> dialog = createNewDialog((Window) list.getTopLevelAncestor(),
                element.getValue(), model, tlcUrl, lafOwner, new PatternSettingsApplyCallback<B, P, N, Q, D, T>() {

                    @Override
                    public void onApplyChanges(T newPatternModel) {
                        DefaultListModel<ChangeableListModelItem<T>> listModel = list.getModel();

                        // The item is looked up again when apply is pressed, so it must still be
                        // in the model: an index of -1 would make setElementAt throw.
                        int index = listModel.indexOf(element);
                        // The replacement is flagged as changed even if the new model equals the
                        // old one.
                        ChangeableListModelItem<T> changeableItem =
                                new ChangeableListModelItem<>(newPatternModel, true);
                        listModel.setElementAt(changeableItem, index);
                    }

                    @Override
                    public void onApplyToAll(P newParameters, D newDisplayParameters) {
                        DefaultListModel<ChangeableListModelItem<T>> listModel = list.getModel();

                        // Every index is visited, and setElementAt keeps the list size, so the
                        // indices stay valid throughout the loop.
                        for (int i = listModel.getSize() - 1; i >= 0; i--) {
                            T oldPatternModel = listModel.getElementAt(i).getValue();
                            // Items whose parameters and display parameters both already equal the
                            // new values are left untouched and keep their current changed flag;
                            // if either differs, the item is rebuilt.
                            if (oldPatternModel.getParameters().equals(newParameters)
                                    && oldPatternModel.getPatternDisplayParameters().equals(newDisplayParameters)) {
                                continue;
                            }
                            // Only the name carries over from the old model; both parameter
                            // objects are replaced.
                            T newPatternModel = createNewStorableModel(oldPatternModel.getName(), newParameters,
                                    newDisplayParameters);

                            listModel.setElementAt(new ChangeableListModelItem<>(newPatternModel, true), i);
                        }
                    }
                });
        Dialogs.showDialog(dialog);
    }

    /**
     * The returned dialog must report its results through the given callback.
     */
    protected abstract BasePatternSettingsDialog<B, P, N, Q, D, T> createNewDialog(Window owner,
            T patternModel, PatternsModel model, String tlcUrl, PatternsLafOwner lafOwner,
            PatternSettingsApplyCallback<B, P, N, Q, D, T> applyCallback);

    /**
     * Builds the replacement model for apply-to-all from an existing item's name and the new
     * values.
     */
    protected abstract T createNewStorableModel(N name, P newParameters,
            D newDisplayParameters);
}
