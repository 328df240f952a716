/*
 * Base class for a chart indicator. It holds a chart context, a set of drawings keyed by UUID, a
 * list of registered plots, a y-axis model, a subgraph link and a thinkscript model. Subclasses
 * supply the name, the preferred location and the choice of y-axis model. updateYModel calls
 * chooseYModel and then configures the model it gets back. The assign methods for the left-axis
 * and hidden flags keep the field and the model's UI settings in step; the deprecated setters
 * change only the field.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.painter.hloc.HlocPaintersByType;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Representation of custom indicator of chart.
 * This may be used to compute something to display, using {@link #getContext() chart context},
 * which holds info about chart data and display information.
 */
public abstract class Indicator implements IIndicator, Highlightable, Closeable {

    /**
     * Data-box settings given to every model built by createSpecialModel.
     */
    public static final DataBoxSettings DEFAULT_DATA_BOX_SETTINGS = new DataBoxSettings(PlotTextRepresentation.ONLY_VALUES,
            InputTextRepresentation.NONE);

    /**
     * Indicator's model that means that indicator is indicator without class (special indicator) with <strong>id</strong>.
     * Search for string "no id" in code to find such indicators.
     */
    public static final ThinkscriptIndicatorModel SPECIAL_MODEL = createSpecialModel("no id");

    /**
     * Painter per HLOC style, built once with the palette colour converter and shared by every
     * subclass.
     */
    protected static final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, ChartLookAndFeel>> HLOC_PAINTER_MAP =
            HlocPaintersByType.create(PaletteColorConverter.converter());

    static {
        // Registers the subgraph property as transient with PersistenceHelper, in line with the
        // transient field, so persistence skips the controller link.
        PersistenceHelper.setTransientProperty(Indicator.class, "subgraph");
    }

    private final HashMap<String, Drawing> drawings = new HashMap<>();
    /**
     * Live read-only view over the map's values, so later add, replace and remove calls show
     * through it without rebuilding.
     */
    private final Collection<Drawing> unmodifiableDrawings = Collections.unmodifiableCollection(drawings.values());
    /**
     * One default context per thread, so every indicator built with the no-argument constructor on
     * the same thread shares the same ChartContext instance.
     */
    protected static final ThreadLocal<ChartContext> MOCK_CONTEXT = ThreadLocal.withInitial(ChartContext::new);
    private final ChartContext context;
    private YAxisModel yModel;
    private transient SubgraphController<?> subgraph;
    private boolean closed;
    private boolean leftAxis;
    private boolean hidden;

    protected final List<Plot> plots = new ArrayList<>();

    protected ThinkscriptIndicatorModel indicatorModel;

    /** Constructor with mock context */
    protected Indicator() {
        context = MOCK_CONTEXT.get();
    }

    protected Indicator(ChartContext context) {
        this.context = context;
    }

    @Override
    public void close() {
        subgraph = null;
        closed = true;
    }

    public boolean isLeftAxis() {
        return leftAxis;
    }

    @Deprecated
    public void setLeftAxis(boolean leftAxis) {
        this.leftAxis = leftAxis;
    }

    /**
     * Returns early when the flag is unchanged, so the model is rebuilt only on a real change.
     */
    public void assignLeftAxis(boolean leftAxis) {
        if(isLeftAxis() == leftAxis) {
            return;
        }
        this.leftAxis = leftAxis;

        // Reads through getIndicatorModel(), which in this class returns SPECIAL_MODEL rather than
        // the field, so a subclass that does not override it rebuilds from the special model.
        ThinkscriptIndicatorModel indicatorModel = getIndicatorModel();
        this.indicatorModel = new ThinkscriptIndicatorModel(
                indicatorModel.getType(),
                indicatorModel.getCalculateSettings(),
                ThinkscriptIndicatorUiSettingsBuilder.from(indicatorModel.getUiSettings())
                        .withLeftAxis(leftAxis)
                        .build(),
                indicatorModel.getDataBoxSettings());
    }

    public void paintForeground(Graphics2D g, JComponent host) {
    }

    public YAxisModel getYModel() {
        return yModel;
    }

    public Collection<Drawing> getBasedOnPaintables() {
        return unmodifiableDrawings;
    }

