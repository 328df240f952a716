/*
 * Draws a row of flag-shaped swatches, one per monkey profile colour in use on the base chart, and
 * lets a user recolour one by clicking it. The flag count is recomputed from chart data on every
 * render and size query, and the click hit test walks the same row layout that painting uses. A
 * click stores the flag's index, opens a colour chooser popup that is built once and triggers a
 * repaint so the flag is outlined. Picking a colour writes it into the chart type's palette at
 * that index, updates the monkey bars settings and repaints. Hiding the popup clears the
 * selection.
 */
package com.fenvetro.toschart.control.subgraph.elements;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartType;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularIndicatorModel;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MonkeyProfileColorLegend
    implements ChartColorUpdateListener, RenderableElement
{
    private static final int LEGEND_SIZE = 15;
    private static final int GAP = 1;
    private static final int FLAG_EDGE_SIZE = 5;
    /**
     * Six points form a flag pointing right: a 15 by 15 body whose right side ends in a tip 5
     * pixels out at half height (y = 7), with a matching notch cut into the left side.
     */
    private static final Polygon FLAG = new Polygon(
        new int[] {0, LEGEND_SIZE, LEGEND_SIZE + FLAG_EDGE_SIZE, LEGEND_SIZE, 0, FLAG_EDGE_SIZE},
        new int[] {0, 0, LEGEND_SIZE / 2, LEGEND_SIZE, LEGEND_SIZE, LEGEND_SIZE / 2},
        6
    );
    private static final Logging log = Logging.getLogging(MonkeyProfileColorLegend.class);

    /**
     * processMouseEvent hit-tests against whatever count the last render or size query left here.
     */
    private int colorsAmount;

    private JPopupMenu colorChooser;
    private final ChartContext context;
    /**
     * -1 means no flag is selected; a click sets it and hiding the popup resets it.
     */
    private int selectedColorIndex = -1;

    private static final ChartChangeEvent BASE_REPAINT_EVENT =
        new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.BASE_INDICATOR_PANE_REPAINT);

    public MonkeyProfileColorLegend(ChartContext context) {
        this.context = context;
    }

    @Override
    public void render(Graphics2D g) {
        ChartType type = ChartType.getChartType(context.getChartPaintingType());

        if (!ChartType.isMonkeyOrMonkeyExpandedType(type)) {
            log.error("Trying to paint legend on non-Monkey chart");
            return;
        }

        // The copy is disposed in finally, so it is released even if counting colours or painting
        // throws.
        g = (Graphics2D)g.create();

        try {
            updateColorsAmount();

            paintFlags(g, context, colorsAmount);
        }
        finally {
            g.dispose();
        }
    }

    private void paintFlags(Graphics2D g, ChartContext context, int colorsAmount) {
        // A fresh copy of FLAG is translated in place, so the shared static polygon never moves.
        Polygon flagPolygon = new Polygon(FLAG.xpoints, FLAG.ypoints, FLAG.npoints);

        for (int i = 0; i < colorsAmount; i++) {
            Color monkeyColor = context.getColor(context.getMonkeyCustomColor(i));

            g.setColor(monkeyColor);
            g.fillPolygon(flagPolygon);

            // The outline appears only while the chooser is visible for this flag, drawn in the
            // opposite colour so it stands out against the fill.
            if (isFlagSelected(i)) {
                g.setColor(ColorUtils.getOppositeColor(monkeyColor));
                g.setStroke(new BasicStroke(2));
                g.drawPolygon(flagPolygon);
            }

            // Each flag shifts 16 pixels right (15 body plus 1 gap), so flag i starts at x = 16 *
            // i.
            flagPolygon.translate(LEGEND_SIZE + GAP, 0);
        }
    }

    private boolean isFlagSelected(int i) {
        return colorChooser != null &&
               colorChooser.isVisible() &&
               i == selectedColorIndex;
    }

    private void updateColorsAmount() {
        colorsAmount = calculateColorsAmount(context);
    }

    private static int calculateColorsAmount(ChartContext context) {
        ChartData chartData = context.getDataProvider().getChartData();

        int max = 0;

        // Takes the largest used value of the profile over all bars; bars with no profile value
        // are skipped.
        for (int i = 0; i < chartData.size(); i++) {
            MonkeyBarsValue value = chartData.getItem(i).getValue(getProfileKey(context));

            if (value != null) {
                max = Math.max(max, value.getMaxUsedValue());
            }
        }

        int monkeyColorsAmount = CustomColor.MONKEY_CUSTOM_COLORS.length;
        // One flag per full block of palette colours, plus one: with 8 colours, a maximum of 20
        // gives 20 / 8 + 1 = 3, while a maximum of 100 gives 13 and is capped to 8 below.
        int colorsAmount = max / monkeyColorsAmount + 1;

        // Preview mode always shows every palette colour, whatever the data holds.
        if (colorsAmount > monkeyColorsAmount || context.isPreviewMode()) {
            colorsAmount = monkeyColorsAmount;
        }
        return colorsAmount;
    }

    private static ItemObjectKey<? extends MonkeyBarsValue> getProfileKey(ChartContext context) {
        // Only the first indicator of the base subgraph is consulted; for a non-monkey-bars model
        // the key comes from the expanded monkey bars part of its thinkscript UI settings.
        Object model = context.getBaseSubgraph().getSubgraphModel().getIndicators().get(0);

        if (model instanceof MonkeyBarsIndicatorModel) {
            return ((MonkeyBarsIndicatorModel)model).getProfileModel().getProfileKey();
        }
        else {
            return ((ThinkscriptIndicatorUISettings)((RegularIndicatorModel)model).getUiSettings())
                .getMonkeyBarsExp().getProfileKey();
        }
    }

    @Override
    public boolean processMouseEvent(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getID() == MouseEvent.MOUSE_CLICKED) {
            // FLAG's bounding box already starts at 0,0, so this normalising translation moves
            // nothing and the hit area matches the painted flags.
            Polygon flagPolygon = new Polygon(FLAG.xpoints, FLAG.ypoints, FLAG.npoints);
            Rectangle bounds = flagPolygon.getBounds();
            flagPolygon.translate(-bounds.x, -bounds.y);

            Point point = e.getPoint();

            // Hit testing repeats the painting layout, moving the polygon 16 pixels per flag, and
            // the first flag that contains the point wins.
            for (int i = 0; i < colorsAmount; i++) {
                if (flagPolygon.contains(point)) {
                    selectedColorIndex = i;

                    Component eventComponent = e.getComponent();
                    int locationX = point.x;
                    // ypoints[4] is the flag's bottom edge, 15, so the popup opens 15 pixels below
                    // the click point.
                    int locationY = point.y + flagPolygon.ypoints[4];

                    showColorChooser(eventComponent, locationX, locationY);
                    // The popup is shown before this repaint, so isFlagSelected already sees it
                    // visible and the new outline is drawn.
                    context.getEventManager().stateChanged(BASE_REPAINT_EVENT);
                    return true;
                }

                flagPolygon.translate(LEGEND_SIZE + GAP, 0);
            }
        }

        return false;
    }

    private void showColorChooser(Component component, int locationX, int locationY) {
        // The hide listener is added only when the popup is first built, so each close clears the
        // selection and repaints exactly once.
        if (colorChooser == null) {
            colorChooser = new ColorChooserBuilder(context.getLookAndFeel().getPaletteLookAndFeel())
                .withListener(this)
                .buildPopup();

            colorChooser.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    selectedColorIndex = -1;
                    context.getEventManager().stateChanged(BASE_REPAINT_EVENT);
                }
            });
        }

        colorChooser.show(component, locationX, locationY);
    }

    @Override
    public void onColorUpdate(ChartColor selectedColor) {
        // The palette index comes from selectedColorIndex, which a click on a flag sets before the
        // chooser can report a colour.
        ChartType type = ChartType.getChartType(context.getChartPaintingType());

        CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(selectedColor);
        ((MonkeyProfileTypePalette)type.getColorSettings(context)).setMonkeyColor(selectedColorIndex, customColor);

        // After the palette change, the monkey bars settings are re-extracted from the common
        // style settings and the expanded settings are refreshed from its expanded-type colours.
        context.getMonkeyBarsSettings().extract(context.getCommonStyleSettings());

        ColorStyleSettings colorSettings = context.getCommonStyleSettings().getColorSettings();

        context.getMonkeyBarsExpandedSettings().updateSettings(colorSettings.getMpExpandedTypeColors());
        context.getEventManager().stateChanged(BASE_REPAINT_EVENT);
    }

    private Dimension getSize() {
        updateColorsAmount();

        // The width is 16 pixels per flag plus 5 for the last flag's tip, so 3 flags give 3 * 16 +
        // 5 = 53 by 15.
        return new Dimension(colorsAmount * (LEGEND_SIZE + GAP) + FLAG_EDGE_SIZE, LEGEND_SIZE);
    }

    @Override
    public Dimension getPreferredSize() {
        return getSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return getSize();
    }

    @Override
    public Dimension setSize(Dimension availableSize) {
        return getSize();
    }

    @Override
    public boolean isReadyForRendering() {
        // Always ready; the chart-type check happens only when rendering.
        return true;
    }
}
