/*
 * Builds the modal dialog for removing old drawings: a days spinner on top, a drawing-set summary
 * label in the middle, a notification row below, and a footer with Remove and Cancel. Spinner and
 * checkbox edits are written straight into PurgeDrawingModel; only a change of the day limit makes
 * the model fire an event, after which the controller recounts and calls updateView, which reads
 * the model back into the widgets. The widget fields are assigned while the panels are built in
 * the constructor and are used later by listeners and updateView, so updateView must not run
 * before construction finishes.
 */
package com.fenvetro.toschart.control.purgedrawing;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

public class PurgeDrawingDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final static String REMOVE_OLD_DRAWINGS_DIALOG_TITLE = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.RemoveOldDrawingsDialogTitle",
					"Remove Old Drawings");

	private final static String NOTIFY_IF_DRAWINGS_MORE_PREFIX = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.NotifyIfThereAreOver",
			" Notify me if there are over ");

	private final static String NOTIFY_IF_DRAWINGS_MORE_POSTFIX = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.OldDrawingsOnChart",
			" old drawings on chart");

	private final static String REMOVE_BUTTON = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.RemoveButton",
					"Remove");
	private final static String REMOVE_OLDER_DRAWINGS_PREFIX = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.RemoveOlderDrawingsLabel",
					"Remove drawings older than ");
	private final static String REMOVE_OLDER_DRAWINGS_POSTFIX = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.DaysLabel",
					" days");
	private final static String DRAWINGS_INFO = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.DrawingsInfo",
					"Drawing set: %1$s (%2$d drawings, %3$d old will be removed) ");
	private final static String STATUS_STRING = LocalizerHook
			.getString_u("toschart.control.purgedrawing.PurgeDrawingDialog.StatusString",
					"%d drawings will be removed");
	/**
	 * A single space rather than empty text gives the label a line's height when the dialog is
	 * first packed.
	 */
	private static final String EMPTY_STATUS = " ";

	private final PurgeDrawingModel model;
	private final FontSizeConverter fontSizeConverter;

	private JLabel buttonStatusLabel;
	private JLabel drawingSetInfoLabel;
	private JSpinner timeLimit;
	private JSpinner drawingAmount;
	private JButton delete;

	/**
	 * The Remove action is supplied by the caller; this class only attaches it to the button.
	 */
	PurgeDrawingDialog(Frame owner, final PurgeDrawingModel model,
					   ActionListener deleteListener,
					   DialogComponentFactoryOwner factoryOwner,
					   FontSizeConverter fontSizeConverter) throws HeadlessException {
		super(owner, REMOVE_OLD_DRAWINGS_DIALOG_TITLE);

		this.model = model;
		this.fontSizeConverter = fontSizeConverter;

		init(deleteListener, factoryOwner);

		setResizable(false);
		// Modal, so the caller's setVisible(true) blocks until the dialog is disposed by Cancel or
		// the window close.
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		pack();
		setLocationRelativeTo(owner);
	}

	private void init(ActionListener deleteListener, DialogComponentFactoryOwner factoryOwner) {
		final JPanel settingPanel = factoryOwner.getDialogComponentFactory().createDialogContentPanel();
		settingPanel.add(createTimeLimitPanel(factoryOwner), BorderLayout.NORTH);
		settingPanel.add(createDrawingStatisticsPanel(), BorderLayout.CENTER);
		settingPanel.add(createDrawingNotificationRow(), BorderLayout.SOUTH);

		Container contentPanel = getContentPane();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(settingPanel, BorderLayout.CENTER);
		contentPanel.add(createButtonPanel(deleteListener, factoryOwner), BorderLayout.SOUTH);
	}

	/**
	 * The checkbox enables the threshold spinner only while notifications are on; the spinner
	 * field must be assigned before any checkbox change fires, which holds because listeners run
	 * after construction.
	 */
	private JPanel createDrawingNotificationRow() {
		boolean notificationsEnabled = model.isNotificationsEnabled();
		final JCheckBox notificationCheckBox = new JCheckBox();
		notificationCheckBox.setSelected(notificationsEnabled);
		// Change listeners on a checkbox fire on every button-model change, not only selection;
		// writing the same selection again is harmless.
		notificationCheckBox.addChangeListener(e -> {
			boolean selected = notificationCheckBox.isSelected();
			model.setNotificationEnabled(selected);
			drawingAmount.setEnabled(selected);
		});

		// Allowed threshold range is 1 to 200; SpinnerNumberModel throws IllegalArgumentException
		// if the stored value lies outside it, which the default of 100 does not.
		drawingAmount = new JSpinner(new SpinnerNumberModel(
				model.getOldDrawingNotificationAmount(), 1, 200, 1));
		drawingAmount.setEnabled(notificationsEnabled);
		// This setter fires no model event, so editing the threshold does not trigger a recount.
		drawingAmount.addChangeListener(e -> model.setOldDrawingNotificationAmount(
				(int) drawingAmount.getModel().getValue()));

		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		panel.add(notificationCheckBox);
		panel.add(new JLabel(NOTIFY_IF_DRAWINGS_MORE_PREFIX));
		panel.add(drawingAmount);
		panel.add(new JLabel(NOTIFY_IF_DRAWINGS_MORE_POSTFIX));
		return panel;
	}

	private JPanel createButtonPanel(ActionListener deleteListener, DialogComponentFactoryOwner factoryOwner) {
		buttonStatusLabel = new JLabel(EMPTY_STATUS);

		// The Remove button starts enabled; updateView disables it when there is nothing to remove
		// or no drawing set.
		delete = factoryOwner.getComponentFactory().createPrimaryActionButton();
		delete.setText(REMOVE_BUTTON);
		delete.addActionListener(deleteListener);
		JButton close = new JButton(StringConstants.CANCEL_BUTTON);
		// Cancel disposes the dialog without touching storage; settings already edited stay in the
		// model.
		close.addActionListener(e -> dispose());

		return factoryOwner.getDialogComponentFactory()
				.createDialogFooterBuilder()
				.withPrimaryButton(delete)
				.withRightButtons(close)
				.withStatusLabel(buttonStatusLabel)
				.build();
	}

	private  JPanel createTimeLimitPanel(ComponentFactoryOwner factoryOwner) {
		// Day limit is restricted to 1 to 30 in steps of 1, starting from the stored limit.
		this.timeLimit = Utils.createIntegerSpinner(new SpinnerNumberModel(model.getTimeLimitInDays(), 1, 30, 1), true);

		// The cast requires the spinner's editor to be a JTextField, otherwise it throws
		// ClassCastException.
		JTextField spinnerEditorComponent = (JTextField) this.timeLimit.getEditor();
		spinnerEditorComponent.setBorder(BorderFactory.createEmptyBorder());
		// Typed text is checked against the spinner's own bounds, so the popup error appears for
		// values such as 0 or 31.
		PopupDocumentFilter.setDocumentFilter(spinnerEditorComponent,
				new PopupDocumentFilter<>(this.timeLimit, spinnerEditorComponent,
						new SpinnerIntegerValidator(this.timeLimit), factoryOwner));

		// This setter fires a model event, so each day change leads to a recount and a call back
		// into updateView.
		this.timeLimit.addChangeListener(e -> model.setTimeLimitInDays((int) this.timeLimit.getModel().getValue()));

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(new JLabel(REMOVE_OLDER_DRAWINGS_PREFIX));
		panel.add(this.timeLimit);
		panel.add(new JLabel(REMOVE_OLDER_DRAWINGS_POSTFIX));

		return panel;
	}

	private JPanel createDrawingStatisticsPanel() {
		this.drawingSetInfoLabel = new JLabel();

		JPanel drawingsStatisticsPanel = new JPanel();
		drawingsStatisticsPanel.setLayout(new BoxLayout(drawingsStatisticsPanel, BoxLayout.PAGE_AXIS));
		drawingsStatisticsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		drawingsStatisticsPanel.add(drawingSetInfoLabel);
		// Vertical gap whose pixel height comes from the font-size converter for size 1, so
		// spacing scales with font settings.
		drawingsStatisticsPanel.add(Box.createVerticalStrut(fontSizeConverter.convertFontSizeToPixels(1.f)));

		return drawingsStatisticsPanel;
	}

	/**
	 * Without a selected drawing set the status is hidden and Remove is disabled, and the summary
	 * label keeps its previous text.
	 */
	void updateView() {
		SyncDrawingStorage syncDrawingStorage = model.getContext().getDrawingStorage()
				.getSyncDrawingStorage();
		DrawingSetInfo selectedDrawingSet = syncDrawingStorage
				.getSelectedDrawingSetInfo();

		if (selectedDrawingSet == null) {
			buttonStatusLabel.setVisible(false);
			delete.setEnabled(false);
			return;
		}

		// SpinnerNumberModel.setValue fires only when the value differs, so pushing the model's
		// value back here does not loop through the change listeners.
		this.timeLimit.getModel().setValue(model.getTimeLimitInDays());
		this.drawingAmount.getModel().setValue(model.getOldDrawingNotificationAmount());

		int drawingsAmount = model.getDrawingsAmount();
		int oldDrawingsAmount = model.getOldDrawingsAmount();
		boolean oldDrawingsExist = oldDrawingsAmount > 0;
		String setName = DrawingStorage.getUiDrawingSetName(selectedDrawingSet);
		// Example: set X with 250 drawings and 40 old ones gives "Drawing set: X (250 drawings, 40
		// old will be removed) ", and the status reads "40 drawings will be removed".
		String info = String.format(DRAWINGS_INFO, setName, drawingsAmount, oldDrawingsAmount);
		this.drawingSetInfoLabel.setText(info);

		this.buttonStatusLabel.setText(String.format(STATUS_STRING, oldDrawingsAmount));
		// With zero old drawings the status is hidden and Remove is disabled, so the confirmation
		// path cannot start.
		this.buttonStatusLabel.setVisible(oldDrawingsExist);
		this.delete.setEnabled(oldDrawingsExist);

		// Re-packs because the summary text length changes the preferred size of a non-resizable
		// dialog.
		pack();
	}
}
