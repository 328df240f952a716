/*
 * Builds the script IDE panel. On the left is a split pane with a categorised list of user and
 * predefined studies and strategies. On the right is a card layout that shows either an editor tab
 * pane or an introduction page, and it returns to the introduction when the last tab closes. List
 * right-clicks, the per-tab hamburger menu and the add and import buttons all lead into one action
 * dispatcher, which opens, renames, duplicates, exports, shares, deletes or describes scripts.
 * Saves go through the user script storage, and a storage listener keeps the list and open tabs in
 * step with created, renamed and deleted scripts.
 */
package com.fenvetro.toschart.ide;

import static com.fenvetro.tos.gui.widgets.Dialogs.showError;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils.DELETE_SCRIPT_CONFIRM_MESSAGE;
import static com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils.DELETING_SCRIPT_CONFIRM_TITLE;
import static com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils.createUserScriptFrom;
import static com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils.generateScriptBaseName;
import static com.fenvetro.toschart.facade.StringConstants.DELETE_BUTTON;
import static com.fenvetro.toschart.facade.StringConstants.DUPLICATE_BUTTON;
import static com.fenvetro.toschart.facade.StringConstants.EDIT_BUTTON;
import static com.fenvetro.toschart.facade.StringConstants.EXPORT_DOTS;
import static com.fenvetro.toschart.facade.StringConstants.RENAME_DOTS;
import static com.fenvetro.toschart.facade.StringConstants.SHARE_DOTS;
import static com.fenvetro.toschart.facade.StringConstants.VIEW_DOTS;
import static com.fenvetro.toschart.script.ScriptStorageUtils.getUserScriptNames;
import static com.fenvetro.toschart.widgets.DialogUtils.createMenuItem;
import static com.fenvetro.toschart.widgets.DialogUtils.showConfirmDialog;
import static com.fenvetro.toschart.widgets.DialogUtils.showCreateScriptDialog;
import static com.fenvetro.toschart.widgets.DialogUtils.showRenameScriptDialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.thinkscript.gui.EditorPanel;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.config.Script2File;
import com.fenvetro.toschart.config.ScriptListCellRenderer;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.PredefinedScriptsStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.StrategyLanguage;
import com.fenvetro.toschart.script.StudyLanguage;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorageListener;
import com.fenvetro.toschart.script.gui.ScriptNameDialog;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;
import com.fenvetro.toschart.widgets.SplitPaneControl;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The panel is a BorderLayout whose only child is the split pane. Nearly all state is built once
 * in the constructor; lafOwner is the one collaborator that updateLaf replaces later.
 */
public class ThinkScriptIDEComponent extends JPanel {

    private static final String ADD_STUDY_BUTTON = getString_u("toschart.ide.ThinkScriptIDEComponent.AddStudyButton",
            "Study");
    private static final String ADD_STRATEGY_BUTTON = getString_u("toschart.ide.ThinkScriptIDEComponent.AddStrategyButton",
            "Strategy");
    private static final String ADD_CUSTOM_QUOTE_BUTTON = getString_u("toschart.ide.ThinkScriptIDEComponent.AddCustomQuoteButton",
            "Custom quote");
    private static final String ADD_CANDLESTICK_BUTTON = getString_u("toschart.ide.ThinkScriptIDEComponent.AddCandlestickButton",
            "Candlestick");
    /**
     * Lower-cased when several scripts are deleted at once, so with the default text three
     * selected scripts produce the count "3 scripts" in the confirmation.
     */
    private static final String SCRIPTS_PLURAL_SUFFIX = getString_u("toschart.ide.ThinkScriptIDEComponent.ScriptsPluralSuffix",
            "Scripts");

    private static final String CLOSE_TAB_CONFIRMATION_TITLE = getString_u("toschart.ide.ThinkScriptIDEComponent.CloseTabConfirmationTitle",
            "<html><b>Unsaved changes</b></html>");
    /**
     * The %1$s placeholder receives the tab's script name in saveChangesInTabDialog.
     */
    private static final String CLOSE_TAB_CONFIRMATION_TEXT = getString_u("toschart.ide.ThinkScriptIDEComponent.CloseTabConfirmationText",
            "Do you want to save these changes in '%1$s'?");


    /**
     * These labels serve as keys in the list's category map and are matched back to SearchCategory
     * by exact string equality, so each must differ from the other two.
     */
    private static final String USER_DEFINED_SEARCH_CATEGORY = getString_u("toschart.ide.ThinkScriptIDEComponent.UserDefinedCategory",
            "User Defined");
    private static final String PREDEFINED_SEARCH_CATEGORY = getString_u("toschart.ide.ThinkScriptIDEComponent.PredefinedCategory",
            "Predefined");
    private static final String ALL_SCRIPTS_SEARCH_CATEGORY = getString_u("toschart.ide.ThinkScriptIDEComponent.AllScriptsCategory",
            "All Scripts");

    /**
     * These titles key both the group map and the empty JList map. scriptTypeToDisplayableGroup is
     * the only place a ScriptType is turned into one of them.
     */
    private static final String STUDIES_GROUP_DROPDOWN_TITLE = getString_u("toschart.ide.ThinkScriptIDEComponent.StudiesGroupTitle",
            "Studies");
    private static final String STRATEGIES_GROUP_DROPDOWN_TITLE = getString_u("toschart.ide.ThinkScriptIDEComponent.StrategiesGroupTitle",
            "Strategies");
    private static final String CREATE_SCRIPT_TOOLTIP = getString_u("toschart.ide.ThinkScriptIDEComponent.CreateScriptTooltip",
            "Create new script");
    private static final String IMPORT_SCRIPT_TOOLTIP = getString_u("toschart.ide.ThinkScriptIDEComponent.ImportScriptTooltip",
            "Import user defined studies or strategies source codes from system");

    public static final StudyLanguage STUDY_LANGUAGE = new StudyLanguage();
    public static final StrategyLanguage STRATEGY_LANGUAGE = new StrategyLanguage();

    /**
     * Width of the script list in font-size units. updateSplitPaneDividerLocation converts it to
     * pixels, so the list widens as the font grows.
     */
    private static final float SCRIPTS_LIST_WIDTH = 24.0f;

