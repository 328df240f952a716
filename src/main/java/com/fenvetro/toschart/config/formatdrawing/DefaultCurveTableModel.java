/*
 * Table model that shows an array of curves as rows, with columns built from a list of
 * descriptors. Each descriptor pairs a title and class with a read function and a write consumer
 * applied to the row's curve. Two factories assemble the Fibonacci set (coefficient column) and
 * the ratio set (numerator and denominator columns), sharing the visible, colour, style and width
 * accessors. Rows appear only after setData; until then the row count is zero. Writes that fail to
 * parse or fall out of range are dropped silently.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;
import com.fenvetro.toschart.drawings.CoefficientCurve;
import com.fenvetro.toschart.drawings.Curve;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.drawings.RatioCurve;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

public class DefaultCurveTableModel<C extends Curve> extends AbstractTableModel {

    /**
     * These titles are also the keys that Columns and CurveTable's findColumn use to locate
     * columns, so changing a title changes the lookup too.
     */
    private static final String VISIBLE  = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.VisibleColumnName", "Visible");
    private static final String COEFFICIENT  = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.CoefficientColumnName", "Coefficient");
    private static final String NUMERATOR = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.NumeratorColumnName", "Numerator");
    private static final String DENOMINATOR = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.DenominatorColumnName", "Denominator");
    private static final String COLOR = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.ColorColumnName", "Color");
    private static final String STYLE = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.StyleColumnName", "Style");
    private static final String WIDTH = LocalizerHook.getString_u("toschart.config.formatdrawing.DefaultCurveTableModel.WidthColumnName", "Width");

    private static final long serialVersionUID = -7473192649423696794L;

    /**
     * Null until setData is called. getRowCount treats null as empty, but getData and
     * setColorForAllCurves need setData to have run first.
     */
    private C[] curves;

    private final boolean canBeNegative;
    /**
     * When true, the coefficient column becomes read-only.
     */
    private final boolean areFixedCoeffs;
    private final List<CurveTableColumnData<C>> columnData;

    private DefaultCurveTableModel(boolean canBeNegative, boolean areFixedCoeffs, List<CurveTableColumnData<C>> columnData) {
        this.canBeNegative = canBeNegative;
        this.areFixedCoeffs = areFixedCoeffs;
        this.columnData = columnData;
    }

    @Override
    public int getRowCount() {
        return curves != null ? curves.length : 0;
    }

    @Override
    public int getColumnCount() {
        return columnData.size();
    }

    public static DefaultCurveTableModel<FibonacciCurve> getFibonacciCurveTableModel(boolean canBeNegative, boolean areFixedCoeffs) {
        List<CurveTableColumnData<FibonacciCurve>> columnData = new ArrayList<>();
        columnData.add(new CurveTableColumnData<>(VISIBLE, Boolean.class, getVisible(), setVisible()));
        // The coefficient is shown through Utils.coefFormat and written back from parsed text.
        // Negative values are rejected unless canBeNegative is set, and unparsable text is
        // ignored. For example, "-0.5" with canBeNegative false keeps the old coefficient.
        columnData.add(new CurveTableColumnData<>(COEFFICIENT, String.class, c -> Utils.coefFormat(c.getKoeff()), (c, d) -> {
            try {
                double new_val = Double.parseDouble((String) d);
                if (canBeNegative || new_val >= 0) {
                    c.setKoeff(Double.parseDouble((String) d));
                }
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }));
        columnData.add(new CurveTableColumnData<>(COLOR, CustomColor.class, getColor(), setColor()));
        columnData.add(new CurveTableColumnData<>(STYLE, Integer.class, Curve::getStyle, setStyle()));
        columnData.add(new CurveTableColumnData<>(WIDTH, String.class, Curve::getWidth, setWidth()));
        return new DefaultCurveTableModel<>(canBeNegative, areFixedCoeffs, columnData);
    }

    public static DefaultCurveTableModel<RatioCurve> getRatioCurveTableModel(boolean canBeNegative, boolean areFixedCoeffs) {
        List<CurveTableColumnData<RatioCurve>> columnData = new ArrayList<>();
        columnData.add(new CurveTableColumnData<>(VISIBLE, Boolean.class, getVisible(), setVisible()));
        columnData.add(new CurveTableColumnData<>(NUMERATOR, String.class, RatioCurve::getFormattedNumerator, (c, d) -> {
            try {
                double dbl = Double.parseDouble((String) d);
                // Only values above Float.MIN_VALUE (about 1.4e-45) are accepted, so "0" or "-2"
                // leaves the numerator unchanged; any parse error is swallowed the same way.
                if (dbl > Float.MIN_VALUE) {
                    c.setNumerator(dbl);
                }
            } catch (Exception ignored) {
            }
        }));
        columnData.add(new CurveTableColumnData<>(DENOMINATOR, String.class, RatioCurve::getFormattedDenominator, (c, d) -> {
            try {
                double dbl = Double.parseDouble((String) d);
                if (dbl > Float.MIN_VALUE) {
                    c.setDenominator(dbl);
                }
            } catch (Exception ignored) {
            }
        }));
        columnData.add(new CurveTableColumnData<>(COLOR, CustomColor.class, getColor(), setColor()));
        columnData.add(new CurveTableColumnData<>(STYLE, Integer.class, Curve::getStyle, setStyle()));
        columnData.add(new CurveTableColumnData<>(WIDTH, String.class, Curve::getWidth, setWidth()));
        return new DefaultCurveTableModel<>(canBeNegative, areFixedCoeffs, columnData);
    }

    private static <C extends Curve>  Function<C, Object> getColor() {
        // Curves store thinkscript CustomColor values; reads convert them to ChartColor for the
        // chooser cells, and setColor converts them back.
        return c -> ThinkscriptUiIntegrationUtil.convertToChartColor(c.getColor());
    }

    private static <C extends Curve> BiConsumer<C, Object> setColor() {
        return (c, d) -> {
            // Each shared setter ignores a null value and leaves the curve unchanged.
            if (d != null) {
                c.setColor(ThinkscriptUiIntegrationUtil.convertToCustomColor((ChartColor) d));
            }
        };
    }

    private static <C extends Curve> BiConsumer<C, Object> setStyle() {
        return (c, d) -> {
            if (d != null) {
                // The style editor hands back a CurveStyleIcon, whose style number is stored.
                // Reads return the raw Integer, which CurveTable's renderer turns into a 0-based
                // combo index.
                c.setStyle(((CurveStyleIcon) d).getStyle());
            }

        };
    }

    private static <C extends Curve> BiConsumer<C, Object> setWidth() {
        return (c, d) -> {
            if (d != null) {
                c.setWidth((Integer) d);
            }
        };
    }

    private static <C extends CoefficientCurve> Function<C, Object> getVisible() {
        // Visible is the inverse of hidden in both directions, so checking the box clears the
        // curve's hidden flag.
        return c -> !c.isHidden();
    }

    private static <C extends CoefficientCurve> BiConsumer<C, Object> setVisible() {
        return (c, d) -> {
            if (d != null) {
                c.setHidden(!(Boolean) d);
            }
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column index picks the descriptor, and the row index goes straight into the curves
        // array, so row order is array order.
        return columnData.get(columnIndex).readOperation.apply(curves[rowIndex]);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        columnData.get(columnIndex).writeOperation.accept(curves[rowIndex], aValue);
        // Fired even when the writer ignored the value, so the view redraws the unchanged value.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public String getColumnName(int column) {
        return columnData.get(column).title;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the coefficient column can be locked, and it is matched by title. Ratio models have
        // no such column, so every cell in them stays editable.
        return !areFixedCoeffs || !columnData.get(col).title.equals(COEFFICIENT);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnData.get(columnIndex).clazz;
    }

    /**
     * Gives fixed keys for the localized titles so CurveTable can find columns. Fibonacci models
     * lack NUM_COL and DEN_COL, and ratio models lack COEFF_COL.
     */
    enum Columns {
        VISIBLE_COL(VISIBLE),
        COEFF_COL(COEFFICIENT),
        NUM_COL(NUMERATOR),
        DEN_COL(DENOMINATOR),
        COLOR_COL(COLOR),
        STYLE_COL(STYLE),
        WIDTH_COL(WIDTH);

        private final String colName;

        Columns(String colName) {
            this.colName = colName;
        }

        public String getColumnName() {
            return colName;
        }
    }

    private static class CurveTableColumnData<C extends Curve> {
        String title;
        Class<?> clazz;
        Function<C, Object> readOperation;
        BiConsumer<C, Object> writeOperation;

        private CurveTableColumnData(String title, Class<?> clazz,
                                     Function<C, Object> readOperation,
                                     BiConsumer<C,Object> writeOperation) {
            this.title = title;
            this.clazz = clazz;
            this.readOperation = readOperation;
            this.writeOperation = writeOperation;
        }
    }

    /**
     * copyFunction decides whether the rows are the caller's curves or copies of them; the model
     * then edits whatever array it returns in place.
     */
    public void setData(Function<C[], C[]> copyFunction, C... curves) {
        this.curves = copyFunction.apply(curves);
        fireTableDataChanged();
    }

    public C[] getData() {
        // The clone is shallow: the array is new, but its curves are the same objects the table
        // edits.
        return curves.clone();
    }

    /**
     * Gives every row the same colour, then fires a full data change so all colour cells repaint.
     */
    public void setColorForAllCurves(CustomColor color) {
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            curves[rowIndex].setColor(color);
        }
        fireTableDataChanged();
    }

}
