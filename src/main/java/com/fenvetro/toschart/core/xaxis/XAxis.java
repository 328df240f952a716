/*
 * Draws the chart's horizontal time axis as a buffered Swing component, using the context's base
 * model for labels, coordinates and dates. render recalculates the label positions for the current
 * width, shifts them right by the left Y axis width and passes them to the injected painter.
 * paintComponent draws the axis only when the model has data, switching to a separate path when
 * printing, and then always tries to paint the cursor's date label. When the chart height is
 * small, the start and end dates can be drawn inside the first visible subgraph instead.
 * PixelAmountListener keeps the preferred size in step with the model's pixel amount, but only
 * after a caller registers it through getXAxisModelListener.
 */
package com.fenvetro.toschart.core.xaxis;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

public class XAxis extends BufferedPaintable {

    private final ChartContext context;
    private final XAxisModelListener pixelListener = new PixelAmountListener();
    private final XAxisPainter painter;

    private static final int INSIDE_OF_SUBGRAPH_MARGIN = 4;

    public XAxis(ChartContext context, XAxisPainter painter) {
        this.context = context;
        this.painter = painter;
    }

    @Override
    public boolean isReadyForRendering() {
        // Requires model data and a positive size in both directions.
        return !getModel().isEmptyModel() && getHeight() > 0 && getWidth() > 0;
    }


    @Override
    public void render(Graphics2D g) {
        XAxisModel model = getModel();
        ChartLookAndFeel lookAndFeel = context.getLookAndFeel();

        // Labels and scale lines are recomputed on every render with the current width, so the
        // marks follow resizes.
        model.calcLabelsAndScaleLines(context, getWidth());

        // todo: should be managed by common engine
        g.setFont(lookAndFeel.getAxisFont());

        ChartGraphics<ChartLookAndFeel> chartGraphics = new ChartGraphics<>(
                getHeight(),
                getWidth(),
                g,
                this,
                context.getLookAndFeel(),
                null
        );
        // Model coordinates begin at the plot area, so each mark is moved right by the left axis
        // width, e.g. with a 60 px left axis a mark at 100 is drawn at 160.
        int xOffset = calcLeftYAxisWidth();

        List<XAxisMark> xAxisMarks = model.getxAxisMarks();
        List<AxisMark<String>> marks = new ArrayList<>(xAxisMarks.size());
        for (XAxisMark xAxisMark : xAxisMarks) {
            int nextCoord = xAxisMark.getPixelCoordinate() + xOffset;
            marks.add(new AxisMark<>(nextCoord, xAxisMark.getText()));
        }

        painter.paintBackground(
                chartGraphics,
                marks,
                context.getBaseModel().getConverter(),
                context.getBaseModel(),
                context
        );
    }

    /**
     * Uses the left axis width of the first subgraph that is not hidden; this is 0 when the left
     * axis is off or every subgraph is hidden.
     */
    private int calcLeftYAxisWidth() {
        if (!context.isLeftAxisVisible()) {
            return 0;
        }
        Collection<SubgraphController<?>> subgraphs = context.getCommands().getChart().getSubgraphs();

        for (SubgraphController<?> subgraph : subgraphs) {
            if (!subgraph.isHidden()) {
                return subgraph.getView().getLeftYAxis().getWidth();
            }
        }

        return 0;
    }

    @Override
    public void paintComponent(Graphics g) {
        // With an empty model the axis itself is skipped, but paintLabel below still runs.
        if (!getModel().isEmptyModel()) {
            // While printing, painting bypasses super.paintComponent and draws straight onto the
            // given Graphics.
            if (context.isIsPrinting()) {
                paintXAxisForPrinting(g, getX(), getY());
            } else {
                super.paintComponent(g);
            }
        }
        paintLabel(g, this);
    }

    /**
     * Draws the first and last visible dates at the bottom corners of the first visible subgraph.
     * It works on a copy of the Graphics so the color and font changes do not carry over to the
     * caller.
     */
    public void paintXAxisLabelsInsideOfSubgraph(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setColor(
                UiUtils.getTransparentColor(
                        context.getLookAndFeel().getInsideAxisLabelColor()));

        g2.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());

        String beginDate = formatDateTimeString(getModel().getStartIndex());
        String endDate = formatDateTimeString(getModel().getEndIndex());
        SubGraph visibleSubgraph = context.getCommands().getChart().getFirstVisibleSubgraph().getView();
        // Baseline is the subgraph height minus the bottom insets of the subgraph and of its
        // indicator panel.
        int height = visibleSubgraph.getHeight() - visibleSubgraph.getInsets().bottom - visibleSubgraph.getIndicatorPanel().getInsets().bottom;
        int areaW = getCalculationWidth();
        // Right-aligns the end date with the same margin, e.g. width 800 and a 90 px string give x
        // = 800 - 90 - 4 = 706.
        int endX = areaW - Utils.calculateStringWidth(context, endDate) - INSIDE_OF_SUBGRAPH_MARGIN;