    /**
     * The storage listener shows only these types. Candlestick scripts are also excluded, but by a
     * separate flag.
     */
    private final List<ScriptType> ideAvailableScriptTypes = Arrays.asList(ScriptType.STUDY, ScriptType.STRATEGY);
    /**
     * Not final because updateLaf replaces it. Menus, dialogs and the add action read this field
     * when they run, so they pick up the new look.
     */
    private ThinkScriptLafOwner lafOwner;
    protected final TabbedPaneComponent tabbedPane;
    protected final ThinkScriptIDETabsModel thinkScriptIdeTabsModel;
    private final UserScriptsStorage userScriptsStorage;
    private final PredefinedScriptsStorage predefinedScriptsStorage;
    private final AllScriptsReadonlyStorage allScriptsReadonlyStorage;
    private final ScriptEditorConfigurationProvider scriptEditorConfigurationProvider;
    private final ScriptConfigurationProvider scriptConfigurationProvider;
    private final ChartSharingService sharingService;
    private final Script2File scriptToFile;
    private final ThinkScriptIdeClickStreamReporter clickStreamReporter;
    private final JPanel rightPanel;
    private final JPanel introductionControlPanel;
    private final JPanel introductionNorthPanel;
    private final SplitPaneControl splitPaneControl;
    /**
     * Rebuilt by onChangeActiveTab each time the active tab changes, so the hamburger menu matches
     * whether the current script is editable. It stays unset until a tab first becomes active.
     */
    private Map<IdeScriptAction, JMenuItem> scriptManipulationMenuItems;
    private final ThinkScriptIDEScriptsList dropdownsList;
    private final JComponent welcomePane;
    /**
     * A shared registry obtained from getInstance. A tab is unregistered from it when that tab's
     * close completes.
     */
    private final ThinkScriptIDEOpenTabsRegistry openTabs;
    private final ActionListener addItemActionListener;

    /**
     * Card names for rightPanel's CardLayout. The editor card holds the tabbed pane and the
     * introduction card holds the welcome pane.
     */
    private enum Cards {
        EDITOR_CARD("EDITOR_CARD"),
        INTRODUCTION_CARD("INTRODUCTION");

        String cardName;

        Cards(String cardName) {
            this.cardName = cardName;
        }
    }

    /**
     * Both listeners lead into scriptManipulationActionListener. The hamburger one acts on the
     * active tab and the popup one acts on the list selection.
     */
    private final ActionListener currentScriptActionListener = this::scriptManipulationHamburgerActionListener;
    private final ActionListener scriptsPopupActionListener = this::scriptManipulationPopupActionListener;

    /**
     * Each constant pairs the action command set on its menu item with the item's label. Listeners
     * identify the clicked item by comparing action commands, not by object identity.
     */
    private enum IdeScriptAction {
        EDIT("edit_script", StringConstants.EDIT_BUTTON),
        RENAME("rename_script", StringConstants.RENAME_DOTS),
        DUPLICATE("duplicate_script", StringConstants.DUPLICATE_BUTTON),
        EXPORT("export_script", StringConstants.EXPORT_DOTS),
        SHARE("share_script", StringConstants.SHARE_DOTS),
        DELETE("delete_script", StringConstants.DELETE_BUTTON),
        INFO("info_script", StringConstants.INFO_DOTS),
        ADD_STUDY("add_study", ADD_STUDY_BUTTON),
        ADD_STRATEGY("add_strategy", ADD_STRATEGY_BUTTON),
        ADD_CUSTOM_QUOTE("add_custom_quote", ADD_CUSTOM_QUOTE_BUTTON),
        ADD_CANDLESTICK("add_candlestick", ADD_CANDLESTICK_BUTTON);

        private final String actionCommand;
        private final String buttonLabel;

        IdeScriptAction(String actionCommand, String buttonLabel) {
            this.actionCommand = actionCommand;
            this.buttonLabel = buttonLabel;
        }

        /**
         * An event with a null action command matches nothing, because equals on a non-null string
         * returns false for null.
         */
        boolean matchesAction(ActionEvent e) {
            return actionCommand.equals(e.getActionCommand());
        }
    }

    /**
     * The settings are computed on each call rather than once, so the side panel width and help
     * divider follow the tabbed pane's current size. For a 900 by 600 pane they come out as 300
     * and 200. For a pane not yet laid out, both are 0.
     */
    private final Supplier<EditorSettings> defaultEditorSettingsSupplier = new Supplier<EditorSettings>() {
        @Override
        public EditorSettings get() {
            return new EditorSettings(
                    true,
                    true,
                    "Reference",
                    "Monospaced",
                    16,
                    tabbedPane.getTabbedPane().getWidth(),
                    tabbedPane.getTabbedPane().getHeight(),
                    calcSidePanelWidth(tabbedPane.getTabbedPane().getWidth()),
                    calcHelpDividerLocation(tabbedPane.getTabbedPane().getHeight()),
                    65,
                    1000,
                    800,
                    400
            );
        }

        private int calcSidePanelWidth(int editorWidth) {
            return editorWidth / 3;
        }

        private int calcHelpDividerLocation(int editorHeight) {
            return editorHeight / 3;
        }
    };

