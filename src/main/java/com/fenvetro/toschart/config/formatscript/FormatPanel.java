/*
 * Builds a Swing editor for a thinkscript-based indicator. It holds one collapsible "Inputs and
 * Options" section, with an inputs column and an options column side by side. Callers must call
 * init() after construction. init() runs the abstract hooks createInputsPanel and
 * createBasePropertiesPanel, and initInternal runs last. Edits arrive as item events, as a change
 * to the "leftAxis" property, or as format events from child panels. Each one updates the dirty
 * flags and is passed on as UPDATE_PANEL_COMMAND to the registered listeners. applyInputs merges
 * the table values over the indicator's current inputs and clears the input dirty flags.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModel;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelEdit;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class FormatPanel<P extends PropertiesPanel, I extends ThinkscriptBasedIndicator> extends JPanel
    implements FormatPanelListener, ItemListener
{
    private static final String INPUTS =
            LocalizerHook.getString_u("toschart.config.formatscript.FormatPanel.InputsColumn", "Inputs:");
    private static final String OPTIONS =
            LocalizerHook.getString_u("toschart.config.formatscript.FormatPanel.OptionsColumn", "Options:");
    private static final String INPUTS_AND_OPTIONS =
            LocalizerHook.getString_u("toschart.config.formatscript.FormatPanel.InputsAndOptionsColumn", "Inputs and Options");

    /**
     * These sizes are in font-size units, not pixels. They go through the look-and-feel
     * FontSizeConverter, so spacing scales with the chart font.
     */
    private static final float RELATIVE_WIDTH = 60f;
    private static final float INSET = 1.5f;
    private static final float GAP_AFTER_LABEL = 3f;
    private static final float GAP_BETWEEN_COLUMNS = 1f;
    private static final float GAP_TOP = 0.5f;

    private final Chart chart;
    private final ChartLookAndFeel laf;
    private final I indicator;
    protected P basePropertiesPanel;
    /**
     * Copy-on-write lets a listener add or remove listeners while fireFormatEvent is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<FormatPanelListener> listeners = new CopyOnWriteArrayList<FormatPanelListener>();

    protected StudyInputPanelEdit inputsPanel;
    protected boolean onBaseSubgraph;
    protected boolean isLeftAxis;

    /**
     * changed covers option edits, and inputsChanged mirrors the inputs panel's own flag.
     * isChanged reports dirty when either one is set.
     */
    private boolean changed;
    private boolean inputsChanged;
    /**
     * Pixel width from RELATIVE_WIDTH, fixed at construction for the current font.
     */
    private final int width;
    private final JPanel containerPanel = new JPanel(null);

    /**
     * The constructor builds no components; init() must follow. chart is dereferenced at once, so
     * a null chart throws here.
     */
    protected FormatPanel(I indicator, Chart chart) {
        this.chart = chart;
        this.laf = chart.getContext().getLookAndFeel();
        this.width = getContext().getLookAndFeel().getFontSizeConverter()
                .convertFontSizeToPixels(RELATIVE_WIDTH);
        this.indicator = indicator;
    }

    /**
     * Call init() only once: a second call would add another section to containerPanel.
     * initInternal runs after inputsPanel and basePropertiesPanel have been created, so subclasses
     * can use both.
     */
    public void init() {
        setLayout(new MigLayout("fillx, insets 0"));
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        addSection(INPUTS_AND_OPTIONS, createInputsAndOptionsPanel(), true);
        add(containerPanel, "aligny top, wrap 0px, growx");
        initInternal();
    }

    protected void addSection(String title, JComponent content, boolean expanded) {
        DropDownPanel dropDown = new DropDownPanel(title, null, content);
        dropDown.setExpanded(expanded);
        containerPanel.add(dropDown);
    }

    /**
     * Lays out four columns: a label, the growing inputs column, a gap, then a label and the
     * options column. For example, a gap of 2 px gives the column constraints "[][grow]2px[][]".
     */
    private JPanel createInputsAndOptionsPanel() {
        FontSizeConverter fontSizeConverter = getLookAndFeel().getFontSizeConverter();
        int gap = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_COLUMNS);
        int inset = fontSizeConverter.convertFontSizeToPixels(INSET);
        String layoutConstraints = String.format("fillx, insets %dpx", inset);
        String columnConstraints = String.format("[][grow]%dpx[][]", gap);
        JPanel proxyPanel = new JPanel(new MigLayout(layoutConstraints, columnConstraints));

        inputsPanel = createInputsPanel();

        // The flag is seeded from the indicator before the properties panel exists. After that,
        // only the "leftAxis" listener below or a subclass changes it.
        isLeftAxis = indicator.isLeftAxis();

        // Create a custom properties panel to embed it inside proxy panel
        basePropertiesPanel = createBasePropertiesPanel();

        addColumn(proxyPanel, INPUTS, inputsPanel);
        addColumn(proxyPanel, OPTIONS, basePropertiesPanel);

        // On a left-axis toggle, the panel is marked changed and the flag is updated before any
        // listener hears of it. It then fires UPDATE_SET_LEFT_AXIS_COMMAND first, followed by the
        // generic UPDATE_PANEL_COMMAND.
        basePropertiesPanel.addPropertyChangeListener("leftAxis", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Unboxing a null new value would throw NullPointerException.
                boolean value = (Boolean) evt.getNewValue();
                setChanged(true);
                isLeftAxis = value;
                fireFormatEvent(new FormatActionEvent(FormatPanel.this, UpdateType.UPDATE_SET_LEFT_AXIS_COMMAND));
                fireFormatEvent(new FormatActionEvent(FormatPanel.this, UpdateType.UPDATE_PANEL_COMMAND));
            }
        });

        return proxyPanel;
    }

    private void addColumn(JPanel panel, String title, JComponent column) {
        FontSizeConverter fontSizeConverter = getLookAndFeel().getFontSizeConverter();
        int gap = fontSizeConverter.convertFontSizeToPixels(GAP_AFTER_LABEL);
        int gapTop = fontSizeConverter.convertFontSizeToPixels(GAP_TOP);
        String constraints = String.format("aligny top, gapright %dpx, gaptop %dpx", gap, gapTop);
        String colConstraints;
        // Only the Inputs column is added without the extra top gap. Other columns get gaptop too,
        // matching their label's offset.
        if (title.equals(INPUTS)) {
            colConstraints = "aligny top, grow";
        } else {
            colConstraints = String.format("aligny top, grow, gaptop %dpx", gapTop);
        }
        panel.add(new JLabel(title), constraints);
        panel.add(column, colConstraints);
    }

    abstract protected StudyInputPanelEdit createInputsPanel();

    abstract protected void initInternal();

    protected String getWebReferencePath() {
        return getContext().getConfigurationProvider().getThinkscriptReferenceUrl();
    }

    protected ChartContext getContext() {
        return chart.getContext();
    }

    public Chart getChart() {
        return chart;
    }

    protected ChartLookAndFeel getLookAndFeel() {
        return laf;
    }

    public I getIndicator() {
        return indicator;
    }

    public boolean isChanged() {
        return changed || inputsChanged;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isInputsChanged() {
        return inputsChanged;
    }

    protected void setInputsChanged(boolean inputsChanged) {
        this.inputsChanged = inputsChanged;
    }

    /**
     * Any item event from a component this panel listens to counts as an edit.
     */
    public void itemStateChanged(ItemEvent e) {
        stateChanged();
    }

    /**
     * Marks option changes and tells listeners to refresh the panel.
     */
    public void stateChanged() {
        setChanged(true);
        fireFormatEvent(new FormatActionEvent(this, UpdateType.UPDATE_PANEL_COMMAND));
    }

    /**
     * Color, plot, alert and order edits mark the options as changed. Panel and list updates copy
     * inputsPanel.isChanged(), so undoing an input edit can clear inputsChanged again. Any other
     * command throws IllegalArgumentException before anything is forwarded; every accepted command
     * is passed on as UPDATE_PANEL_COMMAND.
     */
    @Override
    public void formatActionPerformed(FormatActionEvent e) {
        UpdateType command = e.getActionCommand();
        switch (command) {
            case COLOR_SELECTED_ACTION:
            case UPDATE_PLOT_PANEL_ELEMENT_COMMAND:
            case UPDATE_ALERT_PANEL_COMMAND:
            case UPDATE_ORDERS_PANEL_COMMAND: {
                setChanged(true);
                break;
            }
            case UPDATE_PANEL_COMMAND:
            case UPDATE_LIST_COMMAND: {
                setInputsChanged(inputsPanel.isChanged());
                break;
            }
            default:
                throw new IllegalArgumentException("Can't detect event type: " + command);
        }
        fireFormatEvent(new FormatActionEvent(this, UpdateType.UPDATE_PANEL_COMMAND));
    }

    @Override
    public String toString() {
        return getDescription(false);
    }

    /**
     * Column 0 of the table holds the input names and column 1 the values. For the name "MACD"
     * with rows (fast, 12) and (slow, 26), this gives "MACD (12, 26)", or "MACD (fast: 12, slow:
     * 26)" when names are shown. With no rows it returns only the name.
     */
    protected String getDescription(boolean showInputNames) {
        StringBuilder builder = new StringBuilder(indicator.takeName());
        FormatStudyTableModel model = inputsPanel.getModel();
        int rowCount = model.getRowCount();
        if (rowCount > 0) {
            builder.append(" (");
            for (int i = 0; i < rowCount; i++) {
                if (showInputNames) {
                    builder.append(model.getValueAt(i, 0).toString());
                    builder.append(": ");
                }
                builder.append(model.getValueAt(i, 1).toString());
                builder.append(", ");
            }
            // Swaps the trailing ", " left by the loop for the closing parenthesis. This only runs
            // when rowCount > 0, so the replace never reaches before the " (".
            builder.replace(builder.length() - 2, builder.length(), ")");
        }
        return builder.toString();
    }

    public boolean isOnBaseSubgraph() {
        return onBaseSubgraph;
    }

    public boolean isLeftAxis() {
        return isLeftAxis;
    }

    public abstract P createBasePropertiesPanel();

    public abstract void applyChanges();

    /**
     * Places script on baseSubgraph
     * @param isOnBaseSubgraph place or remove from baseSubgraph
     */
    public void updateSubgraphPlacement(boolean isOnBaseSubgraph) {
        // No-op by default; subclasses may override.
    }

    public void updateStudyLeftAxisSetting(boolean isLeftAxis) {
        // No-op by default; subclasses may override.
    }

    public P getBasePropertiesPanel() {
        return basePropertiesPanel;
    }

    public StudyInputPanelEdit getInputsPanel() {
        return inputsPanel;
    }

    public void addFormatPanelListener(FormatPanelListener formatPanelListener) {
        listeners.add(formatPanelListener);
    }

    public void removeFormatPanelListener(FormatPanelListener fomratPanelListener) {
        listeners.remove(fomratPanelListener);
    }

    /**
     * Listeners are called synchronously on the calling thread, in the order they registered.
     */
    private void fireFormatEvent(FormatActionEvent event) {
        for (FormatPanelListener listener: listeners) {
            listener.formatActionPerformed(event);
        }
    }

    /**
     * Measures a fixed sample string in the chart font. The result depends only on the
     * look-and-feel, not on any panel instance.
     */
    public static int calulcatePropertiesWidth(ChartLookAndFeel laf) {
        return Utils.calculateStringWidth(laf.getToschartFont(), "Base Properties panel max");
    }

    /**
     * Starts from a copy of the indicator's current inputs, so keys missing from the table are
     * kept. Each table row overwrites the entry with the same property name. The method returns
     * new settings built by recreateWithNewInputs and does not assign them to the indicator
     * itself.
     */
    protected ThinkscriptCalculateSettings applyInputs() {
        // The inputs panel's flag is cleared together with inputsChanged below, so a later
        // UPDATE_PANEL_COMMAND does not bring back the applied edits as dirty.
        inputsPanel.setChanged(false);
        FormatStudyTableModel model = inputsPanel.getModel();
        ThinkscriptCalculateSettings oldCalculateSettings = indicator.getIndicatorModel().getCalculateSettings();
        Map<String, Object> inputs = new HashMap<String, Object>(oldCalculateSettings.getInputs());
        for (int i = 0; i < model.getRowCount(); i++) {
            Object value = model.getValue(i);
            String propertyName = model.getPropertyName(i);
            inputs.put(propertyName, value);
        }
        setInputsChanged(false);
        return oldCalculateSettings.recreateWithNewInputs(inputs);
    }
}
