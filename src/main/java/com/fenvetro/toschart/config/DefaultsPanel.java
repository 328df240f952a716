/*
 * Builds a section header with a swami toggle on the left and "save as default" and "reset"
 * buttons on the right. All three controls send their events to one ActionListener, which tells
 * them apart by their action command strings. The toggle and its separator sit in their own
 * wrapper panel, which starts hidden until setSwamiModeVisible(true) is called. The save button
 * starts disabled, and the owner turns the controls on or off through the setters as its state
 * changes.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class DefaultsPanel {
    /**
     * Action commands that the shared listener compares against getActionCommand() to learn which
     * control fired; they are package-private so code in this package can use the same strings.
     */
    @NonNls
    static final String SAVE_DEFAULTS_COMMAND = "save defaults";

    @NonNls
    static final String RESTORE_DEFAULTS_COMMAND = "restore defaults";

    @NonNls
    static final String SWAMI_MODE_CHANGED = "SWAMI_MODE_CHANGED";

    /**
     * Localized label with a fallback, used as both the toggle's text and its tooltip.
     */
    private static final String THERMO_MODE = LocalizerHook.getString_u(
        "toschart.config.DefaultsPanel.ThermoMode", "Thermo Mode");

    private static final String SAVE_AS_DEFAULT = LocalizerHook.getString_u(
        "toschart.config.DefaultsPanel.SaveAsDefault", "Save as default");
    private static final String SAVE_DEFAULTS_TOOLTIP = LocalizerHook.getString_u(
        "toschart.config.DefaultsPanel.SaveDefaultsTooltip", "Current style and inputs will be applied for this study " +
            "or strategy as default");
    private static final String RESTORE_DEFAULTS_TOOLTIP = LocalizerHook.getString_u(
        "toschart.config.DefaultsPanel.RestoreDefaultsTooltip", "Reset user defaults for study or strategy. Factory " +
            "default inputs and style will be applied to current study");

    private final AbstractButton saveDefaults;
    private final AbstractButton restoreDefaults;
    private final JComponent panel;
    private final AbstractButton swamiMode;
    /**
     * Wrapper around the toggle and its trailing separator, so showing or hiding it affects both
     * together.
     */
    private final JComponent swamiPanel;

    /**
     * L must satisfy both owner interfaces, because the constructor needs the plain, dialog and
     * studies factories. The toggle must exist before its wrapper panel, and both buttons before
     * the right panel that holds them.
     */
    public <L extends DialogComponentFactoryOwner & StudiesLafOwner> DefaultsPanel(ActionListener listener, L laf) {
        ComponentFactory componentFactory = laf.getComponentFactory();
        saveDefaults = createSaveButton(componentFactory, listener);
        restoreDefaults = createRestoreButton(componentFactory, listener);
        swamiMode = createSwamiCheck(laf.getStudiesLookAndFeel(), componentFactory, listener);
        swamiPanel = createSwamiPanel(componentFactory, swamiMode);
        panel = laf.getDialogComponentFactory().createSectionHeaderBuilder()
                .withLeftContent(swamiPanel)
                .withRightContent(createRightPanel(componentFactory, saveDefaults, restoreDefaults)).build();
    }

    private static JComponent createRightPanel(ComponentFactory componentFactory,
                                               AbstractButton leftButton, AbstractButton rightButton) {
        // The panel fills its cell, centers vertically and has no gaps or insets; "growy"
        // stretches each child to full height, so the separators span the whole header.
        JPanel panel = new JPanel(new MigLayout("fill, ay center, gap 0, ins 0"));
        // A separator goes before each button, so the right side reads: separator, Save,
        // separator, Restore.
        panel.add(componentFactory.createSegmentSeparator(), "growy");
        panel.add(leftButton, "growy");
        panel.add(componentFactory.createSegmentSeparator(), "growy");
        panel.add(rightButton, "growy");
        return panel;
    }

    private static JComponent createSwamiPanel(ComponentFactory componentFactory,
                                               AbstractButton swamiMode) {
        JPanel panel = new JPanel(new MigLayout("fill, ay center, gap 0, ins 0"));
        panel.add(swamiMode, "growy");
        panel.add(componentFactory.createSegmentSeparator(), "growy");
        panel.setEnabled(true);
        // Starts hidden, so the swami toggle appears only after the owner calls
        // setSwamiModeVisible(true).
        panel.setVisible(false);
        return panel;
    }



    /**
     * Each user click fires the listener with SWAMI_MODE_CHANGED, and isSwamiModeOn then reads the
     * new selected state; the toggle starts unselected.
     */
    private static JToggleButton createSwamiCheck(StudiesLookAndFeel studiesLookAndFeel,
                                                  ComponentFactory componentFactory,
                                                  ActionListener listener) {
        JToggleButton swamiMode = componentFactory.createFlatToggleButton();
        swamiMode.setText(THERMO_MODE);
        swamiMode.setIcon(studiesLookAndFeel.getThermoModeIcon());
        swamiMode.setActionCommand(SWAMI_MODE_CHANGED);
        swamiMode.setToolTipText(THERMO_MODE);
        swamiMode.addActionListener(listener);
        swamiMode.setSelected(false);
        return swamiMode;
    }

    /**
     * Unlike the save button, this one is left enabled when it is created.
     */
    private static AbstractButton createRestoreButton(ComponentFactory componentFactory, ActionListener listener) {
        JButton restoreDefaults = componentFactory.createFlatButton();
        restoreDefaults.setText(StringConstants.RESET_TO_FACTORY_DEFAULT);
        restoreDefaults.setActionCommand(RESTORE_DEFAULTS_COMMAND);
        restoreDefaults.setToolTipText(RESTORE_DEFAULTS_TOOLTIP);
        restoreDefaults.addActionListener(listener);
        return restoreDefaults;
    }

    private static AbstractButton createSaveButton(ComponentFactory componentFactory, ActionListener listener) {
        JButton saveDefaults = componentFactory.createFlatButton();
        saveDefaults.setText(SAVE_AS_DEFAULT);
        saveDefaults.setActionCommand(SAVE_DEFAULTS_COMMAND);
        saveDefaults.setToolTipText(SAVE_DEFAULTS_TOOLTIP);
        saveDefaults.addActionListener(listener);
        // Starts disabled; the owner enables it through setSaveEnabled once there is something to
        // save.
        saveDefaults.setEnabled(false);
        return saveDefaults;
    }

    /**
     * Returns the header built in the constructor, the same instance on every call.
     */
    public JComponent getPanel() {
        return panel;
    }

    public void setRestoreEnabled(boolean b) {
        restoreDefaults.setEnabled(b);
    }

    public void setSaveEnabled(boolean b) {
        saveDefaults.setEnabled(b);
    }

    public boolean isSwamiModeOn() {
        return swamiMode.isSelected();
    }

    /**
     * Sets the state in code; Swing raises action events only on user clicks or doClick, so this
     * does not notify the listener.
     */
    public void setSwamiModeOn(boolean swamiOn) {
        swamiMode.setSelected(swamiOn);
    }

    /**
     * Shows or hides the toggle together with its separator through the shared wrapper.
     */
    public void setSwamiModeVisible(boolean visible) {
        swamiPanel.setVisible(visible);
    }

    public void setSwamiEnabled(boolean enabled){
        swamiPanel.setEnabled(enabled);
    }
}