        g2.drawString(beginDate, INSIDE_OF_SUBGRAPH_MARGIN, height);
        g2.drawString(endDate, endX, height);

        g2.dispose();
    }

    private int getCalculationWidth() {
            return getModel().getActualWidth();
    }

    /**
     * Small charts get labels recalculated for the model's actual width and drawn inside the
     * subgraph; otherwise the normal render draws onto the printer Graphics.
     */
    public void paintXAxisForPrinting(Graphics g, int xCoord, int yCoord) {
        // todo : remove hack
        if (context.isChartHeightSmall()) {
            getModel().calcLabelsAndScaleLines(context, getCalculationWidth());
            paintXAxisLabelsInsideOfSubgraph(g);

        } else {
            render(((Graphics2D) g));
        }
    }

    public void paintLabel(Graphics g1, JComponent host) {
        // No cursor label is drawn while printing or when the vertical cross part is disabled.
        if (context.isIsPrinting() || !context.getCommonStyleSettings().isVerticalCrossPartEnabled())
            return;

        // todo : stretch mouse position
        Point2D crossPoint = context.getMouseData().getCrossPoint();

        Graphics2D g;
        CustomColor cc = context.getCommonStyleSettings().getColorSettings().getCursorColor();

        Color cursorColor = context.getColor(cc);

        int xcoord = (int) crossPoint.getX();
        // Returns without drawing when the cursor lies outside 0 to the converter's pixel amount.
        if (xcoord < 0 || xcoord > getModel().getConverter().getPixelAmount())
            return;

        // todo Converting the coordinates to a date looks like "input" code, you should not need to communicate with the model here
        int index = (int) getModel().getConverter().convertCoordinateToVisibleIndex(xcoord);

        // skip indices outside of the data range
        if (index < 0 || index > context.getDataAmount())
            return;

        String xdate = getModel().generateBarDateString(index, context);

        g = (Graphics2D) g1.create();
        g.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        g.setColor(cursorColor);
        GraphicsUtils.enableAntialiasing(g);
        int ycoord = 0;
        int strHeight = Utils.calculateStringHeight(context);
        int strWidth = Utils.calculateStringWidth(context, xdate);
        // On small charts the label sits at the bottom of the first visible subgraph; otherwise it
        // stays at y 0 and is shifted right past the left Y axis when that axis is visible.
        if (context.isChartHeightSmall()) {
            SubGraph subgraph = context.getCommands().getChart().getFirstVisibleSubgraph().getView();
            ycoord = subgraph.getHeight() - strHeight;
        } else if (context.isLeftAxisVisible()) {
            // todo: think about subgraph's Y axis
            xcoord += Utils.getYAxisWidth(context, false);
        }

        // keep the label inside the host component
        xcoord = Math.max(0, xcoord);
        // The box is the string width plus 7 px; e.g. a host 500 px wide, an 80 px string and x
        // 450 give 537 > 500, so x moves to 413.
        if (xcoord + strWidth + 7 > host.getWidth()) {
            xcoord = host.getWidth() - strWidth - 7;
        }

        // Filled in the cursor color, then outlined one pixel shorter and written in contrasting
        // monochrome colors so the text stays readable on any cursor color.
        g.fillRoundRect(xcoord, ycoord, strWidth + 7, strHeight, 7, 7);
        g.setColor(ColorUtils.getContrastMonochromeBorderColor(cursorColor));
        g.drawRoundRect(xcoord, ycoord, strWidth + 7, strHeight - 1, 7, 7);
        g.setColor(ColorUtils.getContrastMonochromeTextColor(cursorColor));
        // The text starts 3 px in, and its baseline is set at the box top plus the font ascent so
        // the glyphs start at the box's top edge.
        g.drawString(xdate, xcoord + 3, ycoord + g.getFontMetrics().
                getLineMetrics(xdate, g).getAscent());
        g.dispose();
    }

    /**
     * Formats the bar's time in the chart's time zone, passing the context's daily-range flag.
     */
    public String formatDateTimeString(int index) {
        return DateTimeHelper.formatDateTimeString(
                getModel().getTime(index),
                context.getTimeZone(),
                context.isDailyRanged());
    }

    protected ChartContext getContext() {
        return context;
    }

    /**
     * The axis holds no model of its own; it always reads the context's current base model.
     */
    public XAxisModel getModel() {
        return context.getBaseModel();
    }

    private class PixelAmountListener implements XAxisModelListener {
        @Override
        public void pixelsAmountChanged(int pixelsAmount) {
            // Preferred width follows the model's pixel amount, and the height comes from the
            // painter's x-axis height.
            XAxis.this.setPreferredSize(new Dimension(pixelsAmount, Utils.getXAxisHeight(context, painter)));
        }
    }

    public XAxisModelListener getXAxisModelListener() {
        return pixelListener;
    }
}
