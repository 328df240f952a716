/*
 * Builds a chart control strip that shows the selected drawing set in a drop-down button, followed
 * by a save button and a help button whose visibility follows the set's flavor. The constructor
 * subscribes to the synchronized storage's selected-set listener. Each switch of set, or change to
 * its info, reruns updateControls, which refreshes the label, the save button and the help area
 * from the storage's current DrawingSetInfo. Each click on the drop-down builds a fresh popup menu
 * from MenuManager items. The save and help buttons re-read the selected set when clicked instead
 * of caching it.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.drawings.sync.CurrentDrawingSetListener;
import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.drawings.DrawingSetNameDialog;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkButtonToIconLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;

import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 
 * Panel that shows selector of drawings set and controls related to the drawings set management:
 * - 'Save' button if current drawings set is temporary
 * - help/warning button if current drawings set is temporary or shared
 * 
 */
class DrawingsPanel extends JPanel {
    
    /**
     * HTML body for the help balloon when the selected set is not temporary; it is wrapped into a
     * full HTML document only when the balloon is shown.
     */
    private static final String SHARED_DRAWINGS_MESSAGE = LocalizerHook.getString_u(
            "toschart.control.DrawingsPanel.SharedDrawingsDescription",
            "<p>This chart contains drawings imported from tos.mx.</p>"
                    + "<br><p>Click 'Shared drawings' and save the drawings to a set if you wish to keep them.</p>");
    
    /**
     * Balloon text for a temporary set; it is chosen whenever the set has the TEMPORARY flavor,
     * even if the set is also shared.
     */
    private static final String TEMP_DRAWINGS_MESSAGE = LocalizerHook.getString_u(
            "toschart.control.DrawingsPanel.TempDrawingsDescription",
            "<p>This chart contains drawings migrated from the previous version of thinkorswim.</p>"
                    + "<br><p>Please click the \"Save\" icon to save the drawings to a set if you wish to keep them.<br>"
                    + "Closing the chart without saving will permanently remove these drawings.</p>");

    private static final String SAVE_BUTTON_TOOLTIP = LocalizerHook.getString_u(
            "toschart.control.DrawingsPanel.SaveButtonTooltip", "Save drawing set");

    /**
     * Longest text the drop-down button shows; a longer set name is trimmed and the full name
     * moves to the tooltip.
     */
    private static final int MAX_DRAWINGS_BUTTON_TEXT_LENGTH = 30;

    private final ChartContext context;
    
    /**
     * Drop-down button whose text is the selected set's name; the layout may shrink it to the list
     * icon when space runs short.
     */
    private final AbstractButton drawings;

    /**
     * Shown and hidden together with saveButton, and only for temporary sets.
     */
    private final JSeparator saveSeparator;
    private final AbstractButton saveButton;

    /**
     * Holds drawingsHelp, or a progress placeholder while no set is selected.
     */
    private final PlaceholderPanel helpPanel;
    private final JSeparator helpSeparator;
    private final JButton drawingsHelp;
    
    public DrawingsPanel(ChartContext context) {
        // ShrinkableLayoutManager reads the ShrinkableConstraints given to each add call below; of
        // these components, only the drawings button may shrink.
        super(new ShrinkableLayoutManager());
        
        this.context = context;
        
        ChartLookAndFeel laf = context.getLookAndFeel();
        ComponentFactory componentFactory = laf.getComponentFactory();
        drawings = componentFactory.createFlatDropDownButton().getButton();
        drawings.addActionListener(e -> showDrawingsMenu());
        drawings.setFocusPainted(false);

        this.drawingsHelp = createHelpButton(laf);
        helpPanel = new PlaceholderPanel(drawingsHelp, componentFactory.createProgressPlaceholder());

        this.saveButton = createSaveButton(laf);
        this.saveSeparator = componentFactory.createSegmentSeparator();

        this.helpSeparator = componentFactory.createSegmentSeparator();

        Icon listIcon = context.getLookAndFeel().getBaseIconsLookAndFeel().getListIcon();
        
        // Components are laid out in add order: a leading separator, the drawings button, then
        // each optional control after its own separator, so hiding a pair leaves no stray divider.
        add(componentFactory.createSegmentSeparator(), new ShrinkableConstraints(NotShrinkableLogic.INSTANCE));
        add(drawings, new ShrinkableConstraints(new ShrinkButtonToIconLogic(drawings, listIcon)));
        Arrays.asList(saveSeparator, saveButton, helpSeparator, helpPanel)
                .forEach((component) -> add(component, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE)));

