/*
 * Builds a chart's toolbar row of flat buttons and drop-down buttons, each paired with a segment
 * separator, inside a ShrinkableLayoutManager that receives a float priority for every component.
 * The constructor first creates every control from the chart context's look and feel. It then
 * wires actions and popup providers in initButtons and sets context-dependent icons and enabled
 * states through updateControls. Only after that does it add components, because addButton asserts
 * that an icon is present. The share and describer buttons appear only when the configuration
 * provider's services report them enabled, and buttons supplied by mixins are appended after the
 * built-in ones.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.client.api.DescriberChartStateOwner;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.describer.client.api.DescriberMixinSettings;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.sharing.ShareChartAction;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.widgets.shrinkable.CollapsibleButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableSeparatorConstraints;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Panel that owns the toolbar controls; the chart context is fetched from the chart on each use
 * rather than kept in a field.
 */
class ButtonPanel extends JPanel {

    /**
     * Optional and left-side buttons take priorities that grow upward from MIN_PRIORITY in steps
     * of two, while the range, style and study controls take fixed values counted down from
     * MAX_PRIORITY; the counter would need close to 500 steps before the two ranges met.
     */
    private static final float MIN_PRIORITY = 10f;
    private static final float MAX_PRIORITY = 1000f;

    private static final String STYLE_DROPDOWN_BUTTON = LocalizerHook.getString_u("toschart.control.ButtonPanel.StyleDropdownButton", "Style");
    private static final String DRAWINGS_DROPDOWN_BUTTON = LocalizerHook.getString_u("toschart.control.ButtonPanel.DrawingsDropdownButton", "Drawings");
    private static final String STUDIES_DROPDOWN_BUTTON = LocalizerHook.getString_u("toschart.control.ButtonPanel.StudiesDropdownButton", "Studies");

    private static final String SHARE_CHART_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.ShareChartButtonTooltip", "Share chart");
    private static final String EDIT_STUDIES_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.EditStudiesButtonTooltip", "Edit studies");
    private static final String SETTINGS_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.SettingsButtonTooltip", "Chart settings");
    private static final String STYLE_DROPDOWN_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.StyleDropdownButtonTooltip", "Chart style settings");
    private static final String DRAWING_DROPDOWN_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.DrawingDropdownButtonTooltip", "Drawing tools");
    private static final String STUDY_DROPDOWN_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.StudyDropdownButtonTooltip", "Analysis tools");
    private static final String TIME_FRAME_DROPDOWN_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.TimeFrameDropdownButtonTooltip", "Time frame setup");
    private static final String DESCRIBER_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.ButtonPanel.DescriberButtonTooltip", "Chart Describer");

    /**
     * Source of the ChartContext for every lookup; set once in the constructor.
     */
    private final Chart chart;

    private final AbstractButton shareButton;
    private final AbstractButton editStudiesButton;
    private final AbstractButton settingsButton;
    private final DropDownButtonControl rangeButton;
    private final DropDownButtonControl styleButton;
    private final DropDownButtonControl drawingButton;
    private final DropDownButtonControl studyButton;
    /**
     * Shared by editStudiesButton and settingsButton; actionPerformed tells them apart by the
     * event source.
     */
    private final ButtonListener listener = new ButtonListener();

    ButtonPanel(Chart chartPanel,
        List<WholeComponentMixin<ChartLookAndFeel>> mixins)
    {
        super(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL));
        setOpaque(false);
        this.chart = chartPanel;
        final ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
        final Icon studiesIcon = laf.getStudiesLookAndFeel().getStudiesIcon();
        final ComponentFactory componentFactory = laf.getComponentFactory();

        shareButton = createButton(componentFactory, StringConstants.SHARE_BUTTON, laf.getShareIcon());
        // Empty text leaves only the icon on the button, and the tooltip set in initButtons
        // supplies the label.
        editStudiesButton = createButton(componentFactory, "", studiesIcon);
        settingsButton = createButton(componentFactory, "", laf.getSettingsIcon());
        // Created with no text or icon; updateControls gives it an icon from the current
        // aggregation settings before it is added, which the assert in addButton needs.
        rangeButton = componentFactory.createFlatDropDownButton();
        styleButton = createDropDownButton(componentFactory, STYLE_DROPDOWN_BUTTON, laf.getStyleSettingsLookAndFeel().getSettingsIcon());
        // Starts with the icon of the style settings' active drawing tool; updateControls sets it
        // again each time it runs.
        drawingButton = createDropDownButton(componentFactory, DRAWINGS_DROPDOWN_BUTTON, laf.getDrawingsLookAndFeel().getDrawingToolIcon(getContext().getStyleSettings().takeActiveTool()));
        studyButton = createDropDownButton(componentFactory, STUDIES_DROPDOWN_BUTTON, studiesIcon);
        // Both calls come before any add, so every control already has its action, tooltip and
        // icon when it enters the layout.
        initButtons();
        updateControls();

