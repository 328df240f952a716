/*
 * Edit panel whose editors are StudyInputComponents. Each editor write reaches ModelUpdateAction,
 * which marks the panel changed and sends an UPDATE_PANEL_COMMAND event to the current listener.
 * getPropertiesPanel builds a scrolling panel without hint buttons. Its listener copies the
 * model's values back into the script and then forwards the event, with an EventController
 * preventing nested re-entry.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModel;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.UpdateType;

import org.jetbrains.annotations.Nullable;

/**
 * Creates Panel for editable study input parameters represented at model param and which values can be changed
 * by the Panel representation of this data.
 * Shows hints with prompt which indicates to set input parameter
 */
public class StudyInputPanelEdit extends StudyInputPanelDrop<FormatStudyTableModel> {
	private FormatPanelListener listener;
	private boolean changed;

	public StudyInputPanelEdit(FormatPanelListener listener, FormatStudyTableModel model, String title,
		@Nullable String refEnginePath, ThinkScriptLafOwner lafOwner)
	{
		super(model, title, refEnginePath, lafOwner);
		setUpdatePanelListener(listener);
	}

	public StudyInputPanelEdit(FormatPanelListener listener, FormatStudyTableModel model, String title,
		ThinkScriptLafOwner lafOwner)
	{
		// Passing a null reference path means no hint buttons; scrolling is enabled.
		super(model, title, null, lafOwner, true);
		setUpdatePanelListener(listener);
	}

	//TODO extract logic from method in class that converts model changes to model updates and apply them
	public static StudyInputPanelDrop<FormatStudyTableModel> getPropertiesPanel(FormatPanelListener inputsChangedListener,
		ScriptPublicApi impl, String title, ThinkScriptLafOwner lafOwner)
	{
		FormatStudyTableModel model = new FormatStudyTableModel(impl, lafOwner.getThinkScriptLaf().getControlsFont());
		// The listener is attached after construction; until then, edits only set the changed
		// flag.
		StudyInputPanelEdit panel = new StudyInputPanelEdit(null, model, title, lafOwner);
		EventController ec = new EventController();
		panel.setUpdatePanelListener(e -> {
			// If applying the values triggers another panel event while inside this block, that
			// nested event is dropped instead of recursing.
			if (!ec.busy()) {
				ec.enter();
				try {
					panel.getModel().applyNewValuesToScript(impl);
					if (inputsChangedListener != null) {
						inputsChangedListener.formatActionPerformed(e);
					}
				} finally {
					ec.leave();
				}
			}
		});
		return panel;
	}

	public void setUpdatePanelListener(FormatPanelListener listener) {
		this.listener = listener;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	@Override
	protected StudyParameters<FormatStudyTableModel> getStudyInputEditors() {
		// Called from the base constructor. ModelUpdateAction reads listener at event time, so a
		// listener set later is still used.
		return new StudyInputComponents<>(lafOwner, new ModelUpdateAction());
	}

	class ModelUpdateAction {
		/**
		 * While this controller is busy, updates still mark the panel changed but send no event.
		 */
		protected final EventController ec = new EventController();

		public void onModelUpdate()
		{
			// changed is set before the busy check, so suppressed updates still count as changes.
			changed = true;
			if (ec.busy())
				return;

			if (listener != null) {
				listener.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PANEL_COMMAND));
			}
		}
	}
}
