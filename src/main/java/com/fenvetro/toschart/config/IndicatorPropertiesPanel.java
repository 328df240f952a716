/*
 * Builds the settings panel for one thinkScript-based indicator by pairing a format panel, chosen
 * by the indicator's kind, with a DefaultsPanel that holds the Swami-mode, save and restore
 * controls. The constructor creates both, sets the control states from the indicator and a
 * settings-changed flag, and places only the format panel in the NORTH slot. The defaults panel's
 * component is exposed separately through getPanel. This panel is handed to DefaultsPanel and
 * implements ActionListener, and it forwards the save, restore and Swami-mode commands to an
 * optional DefaultPanelListener.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.config.formatscript.FormatPanel;
import com.fenvetro.toschart.config.formatscript.FormatPanelFactory;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Contains ChartingProperties and DefaultPanel on it
 */
public class IndicatorPropertiesPanel extends JPanel implements ActionListener {

    private final DefaultsPanel defaultsPanel;

    private final FormatPanel<?, ? extends ThinkscriptBasedIndicator> formatPanel;

    private final ThinkscriptBasedIndicator indicator;

    private final ThinkscriptDescriptionStorage descriptionStorage;
    private DefaultPanelListener defaultPanelListener;

    public <L extends DialogComponentFactoryOwner & ComponentFactoryOwner & StudiesLafOwner> IndicatorPropertiesPanel(
        ThinkscriptBasedIndicator indicator,
        FormatPanelFactory formatPanelFactory,
        boolean areSettingsChanged,
        L lafOwner,
        ThinkscriptDescriptionStorage descriptionStorage)
    {
        super(new BorderLayout());
        this.indicator = indicator;
        defaultsPanel = new DefaultsPanel(this, lafOwner);
        formatPanel = createFormatPanel(indicator, formatPanelFactory);

        // Must be assigned before updateDefaultPanel runs, because that method passes it to
        // Swami.isSwamiAllowed.
        this.descriptionStorage = descriptionStorage;

        updateDefaultPanel(areSettingsChanged);
        add(formatPanel, BorderLayout.NORTH);
        // Runs after updateDefaultPanel, so the restore state set here replaces the one computed
        // there: restore starts enabled exactly when the indicator has a default.
        updateRestoreEnabling();
    }

    public JComponent getPanel() {
        return defaultsPanel.getPanel();
    }

    private static FormatPanel<?, ? extends ThinkscriptBasedIndicator> createFormatPanel(ThinkscriptBasedIndicator indicator,
        FormatPanelFactory formatPanelFactory)
    {
        // Any indicator that is not a Swami is cast to Study, so a non-Study indicator reaching
        // this point fails with a ClassCastException.
        return indicator instanceof Swami
            ? formatPanelFactory.createFormatSwamiPanel((Swami)indicator)
            : formatPanelFactory.createFormatScriptPanel((Study)indicator);
    }

    public void setDefaultPanelListener(DefaultPanelListener defaultPanelListener) {
        this.defaultPanelListener = defaultPanelListener;
    }

    /**
     * Updates state of Swami Mode, Save and Restore buttons
     */
    public void updateDefaultPanel(boolean areSettingsChanged) {
        // Stays true for indicators that are neither Swami nor ChartingScript; for those, the save
        // button and Swami-mode state on the defaults panel are left as they were.
        boolean saveEnabled = true;
        final boolean swamiAllowed = Swami.isSwamiAllowed(indicator, descriptionStorage);
        if (indicator instanceof Swami) {
            defaultsPanel.setSaveEnabled(true);
            defaultsPanel.setSwamiModeOn(true);
            // This choice is overwritten a few lines below by setSwamiEnabled(swamiAllowed).
            defaultsPanel.setSwamiEnabled(!StudiesGroups.SWAMI_STUDIES.contains(indicator.getEssence().getName()));
        } else if (indicator instanceof ChartingScript) {
            final ChartingScript chartingScript = (ChartingScript)indicator;
            final Class<?> clazz = chartingScript.getClass();
            // Save is allowed only when the script's runtime class is a Study subtype, and the
            // button is also disabled for an invalid script. For example, a ChartingScript that is
            // not a Study gets save and restore disabled, whatever areSettingsChanged says.
            saveEnabled = Study.class.isAssignableFrom(clazz);
            defaultsPanel.setSaveEnabled(saveEnabled && !chartingScript.isInvalidScript());
            defaultsPanel.setSwamiModeOn(false);
        }
        defaultsPanel.setSwamiModeVisible(swamiAllowed);
        defaultsPanel.setSwamiEnabled(swamiAllowed);
        defaultsPanel.setRestoreEnabled(saveEnabled && areSettingsChanged);
    }

    /**
     * To commit changes when "save" or "restore" were pressed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // With no listener set, every command is ignored and the restore state is not refreshed.
        if (defaultPanelListener == null) {
            return;
        }
        String cmd = e.getActionCommand();
        if ("save defaults".equals(cmd)) {
            defaultPanelListener.onSaveDefaults();
        } else if ("restore defaults".equals(cmd)) {
            defaultPanelListener.onRestoreDefaults();
        } else if ("SWAMI_MODE_CHANGED".equals(cmd)) {
            defaultPanelListener.onSwamiModeChange();
        }
        // Re-reads the indicator's default after the listener has run, since the listener may have
        // created or cleared it; this also happens for unrecognised commands.
        updateRestoreEnabling();
    }

    private void updateRestoreEnabling() {
        boolean hasDefaultProperties = indicator.getDefault() != null;
        defaultsPanel.setRestoreEnabled(hasDefaultProperties);
    }

    public boolean isSwamiModeOn() {
        return defaultsPanel.isSwamiModeOn();
    }

    public void applyChanges() {
        formatPanel.applyChanges();
    }

    public ThinkscriptBasedIndicator getIndicator() {
        return indicator;
    }

    public boolean isChanged() {
        return formatPanel.isChanged();
    }

    public void updateStudyLeftAxisSetting(boolean b) {
        formatPanel.updateStudyLeftAxisSetting(b);
    }

    public FormatPanel<?, ?> getBasePropertiesPanel() {
        return formatPanel;
    }

    @Override
    public String toString() {
        return formatPanel.toString();
    }
}
