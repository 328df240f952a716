/*
 * Applies edits from the function inspector's parameter table to the function call in the script,
 * using the text-rewriting methods of its base class. tableChanged reacts to value-column edits
 * and chooses whether to create the argument list or to add, replace or delete one argument.
 * findParameterIndex and convertIndex translate between table rows, which follow the function's
 * declared parameter order, and argument positions in the call, where named arguments may appear
 * in any order.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.controller;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionModel;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionParameterModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.FunctionInspector;

import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Controller to {@link FunctionInspector}
 */
public class FunctionInspectorController extends CallInvocationInspectorController<FunctionImpl, FunctionModel, FunctionInspector> {
    public FunctionInspectorController(ScriptTextPane suite, EditScriptOwner owner) {
        super(owner, suite);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        final FunctionParameterModel model = (FunctionParameterModel) e.getSource();

        int column = e.getColumn();
        // Only edits in column 1 rewrite the call.
        if( column != 1)
            return;
        int row = e.getFirstRow();
        String newValue = model.getValueAt(row, column);

        List<String> values = getModel().takeParameterValues();
        if( values.isEmpty()) {
            // we have no parameters in function call. We must create it.
            final boolean canBeSet = newValue.length()> 0;
            // With no arguments written, a default or empty value needs no text, so nothing is
            // created.
            if( model.isDefaultValueAt(row) || !canBeSet) {
                return;
            }
            regenerateFunctionWithParameter(model.getParameterName(row), newValue, false,"");
            return;
        }
        final int index = findParameterIndex(row, model);
        final String initValue = model.getInitValue(row);

        // Clearing a cell restores the row's init value both in the table and in the call.
        if( newValue.length() == 0 ) {
            newValue = initValue;
            model.setValue(row, newValue);
        }
        // The row has no argument in the call yet, so a non-default value is appended as a named
        // argument.
        if (index == -1) {
            if( !model.isDefaultValueAt(row))
                addParameter(model.getParameterName(row), newValue);
            return;
        }

        final boolean valueChanged = !newValue.equalsIgnoreCase(values.get(index));
        if( !valueChanged )
            return;

        boolean setToDefaultValue = model.isDefaultValueAt(row);
        // At this point newValue is empty only when the row's init value is empty.
        boolean resetToDefault = newValue.length() == 0;
        if( setToDefaultValue || resetToDefault )
            deleteParameters(Collections.singleton(index), true);
        else
            replaceParameter(index, newValue);
    }

    protected int findParameterIndex(int row, FunctionParameterModel model ) {
        final List<String> oldNames = getModel().takeParameterNames();
        // A positional argument at the row's position is taken as that row.
        if (row < oldNames.size() && oldNames.get(row) == null) {
            return row;
        }
        FunctionImpl fu = model.getFunctionRecord();
        for (int i = 0; i < oldNames.size(); i++) {
            String parameterName = oldNames.get(i);

            if( parameterName == null ) {
                if (row == i)
                    return row;
                continue;
            }
            // Named arguments map to their declared position; e.g. in f(10, len = 5) with len
            // declared third, row 2 returns index 1.
            int idx = fu.getNamedParameterIndex(parameterName);
            if (idx != -1 && idx == row) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected String getParameterName(int i) {
        FunctionParameterModel model = getView().getModel().getParameterModel();
        return model.getParameterName(i);
    }

    @Override
    protected boolean isOptionalParameter(String name, int index) {
        FunctionParameterModel model = getView().getModel().getParameterModel();
        FunctionImpl fu = model.getFunctionRecord();
        
        // The call position is converted to the declared position before the table model is asked.
        return model.isOptionalParameter(convertIndex(fu, name, index));
    }

    @Override
    public boolean needToBeReferenced(String oldVal) {
        // Returning false means replaceStudy adds a reference prefix only when the call already
        // has one.
        return false;
    }

    @Override
    protected FunctionInspector createView() {
        return new FunctionInspector(this, getOwner());
    }


    /**
     * Returns the declared index of a named parameter, or index unchanged when the name is null or
     * the function does not find it.
     */
    public static int convertIndex(FunctionImpl fu, String name, int index) {
        int i = index;
        if( name != null ) {
            int idx = fu.getNamedParameterIndex(name);
            if (idx >= 0)
                i = idx;
        }
        return i;
    }
}
