/*
 * Base panel for inspecting a function or study call: it puts a selector for the callee above the
 * inherited content and fills the model from the call text. The selector is created through the
 * subclass, wired to the controller as its listener, and recreated when the look and feel changes.
 * Each init either rebuilds the model from the call text or only redraws the panel.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationController;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationModel;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationPanel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

import java.awt.Dimension;

import javax.swing.Box;

public abstract class CallInvocationInspector<H, M extends CallInvocationModel> extends CallInvocationPanel<H, M> {

	private SelectorWithHint<H, ThinkScriptSelector<H>> selector;

	protected CallInvocationInspector(CallInvocationController<H, M, ? extends CallInvocationPanel<H, M>> controller,
									  EditScriptOwner owner) {
		super(controller, owner);
		updateSelector();
		// The selector sits at index 0 and a 10 pixel gap is inserted right after it at index 1.
		add(Box.createVerticalStrut(10), 1);
	}

	protected abstract SelectorWithHint<H, ThinkScriptSelector<H>> createSelector();

	protected abstract M functionTextToModel(FunctionCallStack.FunctionText f);

	public void init(FunctionCallStack.FunctionText f, boolean onlyInputChanged) {
		// When only an input value changed, the selector and model are kept and the panel is
		// merely redrawn.
		if (!onlyInputChanged) {
			selector.setSelected(f.getName());
			setModel(functionTextToModel(f));
		}
		// re-display inspector
		revalidate();
		repaint();
	}

	private void updateSelector() {
		if (selector != null) {
			// The old selector is removed first, so a look-and-feel update replaces it instead of
			// adding a second one.
			remove(selector);
		}
		selector = createSelector();
		selector.addSelectorListener(getController());
		// The maximum height is capped at the preferred height so a box layout cannot stretch the
		// selector vertically.
		selector.setMaximumSize(new Dimension(selector.getMaximumSize().width, selector.getPreferredSize().height));
		add(selector, 0);
	}

	public void updateLaf() {
		updateSelector();
	}
}
