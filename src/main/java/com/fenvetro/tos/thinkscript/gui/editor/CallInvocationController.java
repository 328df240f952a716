/*
 * Lazily creates its panel through createView and wires it up. The reset button calls onReset, and
 * each change of the offset spinner's model writes the spinner value, as a string, into the
 * panel's current model and then calls onOffsetChange. Both hooks do nothing here. The
 * SelectorListener and TableModelListener methods are left to subclasses.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

public abstract class CallInvocationController<H, M extends CallInvocationModel,
        V extends CallInvocationPanel<H, M>> implements ThinkScriptSelector.SelectorListener, TableModelListener {
    private V view; // lazy...
    private final EditScriptOwner owner;

    protected abstract V createView();

    protected CallInvocationController(EditScriptOwner owner) {
        this.owner = owner;
    }

    /**
     * Listeners are added only on the first call, when the view is created; later calls return
     * that same view.
     */
    public V getView() {
        if (view == null) {
            view = createView();
            view.getResetButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onReset();
                }
            });
            view.getOffsetControl().getModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    onJSpinnerUpdate((SpinnerModel) e.getSource());
                }
            });
        }
        return view;
    }

    public EditScriptOwner getOwner() {
        return owner;
    }

    /**
     * Goes through getView, so it creates the view if needed, and the view must already hold a
     * model.
     */
    protected String getParameterName(int i) {
        return getView().getModel().getParameterModel().getParameterName(i);
    }

    /**
     * Can also run when the panel's setModel pushes a model's offset into the spinner. setModel
     * assigns the model first, so the value is written into the new model.
     */
    private void onJSpinnerUpdate(SpinnerModel spinner) {
        String newOffset = String.valueOf(spinner.getValue());
        getView().getModel().setOffset(newOffset);
        onOffsetChange(newOffset);
    }

    protected void onOffsetChange(String newOffset) {
        //do nothing
    }

    protected void onReset() {
        // do nothing
    }

}
