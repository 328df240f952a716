/*
 * A JTable over a DefaultCurveTableModel that installs custom renderers and editors for the
 * visible, colour, style and width columns. Each column is looked up by its localized title and
 * skipped when the model lacks it. The constructor assigns laf and converter before the init calls
 * because those calls read them. Colour edits go through one shared chooser whose listener ends
 * editing as soon as a colour is picked. A mouse listener starts editing on a left press and
 * forwards that press into the editor, so a single click reaches the combo inside.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * CurveTable represents table of Curve formats
 */
public class CurveTable extends JTable {

    private final PaletteLookAndFeel laf;
    private final FontSizeConverter converter;

    /**
     * Width of the visible column in font-size units; initHiddenColumn turns it into pixels
     * through the converter.
     */
    private static final float VISIBLE_COL_FONT_WIDTH = 4f;

    public CurveTable(PaletteLookAndFeel laf, FontSizeConverter converter,
                      DefaultCurveTableModel<?> model, ChartColor... palette) {
        super(model);
        // Only a positive look-and-feel row height is applied; UIManager.getInt gives 0 when the
        // key is absent, which keeps JTable's own default.
        int row_height = UIManager.getInt("Table.rowHeight");
        if (row_height > 0) {
            setRowHeight(row_height);
        }
        this.laf = laf;
        this.converter = converter;
        initHiddenColumn(model);
        initColorColumn(model, palette);
        initStyleColumn(model);
        initWidthColumn(model);
    }

    private void initColorColumn(AbstractTableModel model, ChartColor... palette) {
        int col_index;
        // findColumn matches by the localized title, and -1 means this model has no colour column,
        // so nothing is installed.
        if ((col_index = model.findColumn(DefaultCurveTableModel.Columns.COLOR_COL.getColumnName())) == -1) {
			return;
		}

		TableColumn color_column = getColumnModel().getColumn(col_index);
		// The renderer builds a new ColorChooser on every paint call, and a null cell value is
		// shown as white.
		color_column.setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
			if (value == null) {
				value = new ChartColor(Color.WHITE);
			}
			ChartColor initialColor = (ChartColor) value;
			ColorChooser colorChooser = new ColorChooserBuilder(laf)
					.withPalette(palette)
					.withInitialColor(initialColor)
					.build();
			return new TableColorChooserPanel(colorChooser);
		});
		// Editing uses a single ColorButtonCellEditor for the whole column, separate from the
		// per-paint renderer choosers.
		color_column.setCellEditor(new ColorButtonCellEditor(palette));
	}

    private void initStyleColumn(AbstractTableModel model) {
        int col_index;
        if ((col_index = model.findColumn(DefaultCurveTableModel.Columns.STYLE_COL.getColumnName())) == -1) {
			return;
		}

		// styleEdit is one combo shared by all rows as the editor, while the renderer below builds
		// a fresh combo for each cell.
		final JComboBox<CurveStyleIcon> styleEdit = FormatDrawingDialog.createStyleCombo();
		TableColumn styleColumn = getColumnModel().getColumn(col_index);
		styleColumn.setCellEditor(new DefaultCellEditor(styleEdit));
		styleColumn.setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
			JComboBox<CurveStyleIcon> renderer = FormatDrawingDialog.createStyleCombo();
			if (value != null) {
				// Curve style numbers are 1-based but combo indices are 0-based, so style 1
				// selects index 0.
				renderer.setSelectedIndex((Integer) value - 1);
			}
			renderer.setBackground(UIManager.getColor("Table.background"));
			renderer.setForeground(UIManager.getColor("Table.foreground"));
			return renderer;
		});
    }

    private void initWidthColumn(AbstractTableModel model) {
        int col_index;
        if ((col_index = model.findColumn(DefaultCurveTableModel.Columns.WIDTH_COL.getColumnName())) == -1) {
			return;
		}

		TableColumn widthColumn = getColumnModel().getColumn(col_index);
		final JComboBox<Integer> widthEdit = FormatDrawingDialog.createWidthCombo();
		widthColumn.setCellRenderer((table, value, isSelected, hasFocus, row, column) -> {
			JComboBox<Integer> renderer = FormatDrawingDialog.createWidthCombo();
			renderer.setSelectedItem(value);
			renderer.setBackground(UIManager.getColor("Table.background"));
			renderer.setForeground(UIManager.getColor("Table.foreground"));
			return renderer;
		});
		widthColumn.setCellEditor(new DefaultCellEditor(widthEdit));

		// special mouse listener for the width column of the line format table(only for editable columns)
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				JTable table = (JTable) e.getSource();
				Point p = e.getPoint();
				int row = table.rowAtPoint(p);
				int column = table.columnAtPoint(p);
				if (column == -1 || row == -1) {
					return;
				}

				if (Utils.isLeftButtonEvent(e) && table.editCellAt(row, column)) {
					Component editorComponent = CurveTable.this.getEditorComponent();
					// After editing starts, the press is re-targeted to the deepest component
					// under the point inside the editor, so one click opens the combo instead of
					// needing a second click.
					Point p2 = SwingUtilities.convertPoint(table, p, editorComponent);
					Component dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);
					if (dispatchComponent != null && dispatchComponent.isShowing()) {
						MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
						dispatchComponent.dispatchEvent(e2);
					}
					// Text-field editors get all their text selected, so typing replaces the old
					// value.
					if (editorComponent instanceof JTextField) {
						((JTextComponent) editorComponent).selectAll();
					}
				} else {
					table.requestFocus();
				}
			}
		});
	}

	private void initHiddenColumn(AbstractTableModel model) {
		int col_index;
		if ((col_index = model.findColumn(DefaultCurveTableModel.Columns.VISIBLE_COL.getColumnName())) == -1) {
			return;
		}

		TableColumn hidden_column = getColumnModel().getColumn(col_index);
		// For example, 4 font-size units become whatever pixel width the converter gives for the
		// current font size.
		int width = converter.convertFontSizeToPixels(VISIBLE_COL_FONT_WIDTH);
		hidden_column.setPreferredWidth(width);
		hidden_column.setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			                                               boolean hasFocus, int row, int column) {
				JCheckBox renderer = new JCheckBox();
				// A null value shows an unchecked box.
				renderer.setSelected(value != null && (Boolean) value);
				renderer.setBackground(UIManager.getColor("Table.background"));
				renderer.setForeground(UIManager.getColor("Table.foreground"));
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
				return renderer;
			}
		});
	}

	/**
	 * Holds the edited value in a field. Picking a colour in the chooser stores that colour and
	 * ends editing, so getCellEditorValue returns the chosen colour. If editing stops any other
	 * way, it returns the value the cell started with.
	 */
	private class ColorButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = 8730936182189824212L;

		private final ColorChooser colorChooser;
		private final JPanel panel;
		private Object value;

		ColorButtonCellEditor(ChartColor... palette) {
			colorChooser = new ColorChooserBuilder(laf)
					.withPalette(palette)
					.withListener(new CurveColorUpdateListener())
					.build();
			panel = new TableColorChooserPanel(colorChooser);
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = value;
			// Loads the cell's current colour so the shared chooser starts from this row's colour
			// rather than the previous row's.
			colorChooser.setColor((ChartColor) value);
			return panel;
		}

		private class CurveColorUpdateListener implements ChartColorUpdateListener {

			@Override
			public void onColorUpdate(ChartColor selectedColor) {
				// The value must be stored before fireEditingStopped, because the table reads
				// getCellEditorValue while stopping and writes it to the model.
				value = selectedColor;
				fireEditingStopped();
			}
		}
	}
}
