/*
 * Shows a parameter model as a three-column table inside a scroll pane: a header-styled first
 * column, an editable value column (model column 1) and a hint-button column (model column 2).
 * Subclasses supply the per-row buttons, the cell editors, the item listener and the hint display,
 * and must call initTable after construction because the buttons are only created there. The
 * buttons are kept in an array indexed by model row. They are refreshed from the model's warnings
 * whenever a value in column 1 changes, and the hint column is removed from the view while no
 * button needs space. Mouse moves and presses start cell editing; presses are also passed into
 * editor components or to showHint.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.thinkscript.config.JTableX;
import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public abstract class ThinkScriptParameterPanel<E extends Enum<?>, M extends ThinkScriptParameterModel<E>> extends
		JPanel {
	/**
	 * Extra pixels allowed for the hint column beyond the button's preferred width; used for its
	 * maximum and preferred widths but not counted in the total table width.
	 */
	public static final int HINT_BUTTON_ADDITIONAL_SPACE = 10;

	/**
	 * Each mouse-driven edit in TableMouseListener runs between ec.enter() and ec.leave(), with
	 * leave in a finally block so an exception cannot skip it.
	 */
	protected final EventController ec = new EventController();
	/**
	 * One instance is registered as both mouse and mouse-motion listener, so moves and presses
	 * share processMouseEvent.
	 */
	private final MouseAdapter tableMouseListener = new TableMouseListener();

	private final M model;
	private final JTableX table;
	/**
	 * Indexed by model row and sized at construction from the model's row count; a slot stays null
	 * where createButtonForRow returned null.
	 */
	private final HintButton[] buttonsColumn;
	/**
	 * Kept even while removed from the table's column model, so updateHintColumn can add the same
	 * column back.
	 */
	private TableColumn hintColumn;

	protected ThinkScriptParameterPanel(M model) {
		this.model = model;
		// Each row gets its editor from the model, so different rows of the value column can use
		// different editors.
		this.table = new JTableX(this.model) {
			@Override
			protected TableCellEditor getCellEditor(int rowIndex) {
				return ThinkScriptParameterPanel.this.model.getValueEditor(rowIndex);
			}
		};
		this.buttonsColumn = new HintButton[model.getRowCount()];
	}

	/**
	 * Must run once, after the subclass can answer createButtonForRow, getStudyInputEditors and
	 * getItemListener. Buttons are created first because the renderers, the sizing and the
	 * hint-column check all read buttonsColumn. hintColumn is assigned before initColumnSizes so
	 * the hint width is counted.
	 */
	protected void initTable(String title, ThinkScriptLaf laf) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		table.setRowMargin(0);
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, laf.getBorderColor()));
		table.addMouseMotionListener(tableMouseListener);
		table.addMouseListener(tableMouseListener);
		initButtonsColumn();

		// Only updates to model column 1 refresh hints: the row's button is recomputed at once,
		// and the column's visibility is rechecked later on the event thread, after the current
		// event has finished.
		table.getModel().addTableModelListener(e -> {
			if (e.getType() != TableModelEvent.UPDATE) {
				return;
			}
			if (e.getColumn() != 1) {
				return;
			}
			int row = e.getFirstRow();
			updateHintButton(row);
			SwingUtilities.invokeLater(ThinkScriptParameterPanel.this::updateHintColumn);

		});

		// Paints the first column in the look-and-feel's table header colours, building a new
		// renderer on every call.
		table.getColumnModel().getColumn(0).setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setBackground(UIManager.getColor("TableHeader.background"));
			renderer.setForeground(UIManager.getColor("TableHeader.foreground"));
			return renderer.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		});
		hintColumn = table.getColumnModel().getColumn(2);

		if (hintColumn != null) {
			// The model value of column 2 is the warning text: a non-null value turns the row's
			// button into a warning, null turns it into a plain hint.
			hintColumn.setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
				HintButton hintButton = buttonsColumn[row];
				if (hintButton == null) {
					return null;
				}
				if (value != null) {
					hintButton.warning((String) value);
				} else {
					hintButton.hint();
				}
				return hintButton;
			});
		}

		getStudyInputEditors().initCells(1, getTable(), getModel(), getItemListener());

		// Sized while the hint column is still in the column model, so the width includes it even
		// if updateHintColumn removes it just below.
		int width = initColumnSizes(table);

		for (int row = 0; row < table.getRowCount(); row++) {
			updateHintButton(row);
		}
		updateHintColumn();

		if (title != null) {
			TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
			Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			setBorder(BorderFactory.createCompoundBorder(titledBorder, emptyBorder));
		}

		add(new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		table.setTableHeader(null);

		// The viewport shows five rows. Its width comes from initColumnSizes: with values measured
		// at 80 and 60 pixels and a 16-pixel button, the width is 100 + 80 + 16 = 196.
		table.setPreferredScrollableViewportSize(new Dimension(width, table.getRowHeight() * 5));
	}

	/**
	 * Shows the hint column if any row's button reports that it needs space, and hides it
	 * otherwise. The column-count check keeps a second copy from being added while the column is
	 * already shown.
	 */
	private void updateHintColumn() {
		boolean hintNeedsSpace = false;
		for (int i = 0; i < getModel().getRowCount(); i++) {
			HintButton hintButton = buttonsColumn[i];
			if (hintButton != null) {
				hintNeedsSpace |= hintButton.isSpaceNeeded();
			}
		}
		if (!hintNeedsSpace) {
			table.removeColumn(hintColumn);
		} else {
			if (table.getColumnCount() < 3) {
				table.addColumn(hintColumn);
			}
		}
		table.repaint();
	}

	/**
	 * Pulls the current warning for one row from the model; rows without a button are skipped.
	 */
	private void updateHintButton(int row) {
		HintButton hintButton = buttonsColumn[row];
		if (hintButton == null) {
			return;
		}
		String value = getModel().getWarningFor(row);
		if (value != null) {
			hintButton.warning(value);
		} else {
			hintButton.hint();
		}
	}

	protected abstract void showHint(MouseEvent e, JTable table, Point p, int row);

	protected abstract ItemListener getItemListener();

	protected abstract ThinkScriptParameterEditors<E, M> getStudyInputEditors();

	protected abstract HintButton createButtonForRow(int row);

	private void initButtonsColumn() {
		for (int i = 0; i < model.getRowCount(); i++) {
			HintButton button = createButtonForRow(i);
			addButton(i, button);
		}

	}

	/**
	 * A null button or a row outside the array is ignored silently.
	 */
	private void addButton(int row, HintButton button) {
		if (button == null || row < 0 || row >= buttonsColumn.length) {
			return;
		}
		buttonsColumn[row] = button;
	}

	/**
	 * For every column but the last (expected to be the hint column), the minimum width is the
	 * rendered width of that column's longest value, and the preferred width is 20 pixels more.
	 * The hint column takes the first non-null button's preferred width as its minimum, and that
	 * plus HINT_BUTTON_ADDITIONAL_SPACE as its maximum and preferred width. With no buttons, the
	 * hint column is fixed at zero width.
	 */
	private int initColumnSizes(JTable table) {
		M model = (M) table.getModel();
		String[] longestValues = model.getLongestValues();
		int tableWidth = 0;
		for (int i = 0; i < table.getColumnModel().getColumnCount() - 1; i++) {
			TableColumn column = table.getColumnModel().getColumn(i);

			Component comp = table.getDefaultRenderer(String.class)
					.getTableCellRendererComponent(table, longestValues[i], false, false, 0, i);

			int cellcellWidth = comp.getPreferredSize().width;
			cellcellWidth += 20;
			column.setMinWidth(comp.getPreferredSize().width);
			column.setPreferredWidth(cellcellWidth);
			tableWidth += cellcellWidth;
		}

		if (hintColumn != null) {
			int width = 0;
			int beautyDelta = 0;
			for (int i = 0; i < model.getRowCount(); i++) {
				Component hintButton = buttonsColumn[i];
				if (hintButton != null) {
					width = hintButton.getPreferredSize().width;
					beautyDelta = HINT_BUTTON_ADDITIONAL_SPACE;
					break;
				}
			}
			hintColumn.setMinWidth(width);
			hintColumn.setMaxWidth(width + beautyDelta);
			hintColumn.setPreferredWidth(width + beautyDelta);
			tableWidth += width;
			return tableWidth;
		} else {
			return tableWidth;
		}
	}

	public JTableX getTable() {
		return table;
	}

	public M getModel() {
		return model;
	}

	private class TableMouseListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			processMouseEvent(e, true);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			processMouseEvent(e, false);
		}

		/**
		 * Row and column are view indices, so column 2 can only be hit while the hint column is
		 * shown. Editing starts on hover as well as on press, but only presses go further.
		 */
		private void processMouseEvent(MouseEvent e, boolean isMousePressed) {
			JTable mouseOverTable = (JTable) e.getSource();
			Point point = e.getPoint();
			int row = mouseOverTable.rowAtPoint(point);
			int column = mouseOverTable.columnAtPoint(point);
			if (column == -1 || row == -1) {
				return;
			}

			ec.enter();
			try {
				boolean canEditCell = mouseOverTable.editCellAt(row, column);
				if (!isMousePressed) {
					return;
				}

				/* If pressed on a cell with a non-text editor, pass the mouse event on to the checkboxes
				 * or buttons inside this cell. */
				if (GuiUtils.isLeftButtonEvent(e) && canEditCell) {
					// The point is converted from table to editor coordinates before the deepest
					// child is looked up, since the editor lays out its children in its own space.
					Component editorComponent = mouseOverTable.getEditorComponent();
					point = SwingUtilities.convertPoint(mouseOverTable, point, editorComponent);
					Component dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, point.x,
							point.y);
					if (dispatchComponent != null && dispatchComponent.isShowing()) {
						MouseEvent convertedEvent = SwingUtilities.convertMouseEvent(mouseOverTable, e,
								dispatchComponent);
						dispatchComponent.dispatchEvent(convertedEvent);
					}
					// If the cell has text editor, we select all its content with a left mouse click
					if (editorComponent instanceof JTextField) {
						((JTextComponent) editorComponent).selectAll();
					}
				} else if (column == 2 && buttonsColumn[row] != null) {
					// Reached for presses that are not left-button or whose cell could not be
					// edited. The hint opens only on the hint column of a row with a button, with
					// the row recomputed from the same point.
					JTable table = (JTable) e.getSource();
					Point p = e.getPoint();
					int pointedRow = table.rowAtPoint(p);
					showHint(e, table, p, pointedRow);
				}
			} finally {
				ec.leave();
			}
		}
	}

}