    /**
     * Order matters here. The storages and Script2File are set up first, then the add action and
     * the storage listener, then the list filled from storage, then the tab model and panels. The
     * constructor ends on the introduction card.
     */
    public ThinkScriptIDEComponent(ThinkScriptLafOwner lafOwner, JComponent welcomePane,
                                   UserScriptsStorage userScriptsStorage,
                                   ScriptEditorConfigurationProvider editorConfigurationProvider,
                                   ScriptConfigurationProvider scriptConfigurationProvider,
                                   ChartSharingService sharingService,
                                   ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        super(new BorderLayout());
        this.welcomePane = welcomePane;
        this.lafOwner = lafOwner;
        this.openTabs = ThinkScriptIDEOpenTabsRegistry.getInstance();
        this.predefinedScriptsStorage = PredefinedScriptsStorage.INSTANCE;
        this.userScriptsStorage = userScriptsStorage;
        // Used here for name lookups, new-name suggestions and modifiability checks across both
        // user and predefined scripts.
        this.allScriptsReadonlyStorage = new AllScriptsReadonlyStorage(userScriptsStorage);
        this.scriptEditorConfigurationProvider = editorConfigurationProvider;
        this.scriptConfigurationProvider = scriptConfigurationProvider;
        this.sharingService = sharingService;
        // Performs the file import (loadScripts) and export (saveScripts) triggered from the
        // menus.
        this.scriptToFile = new Script2File(this, allScriptsReadonlyStorage, userScriptsStorage, this);
        this.clickStreamReporter = clickStreamReporter;

        // Handles only the add-study and add-strategy commands; any other command returns at once.
        // An unused name is suggested to seed the create dialog, and a cancelled dialog (null)
        // stops the flow. A failed save also stops before the creation is reported or an editor
        // tab opens.
        addItemActionListener = (e) -> {
            ScriptType type;
            String body;
            if (IdeScriptAction.ADD_STUDY.matchesAction(e)) {
                type = ScriptType.STUDY;
                body = ScriptUtils.getDefaultStudyBody();
            } else if (IdeScriptAction.ADD_STRATEGY.matchesAction(e)) {
                type = ScriptType.STRATEGY;
                body = ScriptUtils.getDefaultStrategyBody();
            } else {
                return;
            }
            String suggestedDefaultName = allScriptsReadonlyStorage.findNewName(generateScriptBaseName(type));
            String newScriptName = showCreateScriptDialog(this, suggestedDefaultName, userScriptsStorage, this.lafOwner);
            if (newScriptName == null) {
                return;
            }
            ScriptCode scriptCode = createUserScriptFrom(body, type, newScriptName);
            if (!saveScriptIdeInternal(scriptCode)) {
                return;
            }
            this.clickStreamReporter.reportCreateScript(type);
            startElementEditing(scriptCode);
        };

        // The listener's methods read dropdownsList and thinkScriptIdeTabsModel when they are
        // called, not when the listener is registered. They therefore rely on no storage event
        // arriving before those fields are assigned further down.
        userScriptsStorage.addListener(new UserScriptsStorageListener() {
            @Override
            public void userScriptCreated(ScriptCode newScript, boolean isCandlestick) {
                if (!isSupportedScriptType(newScript, isCandlestick)) return;
                addScriptToList(newScript);
                thinkScriptIdeTabsModel.updateTabContent(newScript);
            }

            @Override
            public void userScriptUpdated(ScriptCode oldScript, ScriptCode newScript, boolean isCandlestick) {
                if (!isSupportedScriptType(newScript, isCandlestick)) return;
                // The list is keyed by name, so the entry is swapped only when the name changed. A
                // change to the body alone just refreshes the open tab.
                if (!oldScript.getCurrentName().equals(newScript.getCurrentName())) {
                    removeScriptFromList(oldScript);
                    addScriptToList(newScript);
                }
                thinkScriptIdeTabsModel.updateTabContent(newScript);
            }

            @Override
            public void userScriptDeleted(ScriptCode deletedScript) {
                // Unlike creation and update, deletion is not filtered by type. The deleted name
                // is removed from the list and the tab with that id is closed.
                removeScriptFromList(deletedScript);
                thinkScriptIdeTabsModel.deleteTab(deletedScript.getId());
            }

            private boolean isSupportedScriptType(ScriptCode scriptCode, boolean isCandlestick) {
                // Candlestick scripts are rejected even when their type is study or strategy.
                return ideAvailableScriptTypes.contains(scriptCode.getEssence().takeScriptType()) && !isCandlestick;
            }

            private void addScriptToList(ScriptCode scriptCode) {
                // New user scripts go into the user defined category and into the group for their
                // type, Studies or Strategies.
                dropdownsList.add(
                        scriptCode.getCurrentName(),
                        scriptTypeToDisplayableGroup(scriptCode.getEssence().takeScriptType()),
                        new String[]{SearchCategory.USER_DEFINED_SCRIPTS.category});
            }

            private void removeScriptFromList(ScriptCode scriptCode) {
                dropdownsList.remove(scriptCode.getCurrentName());
            }
        });

        // The list is created with one empty JList per group and only afterwards filled from
        // storage. Its cell renderer receives the reference URL so it can build links.
        this.dropdownsList = new ThinkScriptIDEScriptsList(
                SearchCategory.USER_DEFINED_SCRIPTS.category,
                getEmptyJListsByGroupName(),
                new ScriptListCellRenderer(
                        allScriptsReadonlyStorage,
                        scriptEditorConfigurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl(),
                        lafOwner
                ),
                getScriptListBehaviour(),
                lafOwner.getThinkScriptLaf()
        );
        // Hidden names are removed before the list is populated. As a result, hidden-group
        // studies, marking studies and both predefined and user candlestick patterns never appear.
        // The list opens on the All Scripts category.
        Set<String> hiddenStudies = getHiddenStudiesNames(userScriptsStorage);
        dropdownsList.setValues(
                SearchCategory.ALL_SCRIPTS.category,
                getScriptsCategoriesMap(userScriptsStorage, hiddenStudies),
                getScriptsGroupsMap(userScriptsStorage, hiddenStudies)
        );
        splitPaneControl = lafOwner.getComponentFactory().createFatSplitPane(false);

        splitPaneControl.getSplitPane().setLeftComponent(dropdownsList.getJPanel());
        tabbedPane = lafOwner.getComponentFactory().createCloseableTabbedPane();
        // The tab model's listener drives the right-hand card: closing the last tab returns to the
        // introduction, and each tab switch rebuilds the hamburger menu items.
        thinkScriptIdeTabsModel = new ThinkScriptIDETabsModel(tabbedPane, new ThinkScriptIDETabsModel.Listener() {
            @Override
            public void onAllTabsAreClosed() {
                showCard(Cards.INTRODUCTION_CARD);
            }

            @Override
            public void onChangeActiveTab(ThinkScriptIdeTab activeTab) {
                scriptManipulationMenuItems = getCurrentScriptManipulationMenuItems(
                        activeTab.isEditable(), currentScriptActionListener);
            }

            private Map<IdeScriptAction, JMenuItem> getCurrentScriptManipulationMenuItems(
                    boolean isEditable,
                    ActionListener actionListener) {
                // An EnumMap iterates in declaration order, so the menu reads Rename, Duplicate,
                // Export, Share, Delete, Info whatever order the puts run in. Editable scripts get
                // every item except Info, with Share only when sharing is enabled. Read-only
                // scripts get only Duplicate and Info.
                Map<IdeScriptAction, JMenuItem> itemsMap = new EnumMap<>(IdeScriptAction.class);
                if (isEditable) {
                    itemsMap.put(IdeScriptAction.RENAME,
                            createActionMenuItem(IdeScriptAction.RENAME, actionListener));
                }
                itemsMap.put(IdeScriptAction.DUPLICATE,
                        createActionMenuItem(IdeScriptAction.DUPLICATE, actionListener));

                if (isEditable) {
                    itemsMap.put(IdeScriptAction.EXPORT,
                            createActionMenuItem(IdeScriptAction.EXPORT, actionListener));
                    if (sharingService.isSharingEnabled()) {
                        itemsMap.put(IdeScriptAction.SHARE,
                                createActionMenuItem(IdeScriptAction.SHARE, actionListener));
                    }
                    itemsMap.put(IdeScriptAction.DELETE,
                            createActionMenuItem(IdeScriptAction.DELETE, actionListener));
                } else {
                    itemsMap.put(IdeScriptAction.INFO,
                            createActionMenuItem(IdeScriptAction.INFO, actionListener));
                }

                return itemsMap;
            }
        });

        // Two separate button bars are built. The one beside the tabs has the hamburger menu
        // button; the one on the introduction card does not.
        JPanel overallControlPanel = createUploadAndAddButtonsPanel(true);
        introductionControlPanel = createUploadAndAddButtonsPanel(false);
        introductionNorthPanel = new JPanel(new BorderLayout());
        JComponent tabbedPaneWithRightComponent = lafOwner.getComponentFactory().createTabbedPaneWithRightComponent(
                thinkScriptIdeTabsModel.getTabbedPane(), overallControlPanel
        );
        rightPanel = new JPanel(new CardLayout());
        rightPanel.add(tabbedPaneWithRightComponent, Cards.EDITOR_CARD.cardName);
        rightPanel.add(createIntroductionPanel(), Cards.INTRODUCTION_CARD.cardName);

        this.splitPaneControl.getSplitPane().setRightComponent(rightPanel);
        // A resize weight of 0 gives all extra width to the right side, so the script list keeps
        // the font-derived width set on the next line.
        this.splitPaneControl.getSplitPane().setResizeWeight(0.00);
        updateSplitPaneDividerLocation();
        showCard(Cards.INTRODUCTION_CARD);

        add(this.splitPaneControl.getSplitPane(), BorderLayout.CENTER);
    }

