package com.fenvetro.toschart.core.indicators;

import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.MarkingIndicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.view.RenderableStraightLine;

import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JComponent;

/**
 * Draws vertical lines and contract names for contract change events.
 *
 */
public class ContractChangeIndicator extends MarkingIndicator {

    /**
     * This indicator has no timing store.
     */
    @Override
    protected TimingStore getTimingStore() {
        return null;
    }

    @Deprecated
    public ContractChangeIndicator() {
        super(null);
    }

    public ContractChangeIndicator(ChartContext context) {
        super(context);
    }

    /**
     * Disables super implementation
     */
    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel,
                                      boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph)
    {
        return baseYModel;
    }

     /**
     * @return true if contract change event displaying is supported and this setting
     * is turned on in settings panel.
     *
     */
    @Override
    public boolean isDisplayable() {
        ChartContext context = getContext();
        return context.getFuturesStyleSettings().isShowContractChangeEvents() &&
                context.getContractChangeManager().isSupportsContractChangeDisplaying();
    }

    /**
     * Paints lines and symbols in foreground
     * @param g graphics to paint
     * @param host component to paint on
     */
    @Override
    public void paintForeground(Graphics2D g, JComponent host) {
        super.paintForeground(g, host);
        if (!isDisplayable()) {
            return;
        }
        List<ContractChangeEvent> events = getEvents();
        if (events == null || events.isEmpty()) {
            return;
        }
        ChartContext context = getContext();
        // Paint on a copy so the font, antialiasing and transforms set below stay off the caller's
        // Graphics2D. The copy is disposed at the end.
        Graphics2D graphics = (Graphics2D)g.create();
        GraphicsUtils.enableAntialiasing(graphics);

        graphics.setFont(context.getLookAndFeel().getMarkingStudiesFont());
        RenderableStraightLine line = new RenderableStraightLine(true);
        line.setLength(host.getHeight());
        line.setColor(context.getLookAndFeel().getContractChangeColor());
        line.setStroke(CurveStyle.createMediumStroke(1));
        for (ContractChangeEvent event : events) {
            XAxisModel baseModel = context.getBaseModel();
            // Events whose time gives a negative index are skipped and get no marker.
            int index = baseModel.calculateXindex(event.getTime());
            if (index < 0) {
                continue;
            }
            // If the bar at index starts before the event, the marker moves to the next bar. So it
            // sits on the first bar at or after the change.
            if (baseModel.getTime(index) < event.getTime()) {
                index ++;
            }
            int x = (int)baseModel.calculateDoubleXcoordByIndex(index);
            // Line and label are drawn at origin x=0. The translate is undone after the label so
            // each event starts from the untranslated origin.
            graphics.translate(x, 0);
            line.render(graphics);

            // A quarter turn makes the symbol run along the vertical line. The (4, -4) offsets are
            // in rotated space, and the rotation must be undone before translating back.
            graphics.rotate(Math.PI/2, 0, 0);
            graphics.drawString(event.getDisplayableSymbol(), 4, -4);
            graphics.rotate(-Math.PI/2, 0, 0);

            graphics.translate(-x, 0);
        }
        graphics.dispose();
    }

    /**
     * @return events for contract changes from ContractChangeManager
     */
    private List<ContractChangeEvent> getEvents() {
        return getContext().getContractChangeManager().getCurrentContractChanges();
    }

    /**
     * Returns the fixed name of this indicator.
     *
     */
    @Override
    public String takeName() {
        return "ContractChangeIndicator";
    }

    @Override
    public void close() {
        // do nothing
    }
}