        // Only a switch of set or a change of its info can alter the label or the flavors, so
        // drawingsChanged, which reports edits to the drawings themselves, is ignored.
        context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSet().addChangeListener(new CurrentDrawingSetListener() {
            @Override
            public void drawingSetSwitched() {
                updateControls();
            }
            
            @Override
            public void drawingsChanged(boolean externalChange) {
                // no-op
            }
            
            @Override
            public void drawingSetInfoChanged() {
                updateControls();
            }
        });

        // Syncs the controls with whatever set is already selected, because the listener fires
        // only on later changes.
        updateControls();
    }

    /**
     * Each step re-reads the selected set from storage on its own, so none depends on the others
     * having run first.
     */
    private void updateControls() {
        updateDrawingsButtonLabel();
        updateSaveButton();
        updateDrawingHelp();
    }

    private AbstractButton createSaveButton(ChartLookAndFeel laf) {
        JButton button = createButton(laf.getComponentFactory());
        SyncDrawingStorage syncDrawingStorage = context.getDrawingStorage().getSyncDrawingStorage();
        Chart chart = context.getCommands().getChart();
        // The set is re-read and checked again on click, so a set that stopped being temporary
        // after the button appeared opens no dialog.
        button.addActionListener(e -> {
            DrawingSetInfo drawingSetInfo = syncDrawingStorage.getSelectedDrawingSetInfo();
            if (shouldSuggestSaving(drawingSetInfo)) {
                DrawingSetNameDialog.showSaveDialog(chart, drawingSetInfo.getGuid());
            }
        });
        button.setIcon(laf.getBaseIconsLookAndFeel().getSaveIcon());
        button.setToolTipText(SAVE_BUTTON_TOOLTIP);
        return button;
    }

    private JButton createHelpButton(ChartLookAndFeel laf) {
        JButton button = createButton(laf.getComponentFactory());
        
        button.addActionListener(e -> showDrawingsHelpPopup(button));
        // Starting icon only; updateDrawingsHelpIcon swaps it for the help icon when the set is
        // shared but not temporary.
        button.setIcon(laf.getBaseIconsLookAndFeel().getColoredWarningIcon());
        return button;
    }

    /**
     * Common style for the small icon buttons: flat, no focus ring and 1-pixel margins on every
     * side.
     */
    private static JButton createButton(ComponentFactory componentFactory) {
        JButton result = componentFactory.createFlatButton();
        result.setFocusPainted(false);
        result.setMargin(new Insets(1, 1, 1, 1));
        return result;
    }

    private void updateDrawingsButtonLabel() {
        String fullText = MenuManager.createSelectedDrawingSetButtonText(context);
        // A 45-character name no longer equals its trimmed form, so its full name becomes the
        // tooltip; a name that fits gets a null tooltip, which clears any earlier one.
        String trimmedText = UiUtils.trimToLength(fullText, MAX_DRAWINGS_BUTTON_TEXT_LENGTH);
        drawings.setToolTipText(fullText.equals(trimmedText) ? null : fullText);
        drawings.setText(trimmedText);
    }

    private void updateSaveButton() {
        DrawingSetInfo drawingSet = context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSetInfo();
        // The button and its separator follow the same rule, so they never appear apart.
        boolean showSave = shouldSuggestSaving(drawingSet);
        saveSeparator.setVisible(showSave);
        saveButton.setVisible(showSave);
    }

    /**
     * True only for a non-null set with the TEMPORARY flavor; a set that is only shared yields
     * false, so it gets the help icon but no save button.
     */
    private static boolean shouldSuggestSaving(DrawingSetInfo drawingSetInfo) {
        return drawingSetInfo != null && drawingSetInfo.hasFlavor(Flavor.TEMPORARY);
    }

    private void updateDrawingHelp() {
        DrawingSetInfo drawingSet = context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSetInfo();
        // With no selected set, the help area stays visible but shows the progress placeholder in
        // place of the button.
        if (drawingSet == null) {
            helpPanel.showPlaceholder();
        } else {
            helpPanel.showContent();
        }
        boolean showHelp = drawingSet == null 
                || SyncDrawingStorage.isSharedOrTemporary(drawingSet);
        if (showHelp) {
            // For a null set this returns at once, so the hidden button keeps its last icon.
            updateDrawingsHelpIcon(drawingSet);
        }
        helpSeparator.setVisible(showHelp);
        helpPanel.setVisible(showHelp);
    }

    private void showDrawingsMenu() {
        // A new menu is built on every click, so its items always reflect the current set.
        JPopupMenu drawingsMenu = new JPopupMenu();
        fillDrawingsMenu(drawingsMenu);
        drawingsMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // no-op
            }
            
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                onPopupHidden();
            }
            
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                onPopupHidden();
            }
            
            // Called from both the hide and the cancel callbacks; it detaches the listener and
            // clears the selected state, so the drop-down looks released once the menu is gone.
            public void onPopupHidden() {
                drawingsMenu.removePopupMenuListener(this);
                drawings.setSelected(false);
            }
        });
        // A y offset of minus the menu's preferred height puts the menu's bottom edge at the
        // button's top, so the menu opens upward; a 120-pixel menu is shown at y = -120.
        drawingsMenu.show(drawings, 0, -drawingsMenu.getPreferredSize().height);
    }

    private void fillDrawingsMenu(JPopupMenu drawingsMenu) {
        List<JMenuItem> selectDrawingSetMenuItems = MenuManager.getSelectDrawingSetMenu(context);
        selectDrawingSetMenuItems.forEach(drawingsMenu::add);
        // The separator is added only when selection items exist, so the menu never starts with a
        // divider.
        if (!selectDrawingSetMenuItems.isEmpty()) {
            drawingsMenu.addSeparator();
        }

        DrawingSetInfo selectedDrawingSet = context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSetInfo();
        // Shared or temporary sets get Save in place of Rename and Copy.
        if (SyncDrawingStorage.isSharedOrTemporary(selectedDrawingSet)) {
            drawingsMenu.add(MenuManager.getSaveDrawingSetItem(context));
        } else {
            drawingsMenu.add(MenuManager.getRenameDrawingSetItem(context));
            drawingsMenu.add(MenuManager.getCopyDrawingSetItem(context));
        }

        drawingsMenu.add(MenuManager.getAddDrawingSetItem(context));
        // Temporary sets also get an extra delete entry; Add and the final Delete item appear for
        // every set.
        if (SyncDrawingStorage.isTemporary(selectedDrawingSet)) {
            drawingsMenu.add(MenuManager.getDeleteTemporaryDrawingSetItem(context));
        }
        drawingsMenu.addSeparator();
        drawingsMenu.add(MenuManager.getDeleteDrawingSetItem(context));
    }

    private void updateDrawingsHelpIcon(DrawingSetInfo drawingSetInfo) {
        if (drawingSetInfo == null) {
            return;
        }
        
        BaseIconsLookAndFeel iconsLaf = context.getLookAndFeel().getBaseIconsLookAndFeel();
        // TEMPORARY takes precedence: a temporary set shows the warning icon, and any other set
        // reaching here shows the help icon.
        Icon icon = drawingSetInfo.hasFlavor(Flavor.TEMPORARY) ? iconsLaf.getColoredWarningIcon() : iconsLaf.getHelpIcon();
        
        drawingsHelp.setIcon(icon);
    }
    
    private void showDrawingsHelpPopup(JComponent owner) {
        DrawingSetInfo drawingSet = context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSetInfo();
        // The set is read at click time; if none is selected, no balloon is shown.
        if (drawingSet == null) {
            return;
        }
        
        // Same rule as for the icon: the temporary message for TEMPORARY sets, the shared message
        // otherwise.
        String message = drawingSet.hasFlavor(Flavor.TEMPORARY) ? TEMP_DRAWINGS_MESSAGE : SHARED_DRAWINGS_MESSAGE;
        JComponent helpComponent = new JLabel(HtmlUtils.wrapHtml(message));
        BalloonPopup drawingsHelpPopup = context.getLookAndFeel().getComponentFactory().createBalloonPopupBuilder()
                .withContent(helpComponent)
                .withOwner(owner)
                .withType(BalloonPopupBuilder.BalloonType.HELP)
                .build();
        
        drawingsHelpPopup.show(1);
    }
}
