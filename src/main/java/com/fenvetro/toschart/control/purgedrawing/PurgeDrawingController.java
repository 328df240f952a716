/*
 * Runs the remove-old-drawings feature by owning a PurgeDrawingModel, listening to it, and on each
 * model event recounting all drawings and old drawings in the chart's drawing storage before
 * asking the dialog to redraw. A drawing counts as old only when its metadata marks it intraday
 * and its creation time falls before now minus the configured number of days. The Remove button's
 * listener asks for confirmation, then removes matching drawings through storage as one named
 * undoable step, then refreshes again. Updates do nothing until showView has created the dialog.
 */
package com.fenvetro.toschart.control.purgedrawing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingMetaData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Predicate;

public class PurgeDrawingController implements ModelListener<PurgeDrawingModel.Event> {

	private final static String CONFIRM_DELETION_ALL = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingController.ConfirmDeletionAll",
					"Do you want to remove all %1$d old drawings from \"%2$s\"?");
	private final static String REMOVE_OLD_DRAWINGS = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingController.RemoveOldDrawingsDialogTitle",
					"Remove Old Drawings");
	private final static String REMOVE_OLD_UNDO_NAME = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingController.RemoveOldUndoName",
					"remove old drawings");

	private final PurgeDrawingModel model;
	private final ActionListener deleteListener;
	private PurgeDrawingDialog view;


	public PurgeDrawingController(ChartContext context) {
		this.model = new PurgeDrawingModel(context);
		// Registering here means model events can arrive before showView; update ignores them
		// until a view exists.
		this.model.addListener(this);

		this.deleteListener = new DeleteListener();
	}

	public void showView() {
		Frame frameForComponent = model.getContext().getCommands()
				.getChart().getParentFrame();

		view = new PurgeDrawingDialog(frameForComponent, model,
				deleteListener, model.getContext().getLookAndFeel(),
				model.getContext().getLookAndFeel().getFontSizeConverter());
		// The dialog is modal, so setVisible blocks until it closes; counts and labels must be
		// filled in before that call.
		update();
		view.setLocationRelativeTo(frameForComponent);
		view.setVisible(true);
	}

	@Override
	public void onModelChange(PurgeDrawingModel.Event event) {
		update();
	}

	/**
	 * The cutoff is taken once when the filter is built, so every drawing in one count or removal
	 * is judged against the same instant; with a 21-day limit the cutoff is 1,814,400,000 ms
	 * before now, and a drawing created exactly at the cutoff is kept.
	 */
	private static Predicate<DrawingModel> createOldDrawingsFilter(long timeLimit) {
		final long expirationLimit = (System.currentTimeMillis() - timeLimit);
		return (drawingModel -> {
			final DrawingMetaData metaData = drawingModel.getMetaData();
			return metaData.isIntraday() && metaData.getCreationTime() < expirationLimit;
		});
	}

	private void update() {
		if (view == null)
			return;
		updateModel();
		view.updateView();
	}

	/**
	 * Refreshes both cached counts in the model; days become milliseconds at 86,400,000 per day in
	 * long arithmetic, so 30 days gives 2,592,000,000, above the int maximum.
	 */
	private void updateModel() {
		DrawingStorage drawingStorage = model.getContext().getDrawingStorage();
		// days to milliseconds
		long timeLimit = model.getTimeLimitInDays() * 86400000L;

		model.setDrawingsAmount(drawingStorage.countAllDrawings());
		model.setOldDrawingsAmount(countOldDrawings(timeLimit));
	}

	public int countOldDrawings(long timeLimit) {
		DrawingStorage drawingStorage = model.getContext().getDrawingStorage();
		return drawingStorage.countDrawings(createOldDrawingsFilter(timeLimit));
	}

	private class DeleteListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DrawingStorage drawingStorage = model.getContext().getDrawingStorage();
			DrawingSetInfo drawingSet = drawingStorage
					.getSyncDrawingStorage()
					.getSelectedDrawingSetInfo();
			// With no selected drawing set nothing is asked or removed.
			if (drawingSet == null)
				return;
			String setName = DrawingStorage.getUiDrawingSetName(drawingSet);
			// The count shown is the one cached by the last update, e.g. 40 for a set named X
			// yields "Do you want to remove all 40 old drawings from "X"?".
			String message = String.format(CONFIRM_DELETION_ALL, model.getOldDrawingsAmount(), setName);
			boolean confirmed = DialogUtils.showConfirmDialog(view, message,
					REMOVE_OLD_DRAWINGS);
			if (confirmed)
				deleteDrawings();
		}

		private void deleteDrawings() {
			ChartContext context = model.getContext();
			DrawingStorage drawingStorage = context
					.getDrawingStorage();
			// days to milliseconds
			long timeLimit = model.getTimeLimitInDays() * 86400000L;
			// The filter is rebuilt here, so its cutoff is the moment of confirmation; the undo
			// name labels this removal as a single undo step.
			drawingStorage.removeDrawings(createOldDrawingsFilter(timeLimit), REMOVE_OLD_UNDO_NAME);

			// Recounts and redraws so the dialog reflects storage after the removal.
			update();
		}
	}
}
