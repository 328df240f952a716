/*
 * Shows a set of trades as a transparent, non-editable table with a user-note icon column, a
 * formatted time and a description. The model copies the trades, sorts them by time and looks up
 * each trade's note id once when built. The icon renderer and the mouse listener both read those
 * ids, and a press on the note column either edits the existing note or creates one for that trade
 * through the note service. Column widths are fitted to rendered content and header text once, at
 * construction.
 */
package com.fenvetro.toschart.tradehistory.widget;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLaf;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TradePopupTable extends JTable {

    private static final String NOTE_COLUMN_TITLE = LocalizerHook.getString_u(
        "toschart.tradehistory.widget.TradePopupTable.NoteColumnTitle", "Note");
    private static final String TIME_COLUMN_TITLE = LocalizerHook.getString_u(
        "toschart.tradehistory.widget.TradePopupTable.TimeColumnTitle", "Time");
    private static final String DESCRIPTION_COLUMN_TITLE = LocalizerHook.getString_u(
        "toschart.tradehistory.widget.TradePopupTable.DescriptionColumnTitle", "Description");
    private static final String[] COLUMN_NAMES = new String[] {
        NOTE_COLUMN_TITLE,
        TIME_COLUMN_TITLE,
        DESCRIPTION_COLUMN_TITLE
    };
    /**
     * Declaring the note column as Icon makes JTable pick the UserNoteIconRenderer registered
     * below, even though the model returns an Integer note id there.
     */
    private static final Class<?>[] COLUMN_CLASSES = new Class[] {Icon.class, String.class, String.class};

    private static final int NOTE_COLUMN_INDEX = 0;
    private static final int TIME_COLUMN_INDEX = 1;
    private static final int DESCRIPTION_COLUMN_INDEX = 2;

    private final Font font;
    private final UserNoteService userNoteService;

    public TradePopupTable(List<TradeInfo> trades, DateFormat dateFormat, Font font, TradeHistoryLaf laf,
        UserNoteService userNoteService, ChartFormatter formatter) {

        super();
        this.userNoteService = userNoteService;
        this.font = font;
        setFont(font);
        // userNoteService must already be assigned, since the model's constructor reads it through
        // the outer instance; the model must also exist before adjustColumnWidths renders cells to
        // measure them.
        setModel(new TradeTableModel(trades, dateFormat, formatter));
        setDefaultRenderer(Icon.class, new UserNoteIconRenderer(laf.getUserNoteIcon(), laf.getAddUserNoteIcon()));
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        adjustColumnWidths();
        setOpaque(false);
        setBackground(ColorUtils.TRANSPARENT);
        getTableHeader().setFont(font);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                JTable target = (JTable) e.getSource();
                // The cell comes from the current selection rather than the event point; row -1
                // means no row is selected.
                int row = target.getSelectedRow();
                int column = target.getSelectedColumn();
                if (column == NOTE_COLUMN_INDEX && row > -1) {
                    TradeInfo trade = ((TradeTableModel) dataModel).trades.get(row);
                    int userNoteId = ((TradeTableModel) dataModel).getUserNoteId(row);
                    // Ids above zero name an existing note; zero or less, including rows past the
                    // id array, lead to creating a note tied to the trade's account, ticket, order
                    // and symbol.
                    if (userNoteId > 0) {
                        userNoteService.editUserNote(e, trade.getAccountId(), userNoteId);
                    } else {
                        userNoteService.createUserNote(e, trade.getAccountId(), trade.getTicketId(), trade.getOrderId(),
                            trade.getSymbol(), trade.getDescription(formatter));
                    }
                }
            }
        });
    }

    private void adjustColumnWidths() {
        FontMetrics fontMetrics = getFontMetrics(font);
        final int maxAdvance = fontMetrics.getMaxAdvance();
        for (int column = 0; column < getColumnCount(); column++) {
            TableColumn tableColumn = getColumnModel().getColumn(column);

            // Starts from the column's minimum width and grows to the widest rendered cell plus
            // intercell spacing, stopping early once the column's maximum width is reached.
            int preferredWidth = tableColumn.getMinWidth();
            int maxWidth = tableColumn.getMaxWidth();
            for (int row = 0; row < getRowCount(); row++) {
                TableCellRenderer cellRenderer = getCellRenderer(row, column);
                Component c = prepareRenderer(cellRenderer, row, column);
                int width = c.getPreferredSize().width + getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);
                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }

            // The header needs its title width plus one maximum character advance as padding; the
            // larger of header and content width wins, so a header can exceed the cap above.
            int headerWidth = fontMetrics.stringWidth(COLUMN_NAMES[column]) + maxAdvance;
            tableColumn.setPreferredWidth(Math.max(preferredWidth, headerWidth));
        }
    }

    private class TradeTableModel extends AbstractTableModel {

        private final List<TradeInfo> trades;
        private final DateFormat dateFormat;
        private final int[] userNoteIds;
        private final ChartFormatter formatter;

        private TradeTableModel(List<TradeInfo> trades, DateFormat dateFormat, ChartFormatter formatter) {
            this.trades = new ArrayList<>(trades);
            // Rows are ordered by ascending trade time, and userNoteIds is filled in that order,
            // so index i matches row i.
            this.trades.sort(Comparator.comparingLong(TradeInfo::getTime));
            userNoteIds = this.trades.stream().mapToInt(
                    t -> userNoteService.findUserNoteId(t.getAccountId(), t.getTicketId(), t.getOrderId(), t.getSymbol()))
                .toArray();
            this.dateFormat = dateFormat;
            this.formatter = formatter;
        }

        public int getUserNoteId(int idx) {
            // Indexes past the array yield 0, which the listener and renderer treat as no note.
            if (userNoteIds.length > idx) {
                return userNoteIds[idx];
            }
            return 0;
        }

        public int getRowCount() {
            return trades.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case NOTE_COLUMN_INDEX:
                    return getUserNoteId(rowIndex);
                case TIME_COLUMN_INDEX:
                    return dateFormat.format(trades.get(rowIndex).getTime());
                case DESCRIPTION_COLUMN_INDEX:
                    return trades.get(rowIndex).getDescription(formatter);
                default:
                    throw new IndexOutOfBoundsException("Column with index " + columnIndex + " not exists");
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return COLUMN_CLASSES[column];
        }
    }

    private static class UserNoteIconRenderer extends DefaultTableCellRenderer {
        private final Icon userNoteIcon;
        private final Icon addUserNoteIcon;

        UserNoteIconRenderer(Icon userNoteIcon, Icon addUserNoteIcon) {
            this.userNoteIcon = userNoteIcon;
            this.addUserNoteIcon = addUserNoteIcon;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

            assert value instanceof Integer;
            int userNoteId = (Integer) value;

            Icon icon = null;
            // Rows with a note show the note icon; others show the add icon only while the mouse
            // is over that very cell, otherwise nothing.
            if (userNoteId > 0) {
                icon = userNoteIcon;
            } else {
                Point mousePosition = table.getMousePosition();
                // getMousePosition is null when the pointer is outside the table, so -1 makes no
                // cell match.
                int mouseRow = mousePosition != null ? table.rowAtPoint(mousePosition) : -1;
                int mouseCol = mousePosition != null ? table.columnAtPoint(mousePosition) : -1;
                if (mouseRow == row && mouseCol == column) {
                    icon = addUserNoteIcon;
                }
            }
            // The chosen Icon, possibly null, replaces the Integer as the value, and setValue
            // below puts it on the label with no text.
            return super.getTableCellRendererComponent(table, icon, isSelected, hasFocus, row, column);
        }

        @Override
        protected void setValue(Object value) {
            setIcon((Icon) value);
        }
    }
}
