/*
 * Lets the user edit an ordered list of quick time frames stored in a Property, in a
 * single-selection JList whose model holds TimeFrameAggregationSettings converted from the
 * property's TimeFrame values. The add, move, edit and delete buttons, a left double-click, the
 * Delete key and drag-and-drop with a list transfer handler all change this model. The add, move,
 * edit and delete paths then refresh button enablement and call fireStateChanged. The property is
 * written only in applyChanges, which converts the model back and remembers the result as the last
 * applied list; resetValues reloads that list, and restoreValues reloads the property's default.
 * The "Add current" button is built from the chart's active aggregation settings, picked by chart
 * mode, and is rebuilt on apply when those settings have become a different object.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.customdialogs.TimeFrameEditDialog;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.properties.Property;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.regular.widgets.dnd.ListTransferHandler;
import com.fenvetro.toschart.utils.FavoriteTimeFrames;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

public class QuickTimeFramesPanel extends SettingsTabPanel {
	private static final String ADD_TIME_FRAME_BUTTON = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.AddTimeFrameButton", "Add time frame...");
	private static final String ADD_TIME_FRAME_DIALOG_TITLE = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.AddTimeFrameDialogTitle", "Add Time Frame");
	private static final String MOVE_UP_BUTTON = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.MoveUpButton", "Move up");
	private static final String MOVE_DOWN_BUTTON = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.MoveDownButton", "Move down");
	private static final String EDIT_TIME_FRAME_DIALOG_TITLE = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.EditTimeFrameDialogTitle", "Edit Time Frame");
	private static final String RESTORE_BUTTON_TOOLTIP = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.RestoreButtonTooltip",
			"Restore all chart appearance changes to last applied");
	/**
	 * Template with one %s, filled in createAddCurrentTimeFrameAction with the short title of the
	 * chart's current time frame, e.g. "Add " followed by that title.
	 */
	private static final String ADD_CURRENT_TIMEFRAME_BUTTON = LocalizerHook.getString_u(
			"toschart.control.settingsdialog.QuickTimeFramesPanel.AddCurrentTimeframeButton", "Add %s");

	/**
	 * Source of the initial list and of the default used by restoreValues; written only by
	 * applyChanges.
	 */
	private final Property<List<TimeFrame>> quickTimeFrames;
	/**
	 * List of time frames from property which was changed only by pressing "Apply" button.
	 * Needed for restoring list of time frames, used after pressing "Reset" button.
     */
	private List<TimeFrame> lastAppliedTimeFrames;

	private JList<TimeFrameAggregationSettings> timeFrameList;
	/**
	 * Working copy of the list that every edit goes through; it is converted back to TimeFrame
	 * values only on apply.
	 */
	private DefaultListModel<TimeFrameAggregationSettings> timeFrameListModel;

	private JButton addTimeFrameButton;
	private JButton addCurrentTimeFrameButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton deleteButton;

	/**
	 * Snapshot of the chart's active aggregation settings taken when the add-current action was
	 * last built; updateCurrentTimeFrameButton compares it by identity with a fresh read.
	 */
	private TimeFrameAggregationSettings currentTimeFrame;

	private final FontSizeConverter fontSizeConverter;
	private JButton editButton;

	public QuickTimeFramesPanel(ChartContext context, Property<List<TimeFrame>> quickTimeFrames) {
		super(context);
		this.quickTimeFrames = quickTimeFrames;
		// Taken before any edit, so a reset before the first apply returns to the list the panel
		// opened with.
		this.lastAppliedTimeFrames = quickTimeFrames.getValue();
		// Must be set before init, because createButtonsPanel reads it to size the gaps.
		this.fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
		init();
	}

	private void init() {
		JPanel content = createMainPanel();
		addHeaderWithButton(true, initResetButton());
		add(content, BorderLayout.CENTER);
		// Runs last because it touches the list model and every button, which only exist after
		// createMainPanel.
		updateButtonsEnablement();
    }

	private JPanel createMainPanel() {
		JPanel mainPanel = new JPanel(new EnhancedGridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		// Scales the padding with the font: one font-size unit in pixels on each side of both
		// cells.
		int inset = context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(1);
		gbc.insets = new Insets(inset, inset, inset, inset);
		// The 0.3 and 0.7 weights split extra horizontal space between the list column and the
		// buttons column.
		gbc.weightx = 0.3;
		gbc.weighty = 1;

		timeFrameList = createTimeFrameList();
		// The cast holds because createTimeFrameList always builds its JList on a
		// DefaultListModel.
		timeFrameListModel = (DefaultListModel<TimeFrameAggregationSettings>)timeFrameList.getModel();
		JScrollPane scrollPane = new JScrollPane(timeFrameList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mainPanel.add(scrollPane, gbc);

		gbc.gridx = 1;
		gbc.weightx = 0.7;
		JPanel buttonsPanel = createButtonsPanel();
		mainPanel.add(buttonsPanel, gbc);
		return mainPanel;
	}

	private JList<TimeFrameAggregationSettings> createTimeFrameList() {
		List<TimeFrameAggregationSettings> quickCustomTimeFrames = transformTimeFrames(quickTimeFrames.getValue());

		DefaultListModel<TimeFrameAggregationSettings> listModel = new DefaultListModel<>();
		for (TimeFrameAggregationSettings timeFrame : quickCustomTimeFrames) {
			listModel.addElement(timeFrame);
		}
		JList<TimeFrameAggregationSettings> timeFrameList = new JList<>(listModel);
		// A prototype value gives every cell the size of a default settings object, so the JList
		// does not measure each element.
		timeFrameList.setPrototypeCellValue(new ChartAggregationSettings().getTimeAggregationSettings());
		timeFrameList.setCellRenderer(createTimeFrameListCellRenderer());
		// With INSERT drop mode, drag enabled and the transfer handler, rows can be dragged to
		// positions between other rows.
		timeFrameList.setDropMode(DropMode.INSERT);
		timeFrameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		timeFrameList.setDragEnabled(true);

		ListTransferHandler<TimeFrameAggregationSettings> transferHandler =
				ListTransferHandler.createFor(TimeFrameAggregationSettings.class);
		timeFrameList.setTransferHandler(transferHandler);

		// Preselects the first entry so edit, move and delete work at once; an empty list keeps no
		// selection and getSelectedTimeFrameIndex returns -1.
		if (timeFrameList.getModel().getSize() != 0) {
			timeFrameList.setSelectedIndex(0);
		}

		// Registered after the model was filled, so the initial population does not reach this
		// listener.
		timeFrameList.getModel().addListDataListener(createTimeFrameListModelDataListener());
		timeFrameList.addMouseListener(createTimeFrameListMouseListener());
		// A selection change only touches the selection-dependent buttons; the add buttons depend
		// on list size and contents and are refreshed elsewhere.
		timeFrameList.addListSelectionListener((e) -> updateButtonsForSelectedTimeFrame());
		timeFrameList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					deleteSelectedTimeFrame();
				}
			}
		});
		return timeFrameList;
	}

	private ListCellRenderer<TimeFrameAggregationSettings> createTimeFrameListCellRenderer() {
		return new GenerifiedBaseListCellRenderer<TimeFrameAggregationSettings>() {

			@Override
			public JLabel getListCellRendererComponent(JList<? extends TimeFrameAggregationSettings> list,
													   TimeFrameAggregationSettings timeFrame,
													   int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = super.getListCellRendererComponent(list, timeFrame, index, isSelected, cellHasFocus);
				// Shows the formatter's short title in the chart-data time zone instead of the
				// default text of the value.
				label.setText(timeFrame.getFormatter().getShortTitle(TimeDef.CHART_DATA.getTimeZone(), false));
				return label;
			}
		};
	}

	private MouseListener createTimeFrameListMouseListener() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only left-button clicks with a click count of two or more open the editor.
				if (!GuiUtils.isLeftButtonEvent(e) || e.getClickCount() < 2) {
					return;
				}

				Point clickPoint = e.getPoint();
				// locationToIndex returns the nearest row even for a click in the empty area below
				// the last row, and -1 for an empty list, so the cell bounds check below drops
				// such clicks.
				int index = timeFrameList.locationToIndex(clickPoint);
				Rectangle cellBounds = timeFrameList.getCellBounds(index, index);
				if (cellBounds == null || !cellBounds.contains(clickPoint)) {
					return;
				}
				// Works on the current selection, which the earlier press of the double click has
				// already moved to the clicked row.
				editSelectedTimeFrame();
			}
		};
	}

	private ListDataListener createTimeFrameListModelDataListener() {
		return new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				// Only in-place content changes fire a state change here; additions and removals
				// are ignored by this listener.
				fireStateChanged();
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
			}
		};
	}

	private JPanel createButtonsPanel() {
		int smallGap = fontSizeConverter.convertFontSizeToPixels(0.5f);
		int bigGap = fontSizeConverter.convertFontSizeToPixels(1);
		// Rows: the two add buttons are separated by the small gap, the lower panel follows after
		// the big gap, and the trailing push keeps spare height below the buttons.
		String rowConstraints = String.format("[]%d[]%d[]push", smallGap, bigGap);

		JPanel buttonPanel = new JPanel(new MigLayout("flowy, filly, gap 0, insets 0", "", rowConstraints));
		this.addTimeFrameButton = createAddTimeFrameButton();
		buttonPanel.add(addTimeFrameButton, "growx");

		this.addCurrentTimeFrameButton = createAddCurrentTimeFrameButton();
		buttonPanel.add(addCurrentTimeFrameButton, "growx");

		JPanel lowerPanel = createLowerButtonPanel(smallGap);
		buttonPanel.add(lowerPanel);
		return buttonPanel;
	}

	private JPanel createLowerButtonPanel(int gap){
		// The same string is used for columns and rows: Move up and Move down share the first row,
		// and Edit and Delete each take a row below in the first column.
		String constraints = String.format("[]%d[]", gap);
		JPanel lowerPanel = new JPanel(new MigLayout("gap 0, insets 0", constraints, constraints));

		this.moveUpButton = createMoveUpButton();
		lowerPanel.add(moveUpButton, "growx");

		this.moveDownButton = createMoveDownButton();
		lowerPanel.add(moveDownButton, "growx, wrap");

		this.editButton = createEditButton();
		lowerPanel.add(editButton, "growx, wrap");

		this.deleteButton = createDeleteButton();
		lowerPanel.add(deleteButton, "growx");

		return lowerPanel;
	}

	private JButton createAddCurrentTimeFrameButton() {
		return new JButton(createAddCurrentTimeFrameAction());
	}

	private JButton createAddTimeFrameButton() {
		JButton addTimeFrameButton = new JButton(ADD_TIME_FRAME_BUTTON);
		// A new dialog is built on each click, so each select listener is bound to its own dialog.
		addTimeFrameButton.addActionListener((e) -> Dialogs.showDialog(createTimeFrameEditDialog()));
		return addTimeFrameButton;
	}

	private TimeFrameEditDialog createTimeFrameEditDialog() {
		TimeFrameEditDialog timeFrameAddDialog =
				TimeFrameEditDialog.create(SwingUtilities.getWindowAncestor(this), ADD_TIME_FRAME_DIALOG_TITLE,
				context);
		// The chosen frame goes through addTimeFrame, which selects an existing matching entry
		// instead of adding a duplicate.
		timeFrameAddDialog.addOnSelectActionListener((a) -> {
			TimeFrameAggregationSettings selectedTimeFrame = timeFrameAddDialog.getSelectedTimeFrame();
			addTimeFrame(selectedTimeFrame);
		});
		return timeFrameAddDialog;
	}

	private Action createAddCurrentTimeFrameAction() {
		// The field is refreshed first; the local below shadows it and is captured by the
		// anonymous action, so the button adds the snapshot taken here until
		// updateCurrentTimeFrameButton replaces the whole action.
		currentTimeFrame = readTimeFrameFromSettings();
		TimeFrameAggregationSettings currentTimeFrame = getCurrentTimeFrame();
		String timeFrameName = currentTimeFrame.getFormatter().getShortTitle(TimeDef.CHART_DATA.getTimeZone(), false);
		String actionText = String.format(ADD_CURRENT_TIMEFRAME_BUTTON, timeFrameName);
		return new AbstractAction(actionText) {
			@Override
			public void actionPerformed(ActionEvent e) {
				addTimeFrame(currentTimeFrame);
			}
		};
	}

	private JButton createMoveUpButton() {
		JButton moveUpButton = new JButton(MOVE_UP_BUTTON);
		moveUpButton.addActionListener(e -> moveSelectedTimeFrame(MovingDirection.UP));
		return moveUpButton;
	}

	private JButton createMoveDownButton() {
		JButton moveDownButton = new JButton(MOVE_DOWN_BUTTON);
		moveDownButton.addActionListener(e -> moveSelectedTimeFrame(MovingDirection.DOWN));
		return moveDownButton;
	}

	private JButton createEditButton() {
		JButton editButton = new JButton(StringConstants.EDIT_BUTTON);
		// An AbstractAction used only as a listener; only its actionPerformed matters.
		editButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editSelectedTimeFrame();
			}
		});
		return editButton;
	}

	private JButton createDeleteButton() {
		JButton deleteButton = new JButton(StringConstants.DELETE_BUTTON);
		deleteButton.addActionListener(e -> deleteSelectedTimeFrame());
		return deleteButton;
	}

	private void deleteSelectedTimeFrame() {
		int selectedIndex = getSelectedTimeFrameIndex();
		if (selectedIndex == -1) {
			return;
		}
		// Removes the entry, then selects the row now at the same position, refreshes, and
		// notifies listeners.
		timeFrameListModel.remove(selectedIndex);
		selectNextIndex(selectedIndex);
		updateTimeFrameList();
		updateButtonsEnablement();
		fireStateChanged();
	}

	private void selectNextIndex(int selectedIndex) {
		int listSize = timeFrameListModel.getSize();
		// Example: deleting index 4 of 5 leaves 4 rows, min(4, 3) = 3 selects the new last row;
		// deleting index 1 selects the row that moved into index 1; deleting the only row gives
		// min(0, -1) = -1 and selects nothing.
		int nextIndex = Math.min(selectedIndex, listSize - 1);
		if (nextIndex != -1) {
			timeFrameList.setSelectedIndex(nextIndex);
		}
	}

	private void addTimeFrame(TimeFrameAggregationSettings timeFrame) {
		// Matching uses FavoriteTimeFrames.isSameTimeFrameSettings, so an equivalent entry is not
		// added twice; the existing row is selected instead and listeners are still notified.
		int timeFrameIndex = findTimeFrameIndex(timeFrame);
		boolean alreadyInList = timeFrameIndex >= 0;
		if (!alreadyInList) {
			timeFrameListModel.addElement(timeFrame);
		}
		// Computed after the optional add, so a newly appended entry is the one selected.
		int lastIndex = timeFrameListModel.getSize() - 1;
		timeFrameList.setSelectedIndex(alreadyInList ? timeFrameIndex : lastIndex);
		updateButtonsEnablement();
		updateTimeFrameList();

		fireStateChanged();
	}

	private int findTimeFrameIndex(TimeFrameAggregationSettings timeFrame) {
		// Linear scan that returns the first matching position, or -1 when none matches.
		for (int i = 0; i < timeFrameListModel.getSize(); i++) {
			if (FavoriteTimeFrames.isSameTimeFrameSettings(timeFrameListModel.get(i), timeFrame)) {
				return i;
			}
		}
		return -1;
	}

	private enum MovingDirection {
		UP,
		DOWN;
	}

	private void moveSelectedTimeFrame(MovingDirection direction) {
		int selectedIndex = getSelectedTimeFrameIndex();
		if (selectedIndex == -1) {
			return;
		}

		int newIndex = selectedIndex;
		switch (direction) {
		case UP:
			// Clamped to the list bounds; at an edge newIndex equals selectedIndex and the element
			// is removed and put back at the same place.
			newIndex = Math.max(0, selectedIndex - 1);
			break;

		case DOWN:
			// Example: with 5 rows and index 2 selected, DOWN gives min(4, 3) = 3; removing index
			// 2 leaves 4 rows and inserting at 3 places the entry after the row that was below it.
			newIndex = Math.min(timeFrameListModel.getSize() - 1, selectedIndex + 1);
			break;

		default:
			break;
		}

		TimeFrameAggregationSettings timeFrame = timeFrameListModel.getElementAt(selectedIndex);
		timeFrameList.setSelectedIndex(newIndex);
		timeFrameListModel.remove(selectedIndex);
		timeFrameListModel.add(newIndex, timeFrame);

		// Set again after the remove and insert, which shift or clear the selection in the JList.
		timeFrameList.setSelectedIndex(newIndex);
		updateButtonsEnablement();

		// When the move reaches the first or last row, one move button becomes disabled, so focus
		// is moved to the list.
		if (!moveUpButton.isEnabled() || !moveDownButton.isEnabled()) {
			timeFrameList.requestFocus();
		}
		updateTimeFrameList();
		fireStateChanged();
	}

	private void editSelectedTimeFrame() {
		int selectedIndex = getSelectedTimeFrameIndex();
		if (selectedIndex == -1) {
			return;
		}
		editTimeFrame(selectedIndex);
	}

	private void editTimeFrame(int selectedIndex) {
		TimeFrameAggregationSettings timeFrame = timeFrameListModel.getElementAt(selectedIndex);
		TimeFrameEditDialog timeFrameEditDialog = TimeFrameEditDialog.create(
				SwingUtilities.getWindowAncestor(this), EDIT_TIME_FRAME_DIALOG_TITLE, context, timeFrame);
		ActionListener editSelectedFrameListener = createEditSelectedFrameListener(selectedIndex, timeFrameEditDialog);
		timeFrameEditDialog.addOnSelectActionListener(editSelectedFrameListener);
		Dialogs.showDialog(timeFrameEditDialog);
	}

	private ActionListener createEditSelectedFrameListener(
			int selectedIndex, TimeFrameEditDialog timeFrameEditDialog) {

		// Example: for [A, B, C] with index 2 edited into A, timeFrameIndex is 0; the replace
		// gives [A, B, A], the old A at 0 is removed giving [B, A], and index drops from 2 to 1 so
		// the edited entry stays selected.
		return (e) -> {
			TimeFrameAggregationSettings selectedTimeFrame = timeFrameEditDialog.getSelectedTimeFrame();
			int index = selectedIndex;
			int timeFrameIndex = findTimeFrameIndex(selectedTimeFrame);
			// The chosen settings already match the entry at this position, so nothing changes and
			// listeners are not notified.
			if (timeFrameIndex == index) {
				return;
			}
			boolean alreadyInList = timeFrameIndex >= 0;

			timeFrameListModel.remove(index);
			timeFrameListModel.add(index, selectedTimeFrame);

			if (alreadyInList) {
				timeFrameListModel.remove(timeFrameIndex);
				if (timeFrameIndex < index) {
					index--;
				}
			}

			timeFrameList.setSelectedIndex(index);
			updateButtonsEnablement();
			updateTimeFrameList();

			fireStateChanged();
		};
	}

	private int getSelectedTimeFrameIndex() {
		int selectedIndex = timeFrameList.getSelectedIndex();
		int listSize = timeFrameListModel.getSize();
		// Returns -1 for an empty model, for no selection, or for a selected index past the end of
		// the model.
		if (listSize == 0 || timeFrameList.isSelectionEmpty() || selectedIndex >= listSize) {
			return -1;
		} else {
			return selectedIndex;
		}
	}

	private TimeFrameAggregationSettings getCurrentTimeFrame() {
		return this.currentTimeFrame;
	}

	private TimeFrameAggregationSettings readTimeFrameFromSettings() {
		ChartMode chartMode = context.getChartMode();
		ChartAggregationSettings aggregationSettings = context.getStyleSettings().getChartAggregationSettings();

		// The chart mode decides which aggregation settings count as current: the monkey chart
		// settings, the seasonality settings, or the selected common settings.
		if (chartMode.getConfiguration().isMonkey()) {
			return aggregationSettings.getMonkeyChartsAggSettings();
		} else if (chartMode.getConfiguration().isSeasonality()) {
			return aggregationSettings.getSeasonalitySettings();
		} else {
			return aggregationSettings.getSelectedCommonAggSettings();
		}
	}

	private void updateButtonsEnablement() {
		// When the model holds exactly 100 entries, both add buttons are disabled.
		boolean reachTimeFramesLimit = timeFrameListModel.getSize() == 100;

		// Uses the model's indexOf, which compares with equals rather than findTimeFrameIndex; the
		// add-current button is enabled only when no such element is in the list and the size
		// limit is not reached.
		boolean currentTimeFrameVisibility = !reachTimeFramesLimit && timeFrameListModel.indexOf(getCurrentTimeFrame())
				< 0;
		addCurrentTimeFrameButton.setEnabled(currentTimeFrameVisibility);
		addTimeFrameButton.setEnabled(!reachTimeFramesLimit);
		updateButtonsForSelectedTimeFrame();
	}

	private void updateButtonsForSelectedTimeFrame() {
		int selectedTimeFrameIndex = getSelectedTimeFrameIndex();
		int lastTimeFrameIndex = timeFrameListModel.getSize() - 1;
		boolean timeFrameSelected = selectedTimeFrameIndex != -1;
		// Move down is off on the last row and move up on the first; with nothing selected,
		// delete, edit and both move buttons are off.
		boolean canMoveDown = timeFrameSelected && selectedTimeFrameIndex < lastTimeFrameIndex;
		boolean canMoveUp = timeFrameSelected && selectedTimeFrameIndex > 0;

		deleteButton.setEnabled(timeFrameSelected);
		editButton.setEnabled(timeFrameSelected);
		moveDownButton.setEnabled(canMoveDown);
		moveUpButton.setEnabled(canMoveUp);
	}

	private void updateTimeFrameList() {
		timeFrameList.revalidate();
		timeFrameList.repaint();
	}

	private AbstractButton initResetButton() {
    	AbstractButton restoreButton = createResetButton();
    	restoreButton.setToolTipText(RESTORE_BUTTON_TOOLTIP);
    	// Restores the last applied list, then passes the click on as a format action event.
    	restoreButton.addActionListener(e -> {
    		resetValues();
            formatActionPerformed(FormatActionEvent.create(e));
		});
		return restoreButton;
    }

	@Override
	public ChartSettingsDialog.TabInfo getTabInfo() {
		return ChartSettingsDialog.TabInfo.QUICK_TIME_FRAMES_TAB;
	}

	@Override
	public void restoreValues(StyleSettings settings) {
		// The settings argument is not used; the list is rebuilt from the property's default
		// value.
		restoreTimeFrames(quickTimeFrames.getDefaultValue());
	}

	@Override
	public void resetValues() {
		// Rebuilds the list from the value saved by the last apply, or from the initial value if
		// nothing was applied yet.
		restoreTimeFrames(lastAppliedTimeFrames);
	}

	private void restoreTimeFrames(List<TimeFrame> timeFrames) {
		reinitModel(transformTimeFrames(timeFrames));
		updateButtonsEnablement();
	}

	private void reinitModel(List<TimeFrameAggregationSettings> customTimeFrames) {
		// Clearing the model also clears the list selection, so the selection-dependent buttons
		// are disabled after a restore until the user picks a row.
		timeFrameListModel.clear();
		for (TimeFrameAggregationSettings timeFrame : customTimeFrames) {
			timeFrameListModel.addElement(timeFrame);
		}
		timeFrameList.revalidate();
		timeFrameList.repaint();
	}

	@Override
	public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
		super.applyChanges();
		// Rebuilt first, so the add-current button matches the chart's current settings before the
		// list is saved.
		updateCurrentTimeFrameButton();
		int size = timeFrameList.getModel().getSize();
		List<TimeFrame> newList = new ArrayList<>(size);
		// Each entry is converted back with toTimeFrame, keeping the on-screen order, including
		// order set by drag-and-drop.
		for (int i = 0; i < size; i++) {
			TimeFrameAggregationSettings timeFrameAggregationSettings = timeFrameList.getModel().getElementAt(i);
			newList.add(timeFrameAggregationSettings.toTimeFrame());
		}
		quickTimeFrames.setValue(newList);
		// The same list object becomes the reset target, so a later reset returns to exactly what
		// was applied here.
		lastAppliedTimeFrames = newList;
		// Reports no chart change event types; the new list only reaches the property.
		return Collections.emptySet();
	}

	private void updateCurrentTimeFrameButton() {
		// Identity check: the action is rebuilt only when the chart now returns a different
		// settings object; the rebuild updates the label and the captured frame, then recomputes
		// enablement.
		if (getCurrentTimeFrame() == readTimeFrameFromSettings()) {
			return;
		}
		addCurrentTimeFrameButton.setAction(createAddCurrentTimeFrameAction());
		updateButtonsEnablement();
	}

	private static List<TimeFrameAggregationSettings> transformTimeFrames(List<TimeFrame> timeFrames) {
		return TimeFrameAggregationSettings.transformTimeFrames(timeFrames);
	}
}