    /**
     * Replaces the look-and-feel owner and reapplies it to the list (with a newly built cell
     * renderer), the introduction bar, the divider and every open tab.
     */
    public void updateLaf(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        dropdownsList.updateLaf(
                lafOwner.getThinkScriptLaf(),
                new ScriptListCellRenderer(
                        allScriptsReadonlyStorage,
                        scriptEditorConfigurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl(),
                        lafOwner
                )
        );
        updateIntroductionPanelLaf();
        updateSplitPaneDividerLocation();
        thinkScriptIdeTabsModel.getAllTabs().forEach(tab -> tab.updateLaf(lafOwner));
    }

    private void updateIntroductionPanelLaf() {
        // The bar height is 2.1 font-size units converted to pixels. It overrides the
        // Integer.MAX_VALUE preferred height that createUploadAndAddButtonsPanel gave the panel.
        float panelHeightX = 2.1f;
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int height = fontSizeConverter.convertFontSizeToPixels(panelHeightX);
        introductionControlPanel.setPreferredSize(new Dimension(getPreferredSize().width, height));
        introductionNorthPanel.setBackground(lafOwner.getThinkScriptLaf().getChangesHistoryPanelColor());
    }

    private void updateSplitPaneDividerLocation() {
        FontSizeConverter fsc = lafOwner.getFontSizeConverter();
        splitPaneControl.getSplitPane().setDividerLocation(fsc.convertFontSizeToPixels(SCRIPTS_LIST_WIDTH));
    }

    /**
     * Closes every open tab by script id, then resets the list's own state.
     */
    public void reset() {
        for (ThinkScriptIdeTab t : thinkScriptIdeTabsModel.getAllTabs()) {
            thinkScriptIdeTabsModel.deleteTab(t.getScriptId());
        }
        dropdownsList.resetState();
    }

    private void showCard(Cards constraint) {
        CardLayout layout = (CardLayout) rightPanel.getLayout();
        layout.show(rightPanel, constraint.cardName);
    }

    /**
     * Called once from the constructor. The welcome pane fills the centre, below a separator and
     * the button bar.
     */
    private JComponent createIntroductionPanel() {
        introductionNorthPanel.add(lafOwner.getComponentFactory().createLineSeparator(), BorderLayout.NORTH);
        introductionNorthPanel.add(introductionControlPanel, BorderLayout.CENTER);
        JPanel introductionPanel = new JPanel(new BorderLayout());
        introductionPanel.add(introductionNorthPanel, BorderLayout.NORTH);
        introductionPanel.add(welcomePane, BorderLayout.CENTER);
        updateIntroductionPanelLaf();

        return introductionPanel;
    }

    private DropDownButtonControl createImportScriptButton() {
        DropDownButtonControl importScriptButton = lafOwner.getComponentFactory().createFlatDropDownButton();
        importScriptButton.getButton().setIcon(lafOwner.getBaseIconsLookAndFeel().getImportDocumentIcon());
        importScriptButton.getButton().setToolTipText(IMPORT_SCRIPT_TOOLTIP);
        // The popup is rebuilt each time it opens, and each opening is reported before the items
        // are created. The Study and Strategy labels here are fixed strings, not localised ones.
        importScriptButton.setPopupMenuProvider(() -> {
            clickStreamReporter.reportImportActivated();
            List<JMenuItem> itemsList = new ArrayList<>();
            itemsList.add(createMenuItem(
                    "Study",
                    null,
                    e -> scriptToFile.loadScripts(ScriptType.STUDY))
            );
            itemsList.add(createMenuItem(
                    "Strategy",
                    null,
                    e -> scriptToFile.loadScripts(ScriptType.STRATEGY))
            );
            return PopupHelperUtil.createPopup(itemsList);
        });
        return importScriptButton;
    }

    private DropDownButtonControl createAddEntityButton() {
        DropDownButtonControl addEntityButton = lafOwner.getComponentFactory().createFlatDropDownButton();
        addEntityButton.getButton().setIcon(lafOwner.getBaseIconsLookAndFeel().getPlusIcon());
        addEntityButton.getButton().setToolTipText(CREATE_SCRIPT_TOOLTIP);
        addEntityButton.setPopupMenuProvider(() -> {
            return PopupHelperUtil.createPopup(createAddingMenuItems());
        });
        return addEntityButton;
    }

    private DropDownButtonControl createMenuButton() {
        DropDownButtonControl manipulationButton = lafOwner.getComponentFactory().createFlatDropDownButton();
        manipulationButton.getButton().setIcon(lafOwner.getBaseIconsLookAndFeel().getMenuIcon());
        // Reads scriptManipulationMenuItems when the popup opens, so it shows the items for the
        // tab that most recently became active.
        manipulationButton.setPopupMenuProvider(
                () -> PopupHelperUtil.createPopup(new ArrayList<>(scriptManipulationMenuItems.values())));
        return manipulationButton;
    }

    private List<JMenuItem> createAddingMenuItems() {
        List<JMenuItem> itemsList = new ArrayList<>();
        itemsList.add(createActionMenuItem(
                IdeScriptAction.ADD_STUDY,
                addItemActionListener));
        itemsList.add(createActionMenuItem(
                IdeScriptAction.ADD_STRATEGY,
                addItemActionListener));
        return itemsList;
    }

    /**
     * The hamburger acts on exactly one script, the one in the active tab. It passes that tab
     * along so actions can use the editor's unsaved state.
     */
    private void scriptManipulationHamburgerActionListener(ActionEvent e) {
        final List<ScriptCode> scriptCodes = new ArrayList<>();
        final ThinkScriptIdeTab esp = thinkScriptIdeTabsModel.getCurrentActiveTab();
        final ScriptCode sc = esp.getScriptCode();
        scriptCodes.add(sc);
        scriptManipulationActionListener(e, esp, scriptCodes);
    }

    /**
     * Names that no longer resolve are skipped. A stale selection can therefore shrink to an empty
     * list, which the dispatcher ignores.
     */
    private void scriptManipulationPopupActionListener(ActionEvent e) {
        final List<ScriptCode> scriptCodes = new ArrayList<>();
        for (String scriptName : dropdownsList.getSelectedValuesList()) {
            ScriptCode sc = allScriptsReadonlyStorage.findByName(scriptName);
            if (sc != null) {
                scriptCodes.add(sc);
            }
        }
        scriptManipulationActionListener(e, null, scriptCodes);
    }

