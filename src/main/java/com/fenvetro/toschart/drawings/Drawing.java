/*
 * Base class for a chart drawing that is attached to an indicator. It keeps the drawing's name,
 * tooltip, per-frame labels, highlight flag, drag anchor and metadata (a creation or change
 * timestamp and an intraday flag), and hands mouse state and painting to a DrawingController that
 * each instance owns. A drawing is built with a UUID and bound to a chart by init(context), which
 * also gives it a fresh controller. setBasedOn moves its registration from one indicator to
 * another, and close unregisters it and clears the context. Cloning gives the copy a new UUID, a
 * new controller and no context, then copies state through copy. Subclasses supply creation,
 * painting, bounds and hit testing.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.config.formatdrawing.FormatDrawingDialog;
import com.fenvetro.toschart.core.ActionProvider;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.ModifiablePaintable;
import com.fenvetro.toschart.model.TooltipProvider;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public abstract class Drawing extends IndicatorBasedPaintable
        implements ModifiablePaintable, TooltipProvider, Highlightable, Cloneable, ActionProvider
{
    private static final Logging log = Logging.getLogging(Drawing.class);
    public static final int MAX_NAME_LENGTH = 30;
    public static final int END_UNDEFINED = 0;
    public static final int MAX_TEXT_LENGTH = 1000;
    public static final int MAX_CURVES_COUNT = 15;
    /**
     * The deprecated static setters compare against this value; only a non-PASSIVE value gets
     * logged.
     */
    public static final int PASSIVE = 0;

    /**
     * One pixel wide, with a dash array holding a single value, so dashes and gaps are both 2
     * units long.
     */
    public static final BasicStroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{2}, 0);
    public static final BasicStroke BOLD = new BasicStroke(2);
    public static final double DAY_KOEFF = 1.4;
    protected static final int TWIN_EPSILON = 8;
    /**
     * Read-only map from drawing class to a fixed label; the static block puts only ArrowDrawing
     * in it.
     */
    public static final Map<Class<?>, String> STATIC_LABELS;
    static {
        final Map<Class<?>, String> labels = new HashMap<Class<?>, String>();
        labels.put(ArrowDrawing.class, ArrowDrawing.LABEL);
        STATIC_LABELS = Collections.unmodifiableMap(labels);
    }

    /**
     * A shared zero-length array, so getLabels and paint never allocate one just to mean "no
     * labels".
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    private String name;
    private String tooltip;
    /**
     * paint resets this to EMPTY_STRINGS on every frame, and a clone starts with null; getLabels
     * turns null into EMPTY_STRINGS.
     */
    private String[] cachedLabel;
    private boolean highlighted;
    /**
     * While true, setHighlighted changes nothing, so the current highlight state stays as it is.
     */
    private boolean disableSetHighlight;
    /**
     * Held as a ChartingPoint, not as pixels; getDragPoint turns it back into a screen point using
     * the current context and y-model.
     */
    private ChartingPoint dragChartingPoint;
    /**
     * Built during construction through the overridable factory, and replaced again by init and by
     * cloneDeepStructure.
     */
    private DrawingController drawingController = makeDrawingController();
    private FormatDrawingDialog formatDrawingDialog;
    private DrawingMetaData metaData = new DrawingMetaData();
    /**
     * Not final, because cloneDeepStructure gives each copy its own random UUID.
     */
    private String uuid;

    protected Drawing() {
        this(UUID.randomUUID().toString());
    }

    protected Drawing(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * First a shallow Object.clone, then cloneDeepStructure resets the per-instance fields, then
     * copy(this) brings the state across. If CloneNotSupportedException is thrown, it is logged
     * and null is returned.
     */
    @Override
    public final Drawing clone() {
        Drawing object = null;
        try {
            object = (Drawing) super.clone();
            cloneDeepStructure(object);
            object.copy(this);
        } catch (CloneNotSupportedException e) {
            log.error("Error on getInvokeVirtual new instance of drawing: " + e.getMessage(), e);
        }
        return object;
    }

    /**
     * The copy has no context, so isClosed reports true until init is called on it. It also has
     * its own controller, no dialog and no labels. Subclasses can override this to detach their
     * own mutable fields.
     */
    protected void cloneDeepStructure(Drawing object) {
        object.uuid = UUID.randomUUID().toString();
        object.context = null;
        object.drawingController = makeDrawingController();
        object.formatDrawingDialog = null;
        object.cachedLabel = null;
    }

    /**
     * The drag point is deep-copied, and metadata goes into a new DrawingMetaData object, so the
     * source and the target never share mutable state. The controller's modification mode is
     * copied across as well. uuid, disableSetHighlight and context are left alone.
     */
    public void copy(Drawing drawing) {
        dragChartingPoint = drawing.dragChartingPoint != null ? drawing.dragChartingPoint.copy() : null;
        name = drawing.name;
        highlighted = drawing.highlighted;
        tooltip = drawing.tooltip;
        metaData = new DrawingMetaData();
        metaData.setTimeStamp(drawing.getMetaData().getTimeStamp());
        metaData.setIntraday(drawing.getMetaData().isIntraday());

        takeController().assignModificationMode(drawing.takeController().takeModificationMode());
    }

    /**
     * Initializes the drawing after deserialization and rebinds it to the
     * current symbol or volume indicator of the given context.
     */
    public final void initInDeserialization(ChartContext context) {
        // init runs first, so the context exists before the base is looked up again. The base must
        // already be non-null. Only bases named "Symbol" or "Volume" are swapped for the context's
        // live symbol or volume indicator.
        init(context);

        final Indicator indicator = getBasedOn();
        if ("Symbol".equals(indicator.takeName())) {
            setBasedOn(context.getCurrentSymbol());
        } else if ("Volume".equals(indicator.takeName())) {
            setBasedOn(context.getVolumeIndicator());
        }
    }

    /**
     * Each call replaces the controller and initializes it with the context. A timestamp of 0
     * means the drawing was never stamped, so the intraday flag is taken from the aggregation
     * period and the time is set to now. Copies keep the stamp of their source.
     */
    public void init(ChartContext context) {
        super.init(context);
        assignDrawingController(makeDrawingController());
        takeController().init(context);

        if (metaData.getTimeStamp() == 0) {
            metaData.setIntraday(context.takeAggregationPeriod().isIntraday());
            metaData.setTimeStamp(System.currentTimeMillis());
        }
    }

    /**
     * DrawingController reads this on a right click: a shared drawing stays selected even when the
     * click is not over it.
     */
    public boolean isShared() {
        return false;
    }

    protected DrawingController makeDrawingController() {
        return new DrawingController(this);
    }

    /**
     * The base is read while the context is still set. After that, clearing the context makes
     * isClosed return true, and any open format dialog is disposed.
     */
    @Override
    public void close() {
        getBasedOn().removeDrawing(this);
        context = null;
        
        if (formatDrawingDialog != null) {
            formatDrawingDialog.dispose();
            formatDrawingDialog = null;
        }
    }

    public boolean isClosed() {
        return context == null;
    }

    /**
     * Registration moves from the old base to the new one; basedOn must be non-null because
     * addDrawing is called on it. Passing the current base removes the drawing and then adds it
     * again.
     */
    public void setBasedOn(final Indicator basedOn) {
        Indicator oldBase = getBasedOn();
        if (oldBase != null) {
            oldBase.removeDrawing(this);
        }
        super.setBasedOn(basedOn);
        basedOn.addDrawing(this);
    }

    public boolean isOnBaseSubgraph() {
        // Compares the subgraphs by identity, and needs a context and a base.
        return context.getBaseSubgraph() == getBasedOn().getSubgraph();
    }

    public abstract void initDefaults();

    /**
     * Returns false without creating anything when the subclass asks to abort. On false,
     * DrawingController passivates the drawing and closes it.
     */
    public final boolean createDrawing(MouseEvent e) {
        if (creationShouldBeAborted(e)) {
            return false;
        }
        actualCreateDrawing(e);
        return true;
    }

    protected abstract boolean creationShouldBeAborted(MouseEvent e);

    protected abstract void actualCreateDrawing(MouseEvent e);

    /**
     * Empty hook; DrawingController.passivatePaintable calls it when passivation happens in the
     * middle of a modification.
     */
    protected void cancelModification() {
    }

    /**
     * Called when a mouse release ends a modification and when a curve is hidden. It reloads an
     * open dialog, refreshes the timestamp and fires DRAWING_CHANGE on the chart.
     */
    public void afterFinishModification() {
        if (formatDrawingDialog != null) {
            formatDrawingDialog.reinit(this, getContext());
        }
        metaData.setTimeStamp(System.currentTimeMillis());
        getContext().getCommands().getChart().fireChartEvent(ChartEventType.DRAWING_CHANGE, this);
    }

    /**
     * Creation and modification both go to paintModifyingObject, which the flag tells apart.
     * Passive and selected go to paintObject, which is never highlighted on these paths.
     */
    public void paintCreating(final Graphics2D g) {
        paintModifyingObject(g, false);
    }

    public void paintModifying(Graphics2D g) {
        paintModifyingObject(g, true);
    }

    public void paintPassive(final Graphics2D g) {
        paintObject(g, false, false);
    }

    public void paintSelected(final Graphics2D g) {
        paintObject(g, true, false);
    }

    protected abstract void paintObject(Graphics2D g, boolean selected, boolean highlighted);

    protected abstract void paintModifyingObject(Graphics2D g, boolean isModifying);

    protected abstract Rectangle getBounds();

    public abstract boolean isOverActivePoint(final Point p);

    public final String getTypeName() {
        // The Tool is looked up by the runtime subclass.
        return Tool.findByClass(getClass()).getName();
    }

    /**
     * A drawing with no base is invalid, and the error is logged.
     */
    public boolean isValid() {
        boolean is_valid = getBasedOn() != null;
        if (!is_valid) {
            log.error("BasedOn is null on " + getName() + " drawing");
        }
        return is_valid;
    }

    public void paint(final YAxisModel y_model, final Graphics2D g, final JComponent host) {
        // Labels are cleared before the controller paints, so labels set in an earlier frame are
        // not reported again unless this paint sets them.
        assignCachedLabel(EMPTY_STRINGS);
        takeController().paint(g);
    }

    public void paintShared(final Graphics2D g, final YAxisModel indicator, final JComponent host) {
    }

    public void paintSharedIfHighlighted(Graphics2D g, YAxisModel yModel, JComponent host) {
    }

    /**
     * Never returns null.
     */
    public final String[] getLabels() {
        if (cachedLabel != null) {
            return cachedLabel;
        }
        return EMPTY_STRINGS;
    }

    public DrawingController takeController() {
        return drawingController;
    }

    /**
     * Package-private; a null controller is rejected with IllegalArgumentException.
     */
    void assignDrawingController(DrawingController drawingController) {
        if (drawingController == null) {
            throw new IllegalArgumentException("drawingController is null");
        }
        this.drawingController = drawingController;
    }

    @Deprecated
    public static void setModificationMode(int modificationMode) {
        if (modificationMode != PASSIVE) {
            log.error("Reading serialized non passive drawings :(");
        }
    }

    @Deprecated
    public static void setModification_mode(int modificationMode) {
        setModificationMode(modificationMode);
    }

    @Deprecated
    public boolean isHidden() {
        return false;
    }

    @Deprecated
    @ParameterMode(isHide = true)
    public void setHidden(boolean hidden) {
    }

    public boolean isHiddenZ() {
        // Because && binds tighter than ||, the drawing is hidden in two cases. One is when it is
        // the active drawing, the mouse is at NO_POINT and the controller is creating or
        // modifying. The other is when its base hides drawings. In every other case the chart-mode
        // check decides.
        if (context != null && context.getActiveDrawing() != null && context.getActiveDrawing() == this &&
                context.getMousePoint().equals(SubgraphMouseData.NO_POINT) &&
                (takeController().isModificationDrawingMode() || takeController().isCreationMode()) ||
                getBasedOn() != null && getBasedOn().isHiddenDrawings())
        {
            return true;
        }

        return isHiddenOnChartMode();
    }

    private boolean isHiddenOnChartMode() {
        // without a context the drawing is not hidden by chart mode
        if (context == null) {
            return false;
        }

        // If the drawing's Tool is not among the context's tools, the drawing is hidden in the
        // current chart mode.
        List<Tool> classes = Arrays.asList(context.getTools());
        return !classes.contains(Tool.findByClass(getClass()));
    }

    public String getName() {
        // Never null; an unset name comes back as an empty string.
        return checkUnsetName() ? "" : name;
    }
    
    public boolean checkUnsetName() {
        return name == null || name.isEmpty();
    }

    @ParameterMode(getTitleKey = "DrawingName")
    public void setName(final String name) {
        this.name = name;
    }

    public Prioritized<Action> getClickAction() {
        // Priority 1000, and the action opens the format dialog.
        return new Prioritized<Action>(1000, new EditDrawingAction());
    }

    /**
     * Returns true if alert creation is supported for this drawing
     * (by default, {@code false}).
     */
    public boolean isAlertCreationAllowed() {
        return false;
    }

    /**
     * Prepares data for alert creation for this drawing. This method is
     * called only if {@link #isAlertCreationAllowed()} returns {@code true}.
     */
    public DrawingAlertCreationData getAlertData() {
        return null;
    }

    public String takeToolTipText() {
        // A null or whitespace-only tooltip is reported as no tooltip at all (null).
        return tooltip != null && !tooltip.trim().isEmpty() ? tooltip : null;
    }

    protected void assignTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    void assignCachedLabel(String... cachedLabel) {
        this.cachedLabel = cachedLabel;
    }

    public Point getDragPoint() {
        // Null until setDragPoint has stored a point.
        if (dragChartingPoint == null) {
            return null;
        }
        return DrawingUtil.translatePointBack(context, getBasedOn().getYModel(), dragChartingPoint);
    }

    protected void setDragPoint(final Point drag_point) {
        // Null clears the anchor; any other point is stored in chart terms using the current base
        // and context.
        if (drag_point == null) {
            dragChartingPoint = null;
            return;
        }
        dragChartingPoint = DrawingUtil.translatePoint(getBasedOn(), context, drag_point);
    }

    public void showFormatDrawingDialog() {
        // The dialog is created once, parented to the chart's window. When it closes, the listener
        // removes itself and clears the field, so the next call builds a new dialog. Each call
        // reloads it with this drawing and then repaints the whole chart.
        if (formatDrawingDialog == null) {
            final Chart chart = context.getCommands().getChart();
            Window parentWindow = chart.getParentWindow();
            formatDrawingDialog = new FormatDrawingDialog(parentWindow, getContext().getLookAndFeel());
            formatDrawingDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    e.getWindow().removeWindowListener(this);
                    if (formatDrawingDialog != null) {
                        formatDrawingDialog = null;
                    }
                }
            });
        }
        formatDrawingDialog.reinit(this, context);
        formatDrawingDialog.setVisible(true);

        context.getCommands().fullChartRepaint();
    }

    public void setDisableSetHighlight(boolean disableSetHighlight) {
        this.disableSetHighlight = disableSetHighlight;
    }

    public void setHighlighted(boolean highlighted) {
        if (!disableSetHighlight) {
            this.highlighted = highlighted;
        }
    }

    public boolean takeHighlighted() {
        // Highlighting only counts while the controller is passive, so a selected or modified
        // drawing never reports itself as highlighted.
        if (!takeController().isPassiveMode()) {
            return false;
        }
        return highlighted;
    }

    public final void paintIfHighlighted(Graphics2D g) {
        // Paints the highlighted form only when the drawing is visible and takeHighlighted is
        // true.
        if (isHiddenZ() || !takeHighlighted()) {
            return;
        }
        paintObject(g, false, true);
    }
    
    @Override
    public String toString() {
        return getName();
    }

    public void executeDuplicateAction() {
        // The clone copies the original's modification mode. If the original is mid-modification,
        // a MOUSE_RELEASED is built from the context's current event at the same position, and the
        // clone gets the context so that finishModification can run. Then init gives it a fresh
        // controller and setBasedOn registers it. Only when no modification was in progress does
        // the clone replace the active drawing. In both cases it is added to the context last.
        Drawing drawing = clone();
        final boolean mdMode = drawing.takeController().isModificationDrawingMode();
        if (mdMode) {
            MouseEvent me = context.getMouseEvent();
            //force mouse released
            me = new MouseEvent((Component) me.getSource(), MouseEvent.MOUSE_RELEASED,
                me.getWhen(), me.getModifiers(), me.getX(), me.getY(),
                me.getClickCount(), me.isPopupTrigger(), me.getButton());
            drawing.context = context;
            drawing.finishModification(me);
        }
        drawing.init(context);
        drawing.setBasedOn(getBasedOn());
        if (!mdMode) {
            context.getCommands().passivateActiveDrawing();
            context.getCommands().activateDrawing(drawing);
        }
        context.addDrawing(drawing);
    }

    /**
     * Uses the EDIT_DRAWING name, and opens the format dialog for the enclosing drawing when
     * performed.
     */
    private class EditDrawingAction extends AbstractAction {
        public EditDrawingAction() {
            super(ActionItem.EDIT_DRAWING.getActionName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showFormatDrawingDialog();
            context.getCommands().fullChartRepaint();
        }
    }

    protected void repaintFromLayer(RepaintLayer layer) {
        // Asks the chart view to repaint starting from the given layer.
        Commands commands = context.getCommands();
        Chart chart = commands.getChart();
        chart.getChartView().repaintChart(layer);
    }

    protected void passivateDrawing() {
        // Puts the controller in passive mode, clears which point is being modified, then repaints
        // from the background layer.
        DrawingController drawingController = this.takeController();
        drawingController.passivate();
        drawingController.setModifyNonePoint();
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
    }

    protected static FibonacciCurve[] copyCurves(FibonacciCurve... src) {
        // Each curve is copied with FibonacciCurve's copy constructor; an empty input gives an
        // empty array.
        int length = src.length;
        FibonacciCurve[] result = new FibonacciCurve[length];
        for (int i = 0; i < length; i++) {
            result[i] = new FibonacciCurve(src[i]);
        }
        return result;
    }

    public boolean hideCurveUnderMouse() {
        // The default getCurveUnderMouse returns null, so this returns false unless a subclass
        // finds a curve.
        CoefficientCurve curveUnderMouse = getCurveUnderMouse();
        return hideCurveUnderMouse(curveUnderMouse);
    }

    protected boolean hideCurveUnderMouse(CoefficientCurve curveUnderMouse) {
        // A found curve is hidden, and afterFinishModification then stamps the change and fires
        // DRAWING_CHANGE.
        if (curveUnderMouse == null) {
            return false;
        }
        curveUnderMouse.setHidden(true);
        afterFinishModification();
        return true;
    }

    public CoefficientCurve getCurveUnderMouse() {
        return null;
    }

    protected Point2D[] calculateDraggedPoints(Point2D relativePoint, ChartingPoint... points) {
        // Snapping is on by default.
        return calculateDraggedPoints(relativePoint, true, points);
    }

    protected Point2D[] calculateDraggedPoints(Point2D relativePoint,
        boolean snap, ChartingPoint... points)
    {
        Point2D[] result = new Point2D[points.length];
        YAxisModel yModel = getBasedOn().getYModel();

        double xShift = relativePoint.getX() - getDragPoint().getX();
        double yShift = yModel.calcValueByCoord(relativePoint.getY()) - dragChartingPoint.getValue();

        for (int i = 0; i < points.length; i++) {
            ChartingPoint cp = points[i];
            Point2D point = DrawingUtil.translatePoint2DBack(context, yModel, cp);
            if (snap) {
                // Each point is snapped before the shift is applied, so the shift is added to the
                // snapped position.
                point = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, point);
            }
            result[i] = new Point2D.Double(point.getX() + xShift,
                yModel.calcPreciseCoordByValue(
                    yModel.calcValueByCoord(point.getY()) + yShift
                )
            );
        }
        return result;
    }

    @Override
    public final boolean isCursorOver() {
        // A hidden drawing never reports the cursor as over it.
        if (isHiddenZ()) {
            return false;
        }
        return isMouseOver(getRelativeMousePoint(), getBasedOn().getYModel(), getIndicatorPanel());
    }

    public long getTimeStamp() {
        return metaData.getTimeStamp();
    }

    public boolean isIntraday() {
        return metaData.isIntraday();
    }

    public DrawingMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(DrawingMetaData metaData) {
        // Keeps the given object itself; unlike copy, it does not make a new one.
        this.metaData = metaData;
    }

}