    @NotNull
    protected ChartContext getContext() {
        return context;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean getHidden() {
        return hidden;
    }

    @Deprecated
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void assignHidden(boolean hidden) {
        if(getHidden() == hidden) {
            return;
        }

        this.hidden = hidden;

        ThinkscriptIndicatorModel indicatorModel = getIndicatorModel();
        this.indicatorModel = new ThinkscriptIndicatorModel(
                indicatorModel.getType(),
                indicatorModel.getCalculateSettings(),
                ThinkscriptIndicatorUiSettingsBuilder.from(indicatorModel.getUiSettings())
                        .withHidden(hidden)
                        .build(),
                indicatorModel.getDataBoxSettings());
    }

    public boolean isDisplayable() {
        return true;
    }

    public boolean isUserStorable() {
        return true;
    }

    public void removeAllDrawings() {
        drawings.clear();
    }

    public void addDrawing(Drawing drawing) {
        // putIfAbsent keeps the first drawing stored for a UUID, while replaceDrawing overwrites
        // it.
        drawings.putIfAbsent(drawing.getUuid(), drawing);
    }

    public void replaceDrawing(Drawing replacement) {
        drawings.put(replacement.getUuid(), replacement);
    }

    public void assignSubgraph(SubgraphController<?> subgraph) {
        this.subgraph = subgraph;
    }

    public final SubgraphController<?> getSubgraph() {
        return subgraph;
    }

    public abstract IndicatorLocation getPreferredIndicatorLocation();

    /**
     * A null subgraph or a null y model does not hide drawings; only superimposition mode or an
     * undefined y model does.
     */
    public final boolean isHiddenDrawings() {
        return (getSubgraph() != null && getSubgraph().getModel().isSuperimpositionMode())
                || (getYModel() != null && getYModel().isNotDefined());
    }

    public void updateYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose, boolean isPriceSubgraph,
                             boolean isVolumeSubgraph) {
        // chooseYModel must return a non-null model, because the three calls below dereference it.
        yModel = chooseYModel(baseYModel, volumeYModel, superimpose, isPriceSubgraph, isVolumeSubgraph);
        yModel.setOnBaseSubgraph(isPriceSubgraph);
        // Identity comparison: expansion is kept only when this is the price subgraph and the
        // chosen model is the base one itself. For example, on the price subgraph with
        // volumeYModel chosen, expansion is ignored.
        yModel.setIgnoreExpansion(!isPriceSubgraph || yModel != baseYModel);
        yModel.setLeftAxis(leftAxis);
    }

    @Override
    public final boolean isHiddenZ() {
        // Hidden either by the user flag or because the subclass reports it as not displayable.
        return getHidden() || !isDisplayable();
    }

    public void removeDrawing(Drawing drawing) {
        drawings.remove(drawing.getUuid());
    }

    public abstract String takeName();

    protected abstract YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose, boolean isPriceSubgraph, boolean isVolumeSubgraph);

    public boolean isEditable() {
        return false;
    }

    public void onClone(Indicator indicator) {
    }

    public boolean hasOnlyIntegerOnYAxis() {
        return false;
    }

    /**
     * Returns the shared special model, not the indicatorModel field set by assignIndicatorModel
     * or the assign methods; subclasses override this to expose their own model.
     */
    public ThinkscriptIndicatorModel getIndicatorModel() {
        return SPECIAL_MODEL;
    }

    public void assignIndicatorModel(ThinkscriptIndicatorModel indicatorModel) {
        this.indicatorModel = indicatorModel;
    }

    /**
     * Builds a SPECIAL-type model with the given id, no inputs, BASE location, default UI settings
     * and the default data-box settings.
     */
    public static ThinkscriptIndicatorModel createSpecialModel(String id) {
        return new ThinkscriptIndicatorModel(IndicatorType.SPECIAL,
                new ThinkscriptCalculateSettings(id, Collections.emptyMap(), IndicatorLocation.BASE, false),
                new ThinkscriptIndicatorUiSettingsBuilder().build(),
                DEFAULT_DATA_BOX_SETTINGS);
    }

    @Override
    public final List<Plot> providePlots() {
        // Returns the live mutable list, not a copy.
        return plots;
    }

    /**
     * Adds the plot before calling onRegister, then returns the same plot so callers can register
     * and keep it in one expression.
     */
    public Plot registerPlot(Plot plot) {
        plots.add(plot);
        plot.onRegister();
        return plot;
    }

    @Override
    public void setHighlighted(boolean highlighted) {

    }

    @Override
    public boolean takeHighlighted() {
        return false;
    }

    @Override
    public void paintIfHighlighted(Graphics2D g) {

    }
}