    /**
     * A null esp means the call came from the list popup; Duplicate and Export then use the stored
     * scripts, while from a tab they use the editor's current state, unsaved edits included.
     * Export applies the first script's type to the whole batch. Info dereferences esp, and only
     * the hamburger menu offers it.
     */
    private void scriptManipulationActionListener(ActionEvent e, ThinkScriptIdeTab esp, List<ScriptCode> scriptCodes) {
        if (scriptCodes.isEmpty()) {
            return;
        }

        if (IdeScriptAction.EDIT.matchesAction(e)) {
            for (ScriptCode sc : scriptCodes) {
                startElementEditing(sc);
            }
        } else if (IdeScriptAction.RENAME.matchesAction(e)) {
            // Rename and Share act on the first script only. The popup offers Rename only when
            // exactly one script is selected, and offers Share through its own action.
            renameCurrentScript(scriptCodes.get(0));
        } else if (IdeScriptAction.DUPLICATE.matchesAction(e)) {
            duplicateCurrentScript(esp == null ? scriptCodes.get(0) : esp.getCurrentStateScriptCode());
        } else if (IdeScriptAction.EXPORT.matchesAction(e)) {
            List<ScriptCode> scriptCodesToExport;
            if (esp == null) {
                scriptCodesToExport = scriptCodes;
            } else {
                scriptCodesToExport = new ArrayList<>();
                scriptCodesToExport.add(esp.getCurrentStateScriptCode());
            }
            exportScripts(scriptCodesToExport.get(0).getEssence().takeScriptType(), scriptCodesToExport);
        } else if (IdeScriptAction.SHARE.matchesAction(e)) {
            shareCurrentScript(scriptCodes.get(0));
        } else if (IdeScriptAction.DELETE.matchesAction(e)) {
            deleteCurrentScript(scriptCodes);
        } else if (IdeScriptAction.INFO.matchesAction(e)) {
            showScriptInfo(esp.getComponent(), scriptCodes.get(0).getEssence());
        }
    }

    private static JMenuItem createActionMenuItem(
            IdeScriptAction ideScriptAction,
            ActionListener actionListener) {
        return createMenuItem(
                ideScriptAction.buttonLabel,
                ideScriptAction.actionCommand,
                actionListener
        );
    }

    /**
     * In a line-axis BoxLayout with RIGHT_TO_LEFT orientation, the first component added sits at
     * the right edge. Reading left to right, the bar is therefore import, add, then the menu
     * button when present, each followed by a separator. Integer.MAX_VALUE as the preferred and
     * maximum height lets the buttons stretch to whatever height the container gives.
     */
    private JPanel createUploadAndAddButtonsPanel(boolean withMenuButton) {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        BoxLayout layout = new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS);
        buttonsPanel.setLayout(layout);
        int height = Integer.MAX_VALUE;
        buttonsPanel.setPreferredSize(new Dimension(getPreferredSize().width, height));

