/*
 * Builds the chart context menu's Studies submenu as a list of Swing menu items whose actions call
 * the chart's Commands. addItem wraps the list from createStudiesMenu in one menu.
 * createStudiesMenu assembles the quick-study and add-study trees through getCreateStudiesMenu,
 * which fills each one with createStudyGroupsMenu plus a Compare with submenu, and then adds
 * reset-defaults items and study-set save, load and delete items. Quick-study actions pass through
 * deleteAll first, which clears the chart's studies but turns the open-interest and
 * theoretical-price displays back on. Fewer items are offered in alerts or thinkBack mode, and
 * items that would act on no studies are disabled.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.elstudies.PublicMorozovClassLoader;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.MenuColumnLayout;
import com.fenvetro.toschart.widgets.TextEditorDialog;
import com.fenvetro.toschart.widgets.validation.Validators;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The class for creating the "Studies" sub-menu in the chart contextual menu.
 */
class StudiesSubmenuCreator {

    /**
     * Each caption is looked up once, when the class loads, and the English text is passed to
     * LocalizerHook as the fallback.
     */
    private static final String STUDIES_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.StudiesMenu", "Studies");
    private static final String ADD_STUDY_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.AddStudyMenu", "Add study");
    private static final String EDIT_STUDIES_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.EditStudiesMenu", "Edit studies...");
    private static final String REMOVE_ALL_STUDIES_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.RemoveAllStudiesMenu",
                    "Remove all studies");
    private static final String SAVE_STUDY_SET_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.SaveStudySetMenu",
                    "Save study set...");
    private static final String QUICK_STUDY_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.QuickStudy", "Quick Study");
    private static final String LOAD_STUDY_SET_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.LoadStudySetMenu",
                    "Load study set");
    private static final String DELETE_STUDY_SET_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.DeleteStudySetMenu",
                    "Delete study set");
    private static final String COMPARE_WITH_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.CompareWithMenu",
                    "Compare with");
    private static final String ALL_STUDIES_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.AllStudiesMenu",
                    "All Studies");
    private static final String CUSTOM_SYMBOL_MENU =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.CustomSymbolMenu",
                    "Custom symbol...");

    /* Compare with Symbol dialog */
    private static final String COMPARE_WITH_SYMBOL_DIALOG_TITLE =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.CompareWithSymbolDialogTitle",
                    "Compare with Symbol");
    private static final String COMPARE_WITH_SYMBOL_DIALOG_MESSAGE =
            LocalizerHook.getString_u("toschart.control.menu.StudiesSubmenuCreator.CompareWithSymbolDialogMessage",
                    "Enter Symbol");

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private StudiesSubmenuCreator() {
    }

    /**
     * Builds the whole studies submenu each time it is called and appends it to menu. The icon
     * comes from the studies look-and-feel of the chart's context.
     */
    public static void addItem(List<JMenuItem> menu, Chart chart) {
        JMenu menuStudies = MenuUtils.createMenu(STUDIES_MENU, createStudiesMenu(chart));
        StudiesLookAndFeel laf = chart.getContext().getLookAndFeel().getStudiesLookAndFeel();
        menuStudies.setIcon(laf.getStudiesIcon());
        // Disable the menu when the chart mode does not show studies
        if (!chart.getContext().getChartMode().getConfiguration().showStudies()) {
            menuStudies.setEnabled(false);
        }
        menu.add(menuStudies);
    }

    /**
     * Creates and returns the whole contextual "Studies" menu with sub submenus and menu items.
     */
    public static List<JMenuItem> createStudiesMenu(final Chart chart) {
        // Commands is captured as final because the anonymous listeners below use it when an item
        // is clicked, not when the menu is built.
        final Commands commands = chart.getContext().getCommands();

        // Items are added in display order, and a null entry marks a break between groups of
        // items.
        List<JMenuItem> list = new ArrayList<>();

        // "Add study" group
        JMenu applyStudy = new JMenu(ADD_STUDY_MENU);

        JMenuItem editStudies = new JMenuItem(EDIT_STUDIES_MENU);
        final JMenuItem deleteAllStudies = new JMenuItem(REMOVE_ALL_STUDIES_MENU);

        JMenuItem saveStudiesSet = new JMenuItem(SAVE_STUDY_SET_MENU);

        // Quick Study and Add study are filled from the same group tree; they differ only in the
        // quick flag passed to getCreateStudiesMenu below.
        JMenu quickSearch = new JMenu(QUICK_STUDY_MENU);

        // The chart panel's graphics configuration identifies the screen the menus will open on,
        // so MenuColumnLayout can wrap long popups for that screen.
        GraphicsConfiguration gc = chart.getChartPanel().getGraphicsConfiguration();
        // Scale menus to fit full screen
        MenuColumnLayout.wrapLongMenu(applyStudy.getPopupMenu(), gc);
        MenuColumnLayout.wrapLongMenu(quickSearch.getPopupMenu(), gc);

        ChartContext context = chart.getContext();
        JMenu resetDefaults = configureResetDefaultsToolForStudies(context);
        // The reset menu is disabled when configureResetDefaultsToolForStudies returns it with no
        // items, which happens only when the context has no study defaults.
        resetDefaults.setEnabled(resetDefaults.getItemCount() > 0);

        // Remove and save are disabled only when studies, strategies and Swami indicators are all
        // empty; a single entry in any of them keeps both enabled.
        if (commands.getChartStudies().isEmpty() && commands.getChartStrategies().isEmpty()
                && commands.getSwamiIndicators().isEmpty()) {
            deleteAllStudies.setEnabled(false);
            saveStudiesSet.setEnabled(false);
        }

        // Listeners for handling menu actions
        editStudies.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commands.editStudies();
            }
        });

        deleteAllStudies.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commands.deleteAllStudies(false, false);
            }
        });

        saveStudiesSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commands.saveStudiesSet();
            }
        });

        // This call finishes before either menu is filled from StudiesMenu.STUDY_GROUPS_TREE.
        PublicMorozovClassLoader.initUserDefinedStudies(chart);
        // With quick set to true, each pick here first clears the chart's studies through
        // deleteAll; the Add study menu on the next line passes false and only adds.
        getCreateStudiesMenu(quickSearch, StudiesMenu.STUDY_GROUPS_TREE, chart, true);
        getCreateStudiesMenu(applyStudy, StudiesMenu.STUDY_GROUPS_TREE, chart, false);

        // Copying the saved set names into a TreeSet sorts them and drops duplicates before
        // GuiUtils.splitList divides them into groups.
        final Set<String> set = new TreeSet<String>();
        set.addAll(chart.getSetsManager().getStudiesSetList());
        // divide sets into groups
        Map<String, List<String>> nameMap = GuiUtils.splitList(set);

        // build sub menus (load study sets, delete study sets)
        ActionListener loadListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The set to load is named by the clicked item's own text, so each item's label
                // must be the exact set name.
                commands.loadStudiesSet(((AbstractButton) e.getSource()).getText());
            }
        };

        ActionListener deleteListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String setName = ((AbstractButton) e.getSource()).getText();
                // The set is deleted only when the user confirms the dialog; declining leaves it
                // in place.
                if (DialogUtils.showConfirmDialogForDeleteStudySet(chart.getChartPanel(), setName)) {
                    commands.deleteStudiesSet(setName);
                }
            }
        };

        // The load and delete submenus are built from the same nameMap, so both list the same
        // sets, but each gets its own listener provider.
        final JMenu loadStudiesSet = MenuUtils.createSetsSubmenu(LOAD_STUDY_SET_MENU, nameMap,
                new ActionListenerProvider(loadListener));
        final JMenu deleteStudiesSet = MenuUtils.createSetsSubmenu(DELETE_STUDY_SET_MENU, nameMap,
                new ActionListenerProvider(deleteListener));

        // The item for the current study set is always the first entry.
        list.add(createStudySetItem(context));
        // In alerts or thinkBack mode the list holds only the set item, Add study, a break and
        // Edit studies.
        if (!context.isAlertsOrThinkBackMode()) {
            list.add(quickSearch);
        }
        list.add(applyStudy);
        list.add(null);
        list.add(editStudies);
        if (!context.isAlertsOrThinkBackMode()) {
            list.add(deleteAllStudies);
            list.add(resetDefaults);
            list.add(null);
            list.add(saveStudiesSet);
            list.add(loadStudiesSet);
            list.add(deleteStudiesSet);
        }
        return list;
    }

    /**
     * Builds the Reset to factory default submenu. It is empty when the context has no study
     * defaults; otherwise it holds an All Studies item followed by one item for each stored
     * default whose script id resolves in the read-only script storage. Ids that do not resolve
     * are skipped, so with two stored ids of which one is unknown, the menu has two items: All
     * Studies and the known script.
     */
    private static JMenu configureResetDefaultsToolForStudies(ChartContext context) {
        final JMenu menu = new JMenu(StringConstants.RESET_TO_FACTORY_DEFAULT);

        if (context.isDefaultForStudiesEmpty()) {
            return menu;
        }
        JMenuItem item = new JMenuItem(ALL_STUDIES_MENU);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                context.clearAllStudiesDefaults();
            }
        });
        menu.add(item);

        Set<String> scriptsIds = context.getDefaultsForStudies().keySet();
        ScriptsStorage userScripts = context.getConfigurationProvider().getAllScriptsReadonlyStorage();
        for (final String scriptId : scriptsIds) {
            ScriptCode scriptCode = userScripts.findById(scriptId);
            if (scriptCode == null) {
                continue;
            }
            // The item shows the script's current name, while its listener keeps the id, so the
            // default is cleared by id rather than by name.
            item = new JMenuItem(scriptCode.getCurrentName());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    context.clearDefaultForStudy(scriptId, false);
                }
            });
            menu.add(item);
        }
        return menu;
    }

    /**
     * Fills the given menu with submenus for study groups, followed by a "Compare with" submenu.
     *
     * @param studiesMenu The menu to fill.
     * @param groups The map of study groups.
     * @param chart The chart instance.
     * @param quick Whether existing studies are removed before a new one is added.
     */
    public static void getCreateStudiesMenu(final JMenu studiesMenu, Map<String, Object> groups, final Chart chart,
        final boolean quick)
    {
        final Commands commands = chart.getContext().getCommands();

        // The creator gives createStudyGroupsMenu a fresh listener for each study item. Each
        // listener reads the study name from the action command, which for a JMenuItem with no
        // command set is its text, so clicking an item labeled X adds the indicator named X.
        ActionListenerCreator creator = new ActionListenerCreator() {
            @Override
            public ActionListener createActionListener() {
                return new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // deleteAll does nothing unless quick is true, so the order matters only
                        // for Quick Study, where existing studies are cleared first and the new
                        // one is then added.
                        deleteAll(quick, commands);
                        commands.addIndicator(e.getActionCommand());
                    }
                };
            }
        };
        createStudyGroupsMenu(studiesMenu, groups, creator);
        // The separator sits between the study groups and the Compare with submenu added at the
        // end.
        studiesMenu.addSeparator();

        JMenu comparision = new JMenu(COMPARE_WITH_MENU);
        JMenuItem item;

        /* Add "Custom symbol" field. */
        item = new JMenuItem(CUSTOM_SYMBOL_MENU);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog starts empty and checks input with the symbol-name validator. A null
                // or empty result leaves the chart unchanged; only a real symbol clears studies
                // (in quick mode) and adds the comparison.
                String symbol = TextEditorDialog.showUpperCaseEditorDialog(chart.getChartPanel(),
                    COMPARE_WITH_SYMBOL_DIALOG_TITLE,
                    COMPARE_WITH_SYMBOL_DIALOG_MESSAGE, "",
                    Validators.getSymbolNameValidator(), chart.getContext().getLookAndFeel());
                if (symbol != null && !symbol.isEmpty()) {
                    deleteAll(quick, commands);
                    addComparisonToChart(symbol, chart);
                }
            }
        });
        comparision.add(item);
        comparision.addSeparator();

        /* Add security from list. */
        for (String indexName : ComparisonStudyHelper.INDICES_MAP.keySet()) {
            item = new JMenuItem(indexName);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String symbol =
                        ComparisonStudyHelper.INDICES_MAP.get(((JMenuItem) e.getSource()).getText());
                    deleteAll(quick, commands);
                    addComparisonToChart(symbol, chart);
                }
            });
            comparision.add(item);
        }
        studiesMenu.add(comparision);
    }

    /**
     * Reads the current study set name through the chart that belongs to the context's commands,
     * and lets MenuUtils turn it into an item.
     */
    private static JMenuItem createStudySetItem(ChartContext context) {
        String currentStudySetName = context.getCommands().getChart().getSetsManager().getCurrentStudySetName();
        return MenuUtils.createConfigurationItem(currentStudySetName);
    }

    /**
     * Creates nested menus stucture from map of groups of indicators
     * and adds items to the given main menu:
     * <pre>
     * Studies
     *     Group
     *         Study
     *         Study
     *     Group
     *         Subgroup
     *             Study
     *         ...
     * </pre>
     *
     * @param studiesMenu The main menu.
     * @param groups The map of groups.
     */
    @SuppressWarnings("unchecked")
    public static void createStudyGroupsMenu(JMenu studiesMenu, Map<String, Object> groups,
            ActionListenerCreator creator) {
        // An explicit iterator is used so that hasNext can be checked while the current entry is
        // being handled.
        Iterator<?> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry<String, Object>) it.next();
            // The caption drops everything up to and including the first underscore, so
            // 01_Momentum shows as Momentum. A name with no underscore gives indexOf -1 and is
            // shown whole.
            String group = pair.getKey();

            // Create sub menu for the group
            JMenu studyGroup = new JMenu(group.substring(group.indexOf('_') + 1));

            // Add into main menu
            studiesMenu.add(studyGroup);

            // Separate the "all studies" group from the groups that follow it
            if (group.equals(StudiesGroups.ALL_STUDIES_GROUP_NAME) && it.hasNext()) {
                // The hasNext check keeps a separator from being left after the last group.
                studiesMenu.addSeparator();
            }

            // Fill nested nodes if any
            Object item1 = pair.getValue();

            // A nested map recurses with this group's menu as the parent, so the depth of the
            // submenus follows the depth of the map.
            if (item1 instanceof Map) {
                createStudyGroupsMenu(studyGroup, (Map<String, Object>) item1, creator);
            } else {
                Object[] groupStudies;
                // Only ArrayList and Object[] values are accepted as leaves; any other value,
                // including other Collection types, throws IllegalArgumentException.
                if (item1 instanceof ArrayList) {
                    groupStudies = ((Collection<?>) item1).toArray();
                } else if (item1 instanceof Object[]) {
                    groupStudies = (Object[]) item1; // leaves
                } else {
                    throw new IllegalArgumentException("Elements of map can be only Map or Object[]");
                }
                // Sorting puts studies in natural order, and for an Object[] value it reorders the
                // array stored in groups itself. The elements must be mutually comparable, and the
                // cast below requires them to be Strings.
                Arrays.sort(groupStudies);

                // Add leaves to active menu
                for (Object groupStudy : groupStudies) {
                    JMenuItem studyItem = new JMenuItem((String) groupStudy);
                    studyItem.addActionListener(creator.createActionListener());
                    studyGroup.add(studyItem);
                }
            }
        }
    }

    /**
     * Returns at once unless quick is set. Otherwise it records whether OpenInterest or
     * TheoreticalOptionPrice is among the EL studies, removes all studies, and turns those two
     * displays back on, so a quick pick keeps them visible. If neither was present, only the
     * removal happens.
     */
    private static void deleteAll(boolean quick, Commands commands) {
        if (!quick) {
            return;
        }
        boolean showOpenInterest = false, showTheoPrice = false;
        for (Study study : commands.getChartELStudies()) {
            String name = study.takeName();
            if ("OpenInterest".equals(name)) {
                showOpenInterest = true;
            }
            if ("TheoreticalOptionPrice".equals(name)) {
                showTheoPrice = true;
            }
        }
        commands.deleteAllStudies(false, true);
        if (showOpenInterest) {
            commands.setShowOpenInterest(true);
        }
        if (showTheoPrice) {
            commands.setShowTheoPrice(true);
        }
    }

    /**
     * Adds a comparison study that charts the given security
     * alongside the current instrument.
     */
    private static void addComparisonToChart(String securityName, Chart chart) {
        // The studies already on the chart are passed to the helper when it builds the comparison
        // study.
        List<ChartingScript> allAddedStudies = chart.takeStudies();
        // The symbol is trimmed once, and the same trimmed value is used both to create the study
        // and to set its secondary symbol.
        String secondarySymbol = securityName.trim();
        // Create a comparison study for the secondary symbol
        Study comparison = ComparisonStudyHelper.createNewStudy(secondarySymbol, allAddedStudies,
            chart.getContext()).applyUserDefaults();
        // Add the new study to the chart
        chart.getContext().getCommands().addIndicator(comparison);
        // The secondary symbol is set only after the study has been added through the commands.
        ComparisonStudyHelper.setSecondarySymbol(comparison, secondarySymbol);
    }

}
