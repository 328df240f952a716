/*
 * Builds a Swing panel that turns hint markup in a study's script body into a row of inline
 * editors, and reports every edit as a parameter string plus a plot suffix. createControls parses
 * the body into text, plot and field items and makes a label, the shared plot selector or one
 * single-cell FieldTable for each. Each FieldTable reads and writes its input through its own
 * FormatStudyTableModel, and any model change or plot change runs the shared listener. That
 * listener rebuilds a default study, pushes every table's current value into it and hands the
 * resulting text to the WizardListener. createPanel lays the controls out in a wrapping panel and
 * pads the host panel to a minimum height.
 */
package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.gui.util.IconButton;
import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModel;
import com.fenvetro.tos.thinkscript.config.JTableX;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.JSpinnerCellEditorWrapper;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.widgets.StudyParameterEditors;
import com.fenvetro.tos.thinkscript.widgets.StudyPropertiesTableCellRenderer;
import com.fenvetro.tos.thinkscript.widgets.ThinkScriptParameterEditors;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 not in threads safe.
 */
public class StudyParametersWizardPanel {

    /**
     * Longest name among the fundamental price constants, computed once at class load; used as the
     * text width for PRICE inputs.
     */
    private final static String WIDEST_PRICE_INPUT = getWidest(FundamentalType.TS_CONSTANTS);

    private final Font font;
    private final ThinkScriptLafOwner lafOwner;
    
    /**
     * Minimum height, in pixels, that the one-argument createPanel keeps for the host panel
     * through ensureMinimumHeight.
     */
    private final static int MAGIC_HEIGHT = 46;
    /**
     * Shared change handler that ignores its event (callers pass null), so table models and the
     * plot selector can both fire it.
     */
    private final ItemListener listener;

    /**
     * Every FieldTable made by createPropertyEditor; the listener walks this list to collect
     * current values, so a table left out of it would not reach the output string.
     */
    private final List<FieldTable> controls = new ArrayList<>();
    /**
     * One plot selector per panel; its control is added where the script has a plot hint, and its
     * selection becomes the plot suffix.
     */
    private final PlotSelector plots = new PlotSelector();
    private final StudyParametersWizardPanelModel model;
    