        // Worked example with sharing and the describer both enabled: share 10, separator 11,
        // describer 12, separator 13, edit studies 14, separator 15, settings 16, separator 17,
        // drawings 18, separator 19, and mixin buttons start at 20. With neither enabled, edit
        // studies gets 12, settings 14 and drawings 16.
        float priority = MIN_PRIORITY;
        if (getSharingService().isSharingEnabled()) {
            addButton(shareButton, priority);
            // Each separator takes the priority one above the button before it, so it falls
            // between that button's value and the next step of two.
            addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
        }

        if (getDescriberClientService().isDescriberEnabled()) {
            JButton describerButton = createDescriberButton(chartPanel.getContext());
            // The compound assignment moves the counter forward by two, so the buttons after it
            // shift up only when the describer is present.
            addButton(describerButton, priority += 2);
            addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
        }

        addButton(editStudiesButton, priority += 2);
        addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
        addButton(settingsButton, priority += 2);
        addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
        // Range, separator, style, separator and study use the fixed values 1000 down to 996
        // whichever optional buttons exist.
        addButton(rangeButton.getButton(), MAX_PRIORITY);
        addSeparator(componentFactory.createSegmentSeparator(), MAX_PRIORITY - 1);
        addButton(styleButton.getButton(), MAX_PRIORITY - 2);
        addSeparator(componentFactory.createSegmentSeparator(), MAX_PRIORITY - 3);
        addButton(drawingButton.getButton(), priority += 2);
        addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
        addButton(studyButton.getButton(), MAX_PRIORITY - 4);

