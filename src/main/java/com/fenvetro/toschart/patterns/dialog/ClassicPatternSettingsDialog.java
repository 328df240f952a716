/*
 * Settings dialog for one classic pattern, with three tabs: the parameters panel, the sensitivity
 * panel and the display panel. The dialog passes itself to each panel as the change listener, so
 * any edit in any tab calls its onChange. To read settings, a single PatternParametersBuilder is
 * filled by the parameters and sensitivity panels, while the display panel supplies the display
 * parameters. To load settings, the same three panels are refilled. Defaults are read from and
 * written to a GlobalPatternsModel by pattern name, and there is also a static default table.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.Window;

import javax.swing.JTabbedPane;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class ClassicPatternSettingsDialog extends
        BasePatternSettingsDialog<ClassicPattern,
        ClassicPatternParameters,
        ClassicPatternName,
        ClassicPatternQueryModel,
        PatternDisplayParameters,
        ClassicPatternStorableModel> {

    private static final String SENSITIVITY_TAB_LABEL =
            getString_u("toschart.patterns.dialog.ClassicPatternSettingsDialog.SensitivityTabLabel",
            "Sensitivity");


    /**
     * Kept so that extracted models reuse the original pattern's name, because the panels never
     * edit the name.
     */
    private final ClassicPatternStorableModel patternModel;
    private final DisplayClassicPatternPanel displayClassicPatternPanel;
    private final ClassicParametersPanel parametersPanel;
    private final SensitivityPanel sensitivityPanel;

    public ClassicPatternSettingsDialog(Window owner,
                                        ClassicPatternStorableModel patternModel,
                                        PatternsModel model,
                                        String tlcUrl,
                                        PatternsLafOwner lafOwner,
                                        PatternSettingsApplyCallback<ClassicPattern,
                                                ClassicPatternParameters,
                                                ClassicPatternName,
                                                ClassicPatternQueryModel,
                                                PatternDisplayParameters,
                                                ClassicPatternStorableModel> applyCallback) {
        super(owner, patternModel, model, tlcUrl, lafOwner, applyCallback);

        this.patternModel = patternModel;

        // The three panels are created after super returns. Any base-class step that reaches
        // createTabPane therefore has to run after this point, which is why init is called below
        // rather than from the base constructor.
        parametersPanel = new ClassicParametersPanel(patternModel.getParameters(),
                this,
                tlcUrl,
                lafOwner);
        sensitivityPanel = new SensitivityPanel(patternModel.getParameters(),
                this,
                tlcUrl,
                lafOwner);
        displayClassicPatternPanel = new DisplayClassicPatternPanel(patternModel.getPatternDisplayParameters(),
                tlcUrl,
                this,
                lafOwner);

        // onChange is called once after setup, so whatever the dialog does on edits also runs for
        // the initial values.
        init(owner, lafOwner);
        onChange();
    }


    /**
     * The tab order here sets the order the user sees: parameters, then sensitivity, then display.
     */
    @Override
    protected JTabbedPane createTabPane() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(PARAMETERS_TAB_LABEL, parametersPanel);
        tabbedPane.addTab(SENSITIVITY_TAB_LABEL, sensitivityPanel);
        tabbedPane.addTab(DISPLAY_TAB_LABEL, displayClassicPatternPanel);
        return tabbedPane;
    }

    /**
     * Builds a fresh model from the current widget state each time it is called. Edits are never
     * written back into patternModel.
     */
    @Override
    protected ClassicPatternStorableModel extractPatternStorableModel() {
        ClassicPatternParameters parameters = extractPatternParameters();
        PatternDisplayParameters displayParameters = extractDisplayParameters();
        return new ClassicPatternStorableModel(patternModel.getName(), parameters, displayParameters);
    }

    @Override
    protected PatternDisplayParameters extractDisplayParameters() {
        return displayClassicPatternPanel.extractDisplayParameters();
    }

    @Override
    protected void forgetDefault(GlobalPatternsModel model, ClassicPatternName name) {
        model.forgetDefault(name);
    }


    @Override
    protected ClassicPatternStorableModel getDefault(GlobalPatternsModel model, ClassicPatternName name) {
        return model.getDefaultModel(name);
    }



    @Override
    protected void setDefault(GlobalPatternsModel model,
                              ClassicPatternStorableModel classicPatternStorableModel) {
        model.rememberDefault(classicPatternStorableModel);
    }

    /**
     * Both the parameters panel and the sensitivity panel read from the same
     * ClassicPatternParameters object. Each panel takes only its own fields.
     */
    @Override
    protected void loadParameters(ClassicPatternParameters patternParams, PatternDisplayParameters displayParams) {
        parametersPanel.loadParameters(patternParams);
        sensitivityPanel.loadParameters(patternParams);
        displayClassicPatternPanel.loadDisplayParameters(displayParams);
    }

    @Override
    protected ClassicPatternStorableModel getStaticDefault(ClassicPatternName name) {
        return GlobalPatternsModel.DEFAULT_MODELS.get(name);
    }

    /**
     * The order of the two applyToBuilder calls matters only if both panels write the same field,
     * in which case the sensitivity panel's value wins.
     */
    @Override
    protected ClassicPatternParameters extractPatternParameters()  {
        PatternParametersBuilder builder = new PatternParametersBuilder();

        parametersPanel.applyToBuilder(builder);
        sensitivityPanel.applyToBuilder(builder);

        return builder.build();
    }
}