    public StudyParametersWizardPanel(final StudyParametersWizardPanelModel model, Font font,
                                      ThinkScriptLafOwner lafOwner, final WizardListener wizardListener) {
        this.model = model;
        this.font = font;
        this.lafOwner = lafOwner;
        // Starts from a fresh default instance each time, so the output reflects only the values
        // now in the editors and not earlier edits; copyProperties is then given it and a second,
        // untouched default instance to produce the parameter text.
        listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                ScriptPublicApi study = StudyParametersWizardPanel.this.model.createDefaultInstance();
                for (FieldTable table : controls) {
                    TableCellEditor tableCellEditor = table.editor;
                    table.model.applyNewValue(study, table.index, tableCellEditor);
                }
                String parameters = InputsHelper.copyProperties(study, StudyParametersWizardPanel.this.model.createDefaultInstance());
                String plotSuffix = plots.appendPlot("");
                wizardListener.onParametersChange(parameters, plotSuffix);
            }
        };
        // A plot change goes through the same path as an input edit, so both produce a full
        // parameter string and suffix.
        plots.addListener(new PlotSelector.Listener() {
            public void onPlotUpdated() {
                StudyParametersWizardPanel.this.listener.itemStateChanged(null);
            }
        });
    }

    /**
     * Uses the host panel both as the hint anchor and as the panel to pad, then replaces the
     * host's contents with the new wizard panel.
     */
    public void createPanel(JPanel parentPanel) {
        JPanel wizardHeap = createPanel(parentPanel, parentPanel, MAGIC_HEIGHT);
        setParametersContent(wizardHeap, parentPanel);
    }

    public interface WizardListener {
        void onParametersChange(String parameters, String plotSuffix);
    }

    /**
     Represents field from script (see 'input name = ...') as JTableX.
     @see #createPropertyEditor(List, java.awt.event.ItemListener, com.fenvetro.tos.thinkscript.ScriptPublicApi, String, java.awt.Font)
     */
    public static class FieldTable extends JTableX {
        /**
         * Editor chosen by createPropertyEditor; it stays null when no renderer/editor pair is
         * produced, and it is passed to the model both when reading values and by the listener.
         */
        TableCellEditor editor;
        /**
         * Row of this input in the study's ordered input list; the backing DefaultTableModel has a
         * single cell, so the row and column arguments below are ignored.
         */
        final int index;
        final FormatStudyTableModel model;

        private FieldTable(int index, FormatStudyTableModel model, TableModel tableModel) {
            super(tableModel);
            this.index = index;
            this.model = model;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        /**
         * Reads through the study model rather than the 1x1 table model, passing the editor so the
         * model can take the value from it.
         */
        public Object getValueAt(int row, int column) {
            return model.getInternalOrEditorValue(index, editor);
        }

        /**
         * Writes to column 1 of the study model at this input's row, whichever cell was edited.
         */
        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, index, 1);
        }
        
        /**
         * Width hint in characters. Eight, the length of "Trailing", is the floor for most types;
         * PRICE grows to the widest fundamental name, ENUM and PREDEFINED_CONST grow to their
         * longest choice, and SYMBOL and TEXT use a fixed 20. For example, an enum whose longest
         * value has 12 characters gives 12. Any other type throws, so a new InputType needs a case
         * here.
         */
        public int getLongestEnumStringLenght() {
            InputType type = model.getParameterType(index);
            switch (type) {
                case BOOLEAN: return "Trailing".length();
                case PRICE: return Math.max(WIDEST_PRICE_INPUT.length(), "Trailing".length());
                case DOUBLE:
                case INTEGER: return "Trailing".length();
                case ENUM:
                case PREDEFINED_CONST: return Math.max("Trailing".length(), model.getLongestEnumValue(index).length());
                case SYMBOL:
                case TEXT: return 20;
                default: throw new IllegalStateException("should be processed: " + type);
            }
        }
    }

    /**
     Creates a single-cell properties table for the input named propertyName by
     StudyPropertiesTableCellRenderer and ThinkScriptParameterEditors
     @see StudyPropertiesTableCellRenderer
     @see ThinkScriptParameterEditors
     */
    private JComponent createPropertyEditor(List<FieldTable> controls, ItemListener listener,
                                            ScriptPublicApi study, String propertyName, Font font)
    {
        // Each input gets its own model over the same study instance, and any change on it fires
        // the shared listener.
        FormatStudyTableModel model = new FormatStudyTableModel(study, font);
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                listener.itemStateChanged(null);
            }
        });
        String[] inputNames = study.takeMetaInfo().getOrderedInputNames();
        // The lookup ignores case; a hint that names no real input is a hard error here, whereas
        // the model's validate reports it as a message.
        int index = StudyParametersWizardPanelModel.getInputIndex(inputNames, propertyName);
        if (index < 0)
            throw new IllegalStateException("input index not found name=[" + propertyName + "] within " + Arrays.toString(inputNames));

        // The 1x1 table model only supplies the single cell; values go through the overridden
        // getValueAt and setValueAt.
        FieldTable table = new FieldTable(index, model, new DefaultTableModel(1, 1));
        controls.add(table);
        StudyPropertiesTableCellRenderer cellRenderer = new StudyPropertiesTableCellRenderer();
        table.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
        // The editor is chosen from the input's initial value, using this input's row index and
        // column 1 of the study model.
        ThinkScriptParameterEditors.RendererAndEditor rendererAndEditor = new StudyParameterEditors<>(lafOwner).createRendererAndEditor(
            table, model.getInitValue(index), index, 1, model
        );
        // Without a renderer/editor pair the table keeps JTable's defaults, and editor stays null.
        if (rendererAndEditor != null) {
            table.editor = rendererAndEditor.getEditor();
            cellRenderer.setCellRenderer(rendererAndEditor.getRenderer(), 0);
            table.getColumnModel().getColumn(0).setCellEditor(table.editor);
        }
        return table;
    }

    public JPanel createPanel(JComponent parent, JPanel parametersPanel, int minPanelHeight) {
        // Null controls (no usable instance) leave the wizard panel empty, but it is still padded.
        List<JComponent> controls = createControls(parent);
        final JPanel wizardPanel = new JPanel(new WrapLayout(FlowLayout.LEFT));
        if (controls != null) {
            for (JComponent control : controls) {
                // Tables edited by a spinner get the list border, so they show a frame in the row.
                if (control instanceof JTable && ((JTable)control).getCellEditor(0, 0) instanceof JSpinnerCellEditorWrapper) {
                    control.setBorder(UIManager.getBorder("List.border"));
                }
                if (control instanceof JLabel) {
                    control.setForeground(UIManager.getColor("controlText"));
                }
                wizardPanel.add(control);
            }
        }
        wizardPanel.setOpaque(false);
        // Re-checks the padding whenever the wrapping layout changes the wizard's size, such as
        // when controls move to a new line.
        wizardPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                ensureMinimumHeight(parametersPanel, wizardPanel, minPanelHeight);
            }
        });
        ensureMinimumHeight(parametersPanel, wizardPanel, minPanelHeight);
        return wizardPanel;
    }
    
    /**
     * Pads the host only while its preferred height is at or under the minimum, putting the odd
     * pixel of the shortfall at the bottom: a minimum of 46 and a wizard height of 31 give a delta
     * of 15, so 7 on top and 8 below. An existing border is left as is and is removed once the
     * host grows past the minimum, so padding and extra height never stack.
     */
    protected void ensureMinimumHeight(JPanel parametersPanel, JPanel wizardPanel, int minPanelHeight) {
        if (parametersPanel.getPreferredSize().height <= minPanelHeight) {
            if (parametersPanel.getBorder() == null) {
                int delta = minPanelHeight - wizardPanel.getPreferredSize().height;
                parametersPanel.setBorder(BorderFactory.createEmptyBorder(delta / 2, 0, delta - delta / 2, 0));
            }
        } else if (parametersPanel.getBorder() != null) {
            parametersPanel.setBorder(null);
        }
    }

    /**
     * Passed to popupScriptHint when the help button is clicked; overriding this method supplies a
     * reference URL.
     */
    public String getThinkscriptReferenceUrl() {
        return null;  // don't display
    }

    @Nullable
    public List<JComponent> createControls(JComponent parent) {
        // No instance means the saved parameters failed to apply, so no controls are built.
        if (model.getInstance() == null)
            return null;

        List<JComponent> result = new ArrayList<>();

        // A predefined script definition wins; otherwise one is built from the model's name and
        // body, and it is used only for the help hint.
        ScriptDefinition definition = GuiUtils.getPreDefinedScript(model.getStudyName());
        if (definition == null)
            definition = new ScriptDefinition(model.getStudyName(), model.getBody());

        JButton showHint = createShowWebHintButton(parent, definition);
        if (showHint != null) {
            result.add(showHint);
        }

        // Plots come from the instance with the saved parameters applied; the initial expression's
        // plot, if any, is preselected.
        plots.loadPossiblePlots(model.getInstance());
        if (model.getInitialExpression().plot != null) {
            plots.setSelectedPlot(model.getInitialExpression().plot);
        }

        List<StudyParametersWizard.IField> fieldList = new ArrayList<>();
        StudyParametersWizard.parseScript(model.getBody(), fieldList);

        // Items keep script order, so labels, editors and the plot selector appear in the row as
        // written in the body; any item that is neither a plot nor a field is cast to Text.
        for (StudyParametersWizard.IField item : fieldList) {
            if (item instanceof StudyParametersWizard.Plots) {
                result.add(plots.getControl());
            } else if (item instanceof StudyParametersWizard.Field) {
                StudyParametersWizard.Field field = (StudyParametersWizard.Field) item;
                result.add(createPropertyEditor(controls, listener, model.getInstance(), field.getPropertyName(), font));
            } else {
                StudyParametersWizard.Text text = (StudyParametersWizard.Text) item;
                result.add(new JLabel(text.getText()));
            }
        }

        return result;
    }

    /**
     * Returns a help button only when the body carries a hint or the definition has a web
     * reference hint; otherwise it returns null, which createControls skips. Only left clicks open
     * the popup, anchored at parent.
     */
    protected JButton createShowWebHintButton(JComponent parent, ScriptDefinition essence) {
        final StudyHint hint = ScriptBodyUtils.findHint(model.getBody());
        if (hint != null || WebReferenceHintUtilities.containsWebReferenceHint(essence)) {
            BaseIconsLookAndFeel iconsLaf = lafOwner.getBaseIconsLookAndFeel();
            final JButton showHint = new IconButton(iconsLaf.getHelpIcon(), iconsLaf.getHelpOnHoverIcon(), null, null);

            showHint.setBorder(null);
            showHint.setFocusPainted(false);
            showHint.setMargin(new Insets(1, 1, 1, 1));
            showHint.addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) {
                    if (GuiUtils.isLeftButtonEvent(e)) {
                        WebReferenceHintUtilities.popupScriptHint(parent, essence, getThinkscriptReferenceUrl(), e, lafOwner);
                    }
                }
            });
            return showHint;
        } else {
            return null;
        }
    }
    
    /**
     * Keeps the first of the longest names, since only a strictly longer name replaces it.
     */
    private static String getWidest(FundamentalType... priceInputItems) {
        String result = "";
        for (FundamentalType type : priceInputItems) {
            if (type.getName().length() > result.length())
                result = type.getName();
        }
        return result;
    }
    
    /**
     * Clears the host before adding, so calling createPanel again replaces the wizard rather than
     * stacking a second one.
     */
    private static void setParametersContent(JComponent comp, JPanel parametersPanel) {
        parametersPanel.removeAll();
        parametersPanel.add(comp);
        UIUtil.trueRepaint(parametersPanel);
    }
}