        // The counter's last value, the drawings button's priority, is passed on so that mixin
        // buttons continue the sequence above it.
        addButtonsFromMixins(mixins, priority);
    }

    /**
     * Asks each mixin for a button built with the panel's look and feel; a null result adds
     * nothing and does not advance the priority.
     */
    private void addButtonsFromMixins(List<WholeComponentMixin<ChartLookAndFeel>> mixins, float priority) {
        ChartLookAndFeel laf = getContext().getLookAndFeel();
        ComponentFactory componentFactory = laf.getComponentFactory();
        for (WholeComponentMixin<ChartLookAndFeel> mixin : mixins) {
            AbstractButton button = mixin.createButton(laf);
            if (button != null) {
                // Only the local copy is incremented, and the separator goes in before its button
                // at priority + 1. Example: an incoming 18 gives button 20 and separator 21, and
                // the next mixin gets 22 and 23.
                priority += 2;
                addSeparator(componentFactory.createSegmentSeparator(), priority + 1);
                addButton(button, priority);
            }
        }
    }

    /**
     * Makes a flat button from the factory and applies the text and icon; the describer button is
     * built the same way.
     */
    private static JButton createButton(ComponentFactory factory, String text, Icon icon) {
        final JButton result = factory.createFlatButton();
        setupButton(result, text, icon);
        return result;
    }

    private static DropDownButtonControl createDropDownButton(ComponentFactory factory, String text, Icon icon) {
        final DropDownButtonControl buttonManager = factory.createFlatDropDownButton();
        setupButton(buttonManager.getButton(), text, icon);
        return buttonManager;
    }

    /**
     * The button opens the describer panel through the context's settings controller when clicked,
     * and it follows whether the describer is allowed through a state owner created here.
     */
    private static JButton createDescriberButton(ChartContext context) {
        ChartLookAndFeel laf = context.getLookAndFeel();
        Icon icon = laf.getDescriberLaf().getDescriberButtonIcon();
        ComponentFactory compFactory = laf.getComponentFactory();
        JButton describerButton = createButton(compFactory, "", icon);
        describerButton.setToolTipText(DESCRIBER_BUTTON_TOOLTIP);
        describerButton.addActionListener(ignored -> context.getDescriberMixinSettingsController()
            .setVisibility(DescriberMixinSettings.Visibility.SHOW_PANEL));
        DescriberChartStateOwner chartModeOwner = context.createDescriberChartStateOwner();
        // The listener keeps the enabled flag in step with later state changes, and the next line
        // sets the starting value directly so the flag is correct from creation.
        chartModeOwner.addChartStateListener(() -> describerButton.setEnabled(chartModeOwner.isDescriberAllowed()));
        describerButton.setEnabled(chartModeOwner.isDescriberAllowed());
        return describerButton;
    }

    private static void setupButton(final AbstractButton button, final String text, final Icon icon) {
        button.setText(text);
        button.setIcon(icon);
    }

    /**
     * Focus painting is turned off for every toolbar button. When assertions are enabled, the
     * assert fails for a button added without an icon, so icons must be set before this call.
     */
    private void addButton(AbstractButton button, float priority) {
        button.setFocusPainted(false);
        assert button.getIcon() != null;
        add(button, new ShrinkableConstraints(new CollapsibleButtonLogic(button), priority));
    }

    private void addSeparator(JSeparator separator, float priority) {
        add(separator, new ShrinkableSeparatorConstraints(priority));
    }

    private ChartContext getContext() {
        return chart.getContext();
    }

    /**
     * setAction replaces the share button's properties with those of the new action, so its
     * current text and icon are handed to ShareChartAction to keep them; the tooltip is set
     * afterwards because configuring from an action also resets it.
     */
    private void initButtons() {
        ChartContext context = getContext();
        shareButton.setAction(new ShareChartAction(shareButton.getText(), shareButton.getIcon(), getSharingService()));
        shareButton.setToolTipText(SHARE_CHART_BUTTON_TOOLTIP);

        editStudiesButton.addActionListener(listener);
        editStudiesButton.setToolTipText(EDIT_STUDIES_BUTTON_TOOLTIP);
        settingsButton.addActionListener(listener);
        settingsButton.setToolTipText(SETTINGS_BUTTON_TOOLTIP);

        rangeButton.setPopupMenuProvider(new TimeFrameButtonDataProvider(context));
        rangeButton.getButton().setToolTipText(TIME_FRAME_DROPDOWN_BUTTON_TOOLTIP);
        // Each popup provider builds its menu from the chart when it is called, so the menu
        // reflects the chart's state at that moment.
        styleButton.setPopupMenuProvider(() -> PopupHelperUtil.createPopup(MenuManager.getStyleMenu(chart)));
        styleButton.getButton().setToolTipText(STYLE_DROPDOWN_BUTTON_TOOLTIP);
        drawingButton.setPopupMenuProvider(() -> PopupHelperUtil.createPopup(MenuManager.getDrawingsMenu(chart)));
        drawingButton.getButton().setToolTipText(DRAWING_DROPDOWN_BUTTON_TOOLTIP);
        studyButton.setPopupMenuProvider(() -> PopupHelperUtil.createPopup(MenuManager.getStudiesMenu(chart)));
        studyButton.getButton().setToolTipText(STUDY_DROPDOWN_BUTTON_TOOLTIP);
    }

    private ChartSharingService getSharingService() {
        return chart.getContext().getConfigurationProvider().getSharingService();
    }

    private DescriberClientService getDescriberClientService() {
        return getContext().getConfigurationProvider().getDescriberClientService();
    }

    /**
     * Refreshes the parts of the panel that depend on context state: the range icon from the
     * current aggregation settings, the enabled state of both study controls from the chart mode's
     * configuration, and the drawing button's icon from the active tool. It only sets properties,
     * so it can run again whenever that state changes.
     */
    void updateControls() {
        rangeButton.getButton().setIcon(TimeFrameButtonDataProvider.getIcon(getContext().takeCurrentAggregationSettings(), getContext().getLookAndFeel()));

        // When the mode's configuration hides studies, the studies drop-down and the edit-studies
        // button are both disabled.
        final boolean showStudies = getContext().getChartMode().getConfiguration().showStudies();
        studyButton.getButton().setEnabled(showStudies);
        editStudiesButton.setEnabled(showStudies);

        final DrawingsLookAndFeel drawingsLaf = getContext().getLookAndFeel().getDrawingsLookAndFeel();
        final Icon activeToolIcon = drawingsLaf.getDrawingToolIcon(getContext().getStyleSettings().takeActiveTool());
        drawingButton.getButton().setIcon(activeToolIcon);
    }

    /**
     * Handles only the two buttons it is registered on; any other source raises AssertionError, so
     * a new button that uses this listener needs its own branch here.
     */
    private class ButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final ChartContext context = getContext();
            final Object source = e.getSource();
            if (editStudiesButton.equals(source)) {
                context.getCommands().editStudies();
            } else if (settingsButton.equals(source)) {
                // A new settings dialog is created for the context on each click.
                ChartSettingsDialog.createDialog(context).showDialog();
            } else {
                throw new AssertionError("Please, add new \"else if\" block for " + source);
            }
        }
    }
}