        if (withMenuButton) {
            AbstractButton menuButton = createMenuButton().getButton();
            changeMaxHeight(menuButton, height);
            buttonsPanel.add(menuButton);
            buttonsPanel.add(lafOwner.getComponentFactory().createSegmentSeparator());
        }
        AbstractButton entityButton = createAddEntityButton().getButton();
        changeMaxHeight(entityButton, height);
        buttonsPanel.add(entityButton);
        buttonsPanel.add(lafOwner.getComponentFactory().createSegmentSeparator());
        AbstractButton importButton = createImportScriptButton().getButton();
        changeMaxHeight(importButton, height);
        buttonsPanel.add(importButton);
        buttonsPanel.add(lafOwner.getComponentFactory().createSegmentSeparator());
        return buttonsPanel;
    }

    /**
     * Keeps the button's own maximum width and raises only its maximum height.
     */
    private static void changeMaxHeight(AbstractButton button, int height) {
        button.setMaximumSize(new Dimension(button.getMaximumSize().width, height));
    }

    /**
     * The suggested name comes from findNewName applied to the source's name. The copy takes the
     * source's body and type under the chosen name, and its editor tab opens only after a
     * successful save.
     */
    private void duplicateCurrentScript(ScriptCode scriptCode) {
        String suggestedDefaultName = allScriptsReadonlyStorage.findNewName(scriptCode.getCurrentName());
        String newScriptName = showCreateScriptDialog(this, suggestedDefaultName, userScriptsStorage, lafOwner);
        if (newScriptName == null) return;
        ScriptCode sc = createUserScriptFrom(scriptCode.getBody(), scriptCode.getEssence().takeScriptType(), newScriptName);
        if (!saveScriptIdeInternal(sc)) return;
        startElementEditing(sc);
    }

    private void exportScripts(ScriptType scriptType, List<ScriptCode> scriptCodes) {
        scriptToFile.saveScripts(scriptCodes, scriptType);
    }

    private void shareCurrentScript(ScriptCode scriptCode) {
        ScriptEssence essence = scriptCode.getEssence();
        sharingService.shareScript(essence);
    }

    /**
     * Removes each script from storage and closes its tab by id, then refreshes the list. The
     * iterator's remove empties the caller's list, so that list must be modifiable; both dispatch
     * paths pass a fresh ArrayList.
     */
    private void deleteCurrentScript(List<ScriptCode> scriptCodes) {
        if (scriptCodes.isEmpty()) {
            return;
        }
        String msg;
        // A single script is named in the confirmation message, while several are counted. For
        // example, three scripts give "3 scripts".
        if (scriptCodes.size() == 1) {
            msg = scriptCodes.get(0).getCurrentName();
        } else {
            msg = Integer.toString(scriptCodes.size()) + " " + SCRIPTS_PLURAL_SUFFIX.toLowerCase();
        }
        if (!showConfirmDialog(
                this,
                String.format(DELETE_SCRIPT_CONFIRM_MESSAGE, msg),
                DELETING_SCRIPT_CONFIRM_TITLE)) {
            return;
        }

        Iterator<ScriptCode> it = scriptCodes.iterator();
        while (it.hasNext()) {
            ScriptCode scriptCode = it.next();
            userScriptsStorage.removeScriptById(scriptCode.getId());
            thinkScriptIdeTabsModel.deleteTab(scriptCode.getId());
            it.remove();
        }

        dropdownsList.updateValues();
    }

    /**
     * The new ScriptCode keeps the old essence and changes only the name. This method updates
     * neither the list nor the open tab itself; the storage listener's userScriptUpdated handles a
     * name change. The rename is reported whether or not the save succeeded.
     */
    private void renameCurrentScript(ScriptCode oldScriptCode) {
        ScriptEssence essence = oldScriptCode.getEssence();
        String oldName = oldScriptCode.getCurrentName();
        String newName = showRenameScriptDialog(this, oldName, userScriptsStorage, lafOwner);
        if (newName == null) return;

        ScriptCode scriptCode = new ScriptCode(newName, essence);
        saveScriptIdeInternal(scriptCode);
        clickStreamReporter.reportScriptRename();
    }

    /**
     * Returns quietly when the name does not resolve, for example when a list entry has been
     * removed in the meantime.
     */
    protected void startElementEditing(String knownScriptName) {
        ScriptCode sc = allScriptsReadonlyStorage.findByName(knownScriptName);
        if (sc == null) return;
        startElementEditing(sc);
    }

    /**
     * If a tab for this script id is already open, it is selected and no second tab is created.
     * Otherwise the revisions provider is looked up by essence name (null if absent), and the
     * panel is built with save and save-as-new actions and the click-stream reporter.
     */
    private void startElementEditing(ScriptCode sc) {
        String currentScriptName = sc.getCurrentName();
        if (switchFocusToScriptTab(sc).isPresent()) {
            return;
        }
        ScriptRevisionsProvider scriptRevisionsProvider = scriptConfigurationProvider.getRevisionsProvider(
                sc.getEssence().getName()
        ).orElse(null);
        JButton saveButton = lafOwner.getComponentFactory().createFlatButton();
        saveButton.setText(StringConstants.SAVE_BUTTON);
        saveButton.setIcon(lafOwner.getBaseIconsLookAndFeel().getSaveIcon());
        BiConsumer<String, String> saveAction = createSaveButtonAction(sc.getEssence());
        EditScriptIdePanel esp = new EditScriptIdePanel.Builder(this, thinkScriptIdeTabsModel, lafOwner,
                scriptEditorConfigurationProvider, defaultEditorSettingsSupplier, sc,
                false
        ).
                withVersions(scriptRevisionsProvider).
                withSaveAsNewButton(createSaveAsNewButtonAction(sc, currentScriptName)).
                withSaveButton(saveAction).
                withReporter(clickStreamReporter).
                build();
        JSeparator buttonsSeparator = lafOwner.getComponentFactory().createLineSeparator();
        buttonsSeparator.setOrientation(SwingConstants.VERTICAL);
        // The first callback is the close check. It vetoes the close only when there are unsaved
        // changes and the user cancels the prompt. The second callback runs once the tab closes
        // and unregisters the panel from the shared open-tabs registry.
        thinkScriptIdeTabsModel.addActiveTab(
                esp,
                () -> {
                    if (!esp.isCurrentScriptStateSaved()) {
                        return saveChangesInTabDialog(esp);
                    }
                    return true;
                },
                () -> {
                    openTabs.unregisterTab(esp);
                });
        showCard(Cards.EDITOR_CARD);
        clickStreamReporter.reportScriptOpens(sc.getEssence().takeScriptType());
    }

    /**
     * Selects the tab by script id. An empty result means no open tab holds this script.
     */
    protected Optional<ThinkScriptIdeTab> switchFocusToScriptTab(ScriptCode sc) {
        return thinkScriptIdeTabsModel.selectTab(sc.getId());
    }

    /**
     * Offers Save, Don't save and Cancel for a set of tabs. True means the caller may go ahead
     * because the tabs were saved or their changes discarded. False means the user cancelled or
     * dismissed the dialog.
     */
    public static boolean saveChangesDialog(Component parentComponent,
                                            String title,
                                            String dialogText,
                                            Collection<ThinkScriptIdeTab> editScriptIdePanels,
                                            JComponent... additionalElements) {
        Object[] buttons = {
                StringConstants.SAVE_BUTTON, StringConstants.DO_NOT_SAVE_BUTTON, StringConstants.CANCEL_BUTTON
        };
        return saveChangesDialog(parentComponent, title, dialogText, buttons, editScriptIdePanels, additionalElements);
    }

    public static boolean saveChangesDialog(Component parentComponent,
                                            String title,
                                            String dialogText,
                                            Object[] buttons,
                                            Collection<ThinkScriptIdeTab> editScriptIdePanels,
                                            JComponent... additionalElements) {
        // Wraps the title in bold HTML. The extra components are passed as a single nested array
        // element of the dialog content.
        String boldTitle = "<html><b>" + title + "</b></html>";
        Object[] content = {boldTitle, dialogText, additionalElements};
        int result = saveChangesDialog(parentComponent, buttons, content, editScriptIdePanels);
        // YES and NO both return true because any saving has already happened inside the private
        // overload. Every other result, including a closed dialog, returns false.
        switch (result) {
            case JOptionPane.YES_OPTION:
            case JOptionPane.NO_OPTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Serves as an editor tab's close check, where true lets the tab close. Saving and discarding
     * are reported to the click stream as separate events.
     */
    private boolean saveChangesInTabDialog(EditScriptIdePanel esp) {
        Object[] buttons = {
                StringConstants.SAVE_BUTTON, StringConstants.DO_NOT_SAVE_BUTTON, StringConstants.CANCEL_BUTTON
        };
        Object[] content = {
                CLOSE_TAB_CONFIRMATION_TITLE, String.format(CLOSE_TAB_CONFIRMATION_TEXT, esp.getScriptName())
        };
        int result = saveChangesDialog(
                thinkScriptIdeTabsModel.getTabbedPane(),
                buttons,
                content,
                Collections.singletonList(esp)
        );
        switch (result) {
            case JOptionPane.YES_OPTION:
                clickStreamReporter.reportCloseTabAndSaveChanges();
                return true;
            case JOptionPane.NO_OPTION:
                clickStreamReporter.reportCloseTabWithoutChanges();
                return true;
            default:
                return false;
        }
    }

    /**
     * The result is compared with JOptionPane's YES_OPTION (0) and NO_OPTION (1), which line up by
     * position with the Save and Don't save buttons. On Save, every listed tab's save runs before
     * the result is returned, so callers in this class never save afterwards.
     */
    private static int saveChangesDialog(Component parentComponent,
                                         Object[] buttons,
                                         Object[] content,
                                         Collection<ThinkScriptIdeTab> editScriptIdePanels) {

        int result = Dialogs.showOption(
                parentComponent,
                content,
                null,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                buttons,
                buttons[0]
        );
        if (result == JOptionPane.YES_OPTION) {
            for (ThinkScriptIdeTab esp : editScriptIdePanels) {
                esp.save();
            }
        }
        return result;
    }

    /**
     * The default name is derived from the name the script had when its tab opened. A freshly
     * generated id makes the result a separate script rather than an overwrite. The click is
     * reported even when the dialog is cancelled.
     */
    private Consumer<String> createSaveAsNewButtonAction(ScriptCode scriptCode, String currentName) {
        return scriptBody -> {
            Set<String> userScriptNames = getUserScriptNames(userScriptsStorage);
            String defaultName = allScriptsReadonlyStorage.findNewName(currentName);
            String newName = ScriptNameDialog.showDialog(this, userScriptNames, defaultName,
                    EditorPanel.SAVE_AS_NEW_SCRIPT, StringConstants.SAVE_BUTTON, lafOwner
            );
            if (newName != null) {
                saveScriptIdeInternal(ScriptCode.generateNewId(newName, scriptBody, scriptCode.getEssence().takeScriptType()));
            }
            clickStreamReporter.reportSaveAsNewButtonClick();
        };
    }

    /**
     * Keeps the original essence name and type but takes the name and body supplied by the editor.
     * Only after a successful save is the active tab marked saved, so this assumes the save came
     * from the active tab.
     */
    private BiConsumer<String, String> createSaveButtonAction(ScriptEssence scriptEssence) {
        return (name, scriptBody) -> {
            ScriptCode code = new ScriptCode(name, new ScriptEssence(scriptEssence.getName(), scriptBody, scriptEssence.takeScriptType()));
            if (saveScriptIdeInternal(code)) {
                ThinkScriptIdeTab esp = thinkScriptIdeTabsModel.getCurrentActiveTab();
                esp.onSaveChanges();
            }
        };
    }

    /**
     * An IllegalArgumentException from storage is shown as an error message and turned into false.
     * Any other exception propagates to the caller.
     */
    private boolean saveScriptIdeInternal(ScriptCode scriptCode) {
        try {
            userScriptsStorage.saveScript(scriptCode, false);
        } catch (IllegalArgumentException e) {
            showError(this, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The popup is anchored at the owner's top-right corner on screen. A script with a web
     * reference gets a balloon linking to that reference. Otherwise the study hint is shown, and
     * nothing appears when there is no hint.
     */
    private void showScriptInfo(JComponent owner, ScriptEssence essence) {
        Point point = new Point(owner.getLocationOnScreen().x + owner.getWidth(),
                owner.getLocationOnScreen().y);
        if (WebReferenceHintUtilities.containsWebReferenceHint(essence)) {
            String path = WebReferenceHintUtilities.composeScriptReferencePath(
                    essence,
                    scriptEditorConfigurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl()
            );
            BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();
            builder.withOwner(owner).
                    withLink(path).
                    withHeader(essence.getName()).
                    withFont(lafOwner.getThinkScriptLaf().getControlsFont()).
                    withPointToShow(point).
                    build().show(2);
        } else {
            StudyHint hint = HintsHelper.getHint(essence);
            if (hint == null) {
                return;
            }
            HintsHelper.popupHintWindow(owner, point, essence.getName(), hint, lafOwner);
        }
    }

    /**
     * Links the list to the IDE. Adding elements opens an editor for each name, a right-click
     * builds the context menu, and a hover shows a hint balloon.
     */
    private ExtendedJListWithCategoriesBehaviour<String> getScriptListBehaviour() {
        return new ExtendedJListWithCategoriesBehaviour<String>() {
            @Override
            public void addElements(List<String> selectedValuesList) {
                selectedValuesList.forEach(this::startElementEditing);
            }

            @Override
            public void showPopupMenu(JList<String> list, MouseEvent e) {
                // The menu is rebuilt from the current selection on each right-click. Export is
                // offered only when the selection is non-empty and every name is modifiable.
                JPopupMenu menu = new JPopupMenu();
                List<String> selectedScriptNames = dropdownsList.getSelectedValuesList();
                List<ScriptCode> selectedUserScripts = getUserScripts(selectedScriptNames);
                boolean canExportStudies = !selectedScriptNames.isEmpty();
                for (String item : selectedScriptNames) {
                    boolean isPredefinedScript = !allScriptsReadonlyStorage.isModifiable(item);
                    if (isPredefinedScript) {
                        canExportStudies = false;
                        break;
                    }
                }
                // Edit, Rename and Delete require every selected name to resolve to a user-defined
                // script. A single predefined or unresolved name, or an empty selection, makes the
                // menu read-only, where the same EDIT command is labelled View.
                boolean allStudiesEditable = !selectedUserScripts.isEmpty() && selectedUserScripts.size() == selectedScriptNames.size();
                if (allStudiesEditable) {
                    menu.add(createMenuItem(EDIT_BUTTON, IdeScriptAction.EDIT.actionCommand, scriptsPopupActionListener));
                    if (selectedScriptNames.size() == 1) {
                        menu.add(createMenuItem(RENAME_DOTS, IdeScriptAction.RENAME.actionCommand, scriptsPopupActionListener));
                    }
                } else {
                    menu.add(createMenuItem(VIEW_DOTS, IdeScriptAction.EDIT.actionCommand, scriptsPopupActionListener));
                }
                // Duplicate needs exactly one selected name whose stored script has an essence.
                if (selectedScriptNames.size() == 1
                        && allScriptsReadonlyStorage.findByName(selectedScriptNames.get(0)).getEssence() != null) {
                    menu.add(createMenuItem(DUPLICATE_BUTTON, IdeScriptAction.DUPLICATE.actionCommand,
                            scriptsPopupActionListener));
                }
                if (canExportStudies) {
                    menu.add(createMenuItem(
                            EXPORT_DOTS,
                            IdeScriptAction.EXPORT.actionCommand,
                            scriptsPopupActionListener));
                }
                // Share is wired directly to a ShareScriptAction, so it bypasses the shared
                // dispatcher. It appears only when sharing is enabled and exactly one user-defined
                // script is selected.
                if (sharingService.isSharingEnabled() && selectedUserScripts.size() == 1) {
                    ScriptEssence selectedEssence = selectedUserScripts.get(0).getEssence();
                    JMenuItem shareItem = new JMenuItem(new ShareScriptAction(sharingService, selectedEssence));
                    shareItem.setText(SHARE_DOTS);
                    menu.add(shareItem);
                }
                if (allStudiesEditable) {
                    menu.add(createMenuItem(DELETE_BUTTON, IdeScriptAction.DELETE.actionCommand, scriptsPopupActionListener));
                }
                menu.show(list, e.getX(), e.getY());
            }

            // Keeps only the names that resolve in user storage and whose essence is user-defined,
            // in selection order.
            private List<ScriptCode> getUserScripts(List<String> scriptNames) {
                List<ScriptCode> result = new ArrayList<>();
                for (String name : scriptNames) {
                    ScriptCode sc = userScriptsStorage.findUserScriptByName(name).orElse(null);
                    if (sc != null && ScriptHelper.isUserDefined(sc.getEssence())) {
                        result.add(sc);
                    }
                }
                return result;
            }

            @Override
            public void startElementEditing(String currentElement) {
                ThinkScriptIDEComponent.this.startElementEditing(currentElement);
            }

            @Override
            public void showHint(JList<String> owner, String element, MouseEvent e) {
                // The hint essence is rebuilt under the script's current name, so the header and
                // reference link use the displayed name rather than the stored essence name. A
                // formatted hint is shown when one exists; otherwise the balloon shows the
                // reference link.
                final ScriptCode scriptCode = allScriptsReadonlyStorage.findByName(element);
                final ScriptEssence oldEssence = scriptCode.getEssence();
                final ScriptEssence essence =
                        new ScriptEssence(scriptCode.getCurrentName(), oldEssence.getBody(), oldEssence.takeScriptType());
                final Point showAt = new Point(owner.getLocationOnScreen().x + owner.getWidth(), e.getYOnScreen());
                String link = WebReferenceHintUtilities.composeScriptReferencePath(
                        essence,
                        scriptEditorConfigurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl()
                );

                BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();
                StudyHint hint = HintsHelper.getHint(essence);
                if (hint != null) {
                    builder.withContent(new JLabel(HintsHelper.wrapHtml(hint.toFormattedString())));
                } else {
                    builder.withLink(link);
                }
                builder.withOwner(owner)
                        .withHeader(essence.getName())
                        .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
                        .withPointToShow(showAt)
                        .withoutTail()
                        .statical()
                        .build()
                        .show(4);
            }
        };
    }

    /**
     * Any type other than STUDY, including null, maps to the Strategies title.
     */
    public static String scriptTypeToDisplayableGroup(ScriptType scriptType) {
        return ScriptType.STUDY.equals(scriptType) ? STUDIES_GROUP_DROPDOWN_TITLE : STRATEGIES_GROUP_DROPDOWN_TITLE;
    }

    /**
     * Returns the union of the hidden group, marking studies, predefined candlestick patterns and
     * the user's candlestick patterns. A name found in several sources appears once in the set.
     */
    private static Set<String> getHiddenStudiesNames(UserScriptsStorage userScriptsStorage) {
        Set<String> hiddenStudies = new HashSet<>(StudiesGroups.HIDDEN_GROUP.getStudies());
        hiddenStudies.addAll(StudiesGroups.MARKING_STUDY_NAMES);
        hiddenStudies.addAll(StudiesGroups.getSortedCandlestickPatterns());
        hiddenStudies.addAll(userScriptsStorage.getUserCandlestickPatternsNames());
        return hiddenStudies;
    }

    /**
     * The TreeMap orders categories by SearchCategory preference, giving All Scripts, Predefined,
     * User Defined. Because keys are compared by preference alone, any two names without a
     * SearchCategory would count as the same key. Hidden names are removed from the user names and
     * the predefined study names, but predefined strategy names are added as they are. All Scripts
     * is the union of the other two categories.
     */
    private static Map<String, Set<String>> getScriptsCategoriesMap(
            UserScriptsStorage userScriptsStorage, Set<String> hiddenStudies) {
        Map<String, Set<String>> allStudies = new TreeMap<>(Comparator.comparingInt(ThinkScriptIDEComponent::getCategoryPreference));
        Set<String> userDefinedScripts = new HashSet<>(userScriptsStorage.getUserScriptsNames());
        userDefinedScripts.removeAll(hiddenStudies);
        allStudies.put(SearchCategory.USER_DEFINED_SCRIPTS.category, userDefinedScripts);
        Set<String> predefinedScripts = new HashSet<>();
        Set<String> allPredefinedStudies = new HashSet<>(PredefinedScriptsStorage.INSTANCE.getPredefinedStudiesNames());
        allPredefinedStudies.removeAll(hiddenStudies);
        predefinedScripts.addAll(allPredefinedStudies);

        predefinedScripts.addAll(PredefinedScriptsStorage.INSTANCE.getPredefinedStrategiesNames());
        allStudies.put(SearchCategory.PRE_DEFINED_SCRIPTS.category, predefinedScripts);
        Set<String> allScripts = new HashSet<>();
        allScripts.addAll(userDefinedScripts);
        allScripts.addAll(predefinedScripts);

        allStudies.put(SearchCategory.ALL_SCRIPTS.category, allScripts);
        return allStudies;
    }

    /**
     * Unknown category names sort first, with a preference of -1.
     */
    private static int getCategoryPreference(String category) {
        SearchCategory searchCategory = SearchCategory.getByCategoryName(category);
        if (searchCategory != null) {
            return searchCategory.preference;
        }
        return -1;
    }

    /**
     * Keyed by group title. Hidden names are removed from the user and predefined study names.
     * Strategy names from both sources are kept as they are.
     */
    private static Map<String, Set<String>> getScriptsGroupsMap(
            UserScriptsStorage userScriptsStorage, Set<String> hiddenStudies
    ) {
        Set<String> allUserStudies = new HashSet<>(userScriptsStorage.getUserStudiesNames());
        allUserStudies.removeAll(hiddenStudies);
        Set<String> allPredefinedStudies = new HashSet<>(PredefinedScriptsStorage.INSTANCE.getPredefinedStudiesNames());
        allPredefinedStudies.removeAll(hiddenStudies);

        Set<String> studiesNames = new HashSet<>();
        studiesNames.addAll(allUserStudies);
        studiesNames.addAll(allPredefinedStudies);

        Set<String> strategiesNames = new HashSet<>();
        strategiesNames.addAll(userScriptsStorage.getUserStrategiesNames());
        strategiesNames.addAll(PredefinedScriptsStorage.INSTANCE.getPredefinedStrategiesNames());

        Map<String, Set<String>> groupNames = new HashMap<>();
        groupNames.put(scriptTypeToDisplayableGroup(ScriptType.STUDY), studiesNames);
        groupNames.put(scriptTypeToDisplayableGroup(ScriptType.STRATEGY), strategiesNames);

        return groupNames;
    }

    /**
     * The LinkedHashMap keeps Studies ahead of Strategies. Each prototype value gives its JList a
     * fixed cell size computed from that string instead of measuring every element.
     */
    private static Map<String, JList<String>> getEmptyJListsByGroupName() {
        Map<String, JList<String>> jListMapByGroupNames = new LinkedHashMap<>();
        JList<String> studiesJList = new JList<>(new DefaultListModel());
        studiesJList.setPrototypeCellValue("Study");
        JList<String> strategiesJList = new JList<>(new DefaultListModel());
        strategiesJList.setPrototypeCellValue("Strategy");

        jListMapByGroupNames.put(scriptTypeToDisplayableGroup(ScriptType.STUDY), studiesJList);
        jListMapByGroupNames.put(scriptTypeToDisplayableGroup(ScriptType.STRATEGY), strategiesJList);
        return jListMapByGroupNames;
    }

    /**
     * The preference value sets the order of the category TreeMap, with ALL_SCRIPTS first.
     */
    private enum SearchCategory {
        ALL_SCRIPTS(ALL_SCRIPTS_SEARCH_CATEGORY, 0),
        PRE_DEFINED_SCRIPTS(PREDEFINED_SEARCH_CATEGORY, 1),
        USER_DEFINED_SCRIPTS(USER_DEFINED_SEARCH_CATEGORY, 2);

        private final String category;
        private final int preference;

        SearchCategory(String category, int preference) {
            this.category = category;
            this.preference = preference;
        }

        /**
         * Scans linearly for an exact label match. It returns null for an unknown name, which
         * getCategoryPreference turns into -1.
         */
        private static SearchCategory getByCategoryName(String category) {
            for (SearchCategory searchCategory : values()) {
                if (searchCategory.category.equals(category)) {
                    return searchCategory;
                }
            }
            return null;
        }
    }
}
