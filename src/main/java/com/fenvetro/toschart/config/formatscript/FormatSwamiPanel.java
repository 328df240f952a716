/*
 * Builds the format dialog body for a thermometer (Swami) indicator. createInputsPanel builds the
 * input table and also seeds uiSettingsBuilder from the current UI settings, so applyChanges
 * depends on it having run first. Unless the origin script is invalid, initInternal adds one
 * Thermo Mode section backed by a SwamiEdit. applyChanges gathers the inputs, the base properties
 * and, when a SwamiEdit exists, its swami model. It then assigns a new model of type THERMO and
 * clears both change flags. toString reads the inputs from the table and takes the target input
 * and range from the SwamiEdit, or from the stored swami model when there is none.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModel;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelEdit;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.ui.integration.UiPublicApi;

/**
 * Editable properties panel for Thermometer.
 */
public class FormatSwamiPanel extends FormatPanel<SwamiPropertiesPanel, Swami> {
    private static final String THERMO_MODE = LocalizerHook.getString_u("toschart.config.formatscript.FormatSwamiPanel.ThermoMode", "Thermo Mode");

    private SwamiEdit swamiEdit;
    private ThinkscriptIndicatorUiSettingsBuilder uiSettingsBuilder;

    public FormatSwamiPanel(Swami swami, Chart chart) {
        super(swami, chart);
    }

    @Override
    protected StudyInputPanelEdit createInputsPanel() {
        Swami swami = getIndicator();
        // Without an indicator there is no inputs panel, and uiSettingsBuilder stays unset.
        if (swami == null) {
            return null;
        }
        ThinkscriptIndicatorModel indicatorModel = swami.getIndicatorModel();
        uiSettingsBuilder = ThinkscriptIndicatorUiSettingsBuilder.from(indicatorModel.getUiSettings());
        ConfigurationProviderWrapper configurationProvider = getContext().getConfigurationProvider();
        String id = indicatorModel.getCalculateSettings().getId();
        ScriptDefinition essence = configurationProvider.getAllScriptsReadonlyStorage().findById(id).getEssence();
        ThinkscriptDescription description = configurationProvider.getDescriptionStorage().getDescription(id);
        FormatStudyTableModel model = new FormatStudyTableModel(new UiPublicApi(indicatorModel, description, essence), getFont());
        return new StudyInputPanelEdit(this, model, null, getWebReferencePath(), getLookAndFeel());
    }

    @Override
    protected void initInternal() {
        // With an invalid origin script swamiEdit stays null, and toString and applyChanges fall
        // back to the stored swami model.
        if (getIndicator().getOriginScript().isInvalidScript()) {
            // nothing to init
            return;
        }

        swamiEdit = createPlotsPanel();
        addSection(THERMO_MODE, swamiEdit.getComponent(), true);
    }

    private SwamiEdit createPlotsPanel() {
        VisibleChartData visibleChartData = getContext().getDataProvider().getVisibleData();
        SwamiEdit swamiEdit = new SwamiEdit(this, getLookAndFeel(), getWebReferencePath(), getIndicator(), visibleChartData);
        // init runs before the editor is handed back, so the editor is already set up when its
        // component is added as a section.
        swamiEdit.init();
        return swamiEdit;
    }

    /**
     * Finds the table row with the given input name and returns its integer value minus 10, but at
     * least 1; e.g. value 14 gives 4, value 5 gives 1, and an unknown name gives 1.
     */
    public int calcMinInputValue(String inputName) {
        FormatStudyTableModel model = inputsPanel.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getParameterName(i).equals(inputName)) {
                assert model.getParameterType(i) == InputType.INTEGER;
                return Math.max(1, (Integer) model.getValue(i) - 10);
            }
        }
        return 1;
    }

    /**
     * Returns the named input's integer value plus 10, at least 1, e.g. 14 gives 24; an unknown
     * name gives 1, the same as the minimum.
     */
    public int calcMaxInputValue(String inputName) {
        FormatStudyTableModel model = inputsPanel.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getParameterName(i).equals(inputName)) {
                assert model.getParameterType(i) == InputType.INTEGER;
                return Math.max(1, (Integer) model.getValue(i) + 10);
            }
        }
        return 1;
    }

    @Override
    public SwamiPropertiesPanel createBasePropertiesPanel() {
        return new SwamiPropertiesPanel(getIndicator(), this, getLookAndFeel());
    }

    @Override
    public String toString() {
        Swami swami = getIndicator();

        FormatStudyTableModel model = inputsPanel.getModel();
        int length = model.getRowCount();
        String[] inputNames = new String[length];
        Object[] inputValues = new Object[length];
        InputType[] inputTypes = new InputType[length];
        for (int i = 0; i < length; i++) {
            // Column 0 of the table holds the input name and column 1 its current value.
            inputNames[i] = String.valueOf(model.getValueAt(i, 0));
            inputValues[i] = model.getValueAt(i, 1);
            inputTypes[i] = model.getParameterType(i);
        }

        ChartingScript originScript = swami.getOriginScript();

        // Without a Thermo Mode section (invalid origin script) the swami's own model, which
        // applyChanges keeps, gives the input and its range.
        ThinkscriptSwamiModel swamiModel = swami.getIndicatorModel().getUiSettings().getSwamiModel();
        String swamiInputName = swamiEdit != null ? swamiEdit.getSelectedInputName() : swamiModel.getTargetInputName();
        int minInputValue = swamiEdit != null ? swamiEdit.getMinInputValue() : swamiModel.getMinInputValue();
        int maxInputValue = swamiEdit != null ? swamiEdit.getMaxInputValue() : swamiModel.getMaxInputValue();
        return Swami.toString(inputNames, inputValues, inputTypes, originScript.takeName(), basePropertiesPanel.isShowInputNames(), swamiInputName, minInputValue, maxInputValue);
    }

    @Override
    public void applyChanges() {
        Swami indicator = getIndicator();
        // Because && binds tighter than ||, this returns when there is no indicator or when
        // neither inputs nor settings changed.
        if (indicator == null || !isInputsChanged() && !isChanged()) {
            return;
        }
        ThinkscriptCalculateSettings calculateSettings = applyInputs();
        DataBoxSettings dataBoxSettings = applyBaseProperties();

        // Without a SwamiEdit, the swami model seeded from the current settings is kept.
        if (swamiEdit != null) {
            uiSettingsBuilder.withSwamiModel(swamiEdit.createSwamiModel());
        }
        // The type is always THERMO, whatever the previous model held.
        ThinkscriptIndicatorModel model = new ThinkscriptIndicatorModel(
            IndicatorType.THERMO,
            calculateSettings,
            uiSettingsBuilder.build(),
            dataBoxSettings);
        indicator.assignIndicatorModel(model);
        // Both change flags are cleared, so a repeated applyChanges returns early until something
        // changes again.
        setInputsChanged(false);
        setChanged(false);

    }

    private DataBoxSettings applyBaseProperties() {
        uiSettingsBuilder.withHidden(!basePropertiesPanel.isShowStudy());
        // The show input names checkbox alone picks the input representation, and plot
        // representation is always values and names.
        InputTextRepresentation inputRepresentation = basePropertiesPanel.isShowInputNames() ? InputTextRepresentation.NAMES_AND_VALUES : InputTextRepresentation.ONLY_VALUES;
        PlotTextRepresentation plotRepresentation = PlotTextRepresentation.VALUES_AND_NAMES;
        return new DataBoxSettings(plotRepresentation, inputRepresentation);
    }
}
