/*
 * Panel that lists a fixed set of pattern names in one category list and lets the user add them
 * through a callback. Every add path goes through addPatterns to the callback: double-click
 * behaviour, the popup menu, the "Add selected" button and the "Add all" button. The callback's
 * retainAllowed drives enabling: the menu item and both buttons are enabled only when it returns a
 * non-empty list. Hovering the hint icon opens a balloon with the pattern name and a web link
 * built from the URL, route and name. The owner calls displayedPatternsChanged to refresh button
 * states when the allowed set may have changed.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.gui.widgets.JListWithCategories;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategories;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;
import com.fenvetro.toschart.widgets.ListCellWithHintIconRenderer;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

class AvailableGenericPatterns<N extends AnyPatternName> extends JPanel {
    /**
     * Localized once, when the class loads, and shared by all instances.
     */
    private static final String ALL_GROUP_NAME = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableGenericPatterns.AllGroupName",
            "All");
    private static final String ALL_PATTERNS = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableGenericPatterns.AllPatterns",
            "All patterns");
    private static final String ADD_ALL = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableGenericPatterns.AddAllButton",
            "Add all");

    /**
     * The JList given to the category widget; selection is read from it directly.
     */
    private final JList<N> list = new JList<>(new DefaultListModel<>());
    /**
     * Read-only view used to fill the list and to build the "Add all" list.
     */
    private final Set<N> availablePatterns;
    private final AddCallback<N> addCallback;
    private final JButton addAll;
    private final JButton addSelected;

    /**
     * tlcUrl and tlcRoute are used only to build the hint link for each pattern.
     */
    public AvailableGenericPatterns(final String tlcUrl,
            final String tlcRoute,
            final PatternsLafOwner lafOwner,
            final AddCallback<N> addCallback,
            Set<N> availablePatterns) {
        super(new BorderLayout());

        // Both fields must be set before the buttons are created below, because creating a button
        // calls retainAllowed and reads availablePatterns.
        this.addCallback = addCallback;
        this.availablePatterns = Collections.unmodifiableSet(availablePatterns);

        BaseIconsLookAndFeel iconsLaf = lafOwner.getBaseIconsLookAndFeel();
        JListWithCategories<N> patternList = new ExtendedJListWithCategories<>(
                "",
                list,
                new PatternListCellRenderer(iconsLaf),
                lafOwner.getThinkScriptLaf().getBorderColor(),
                new ExtendedJListWithCategoriesBehaviour<N>() {
                    @Override
                    public void addElements(List<N> selectedValuesList) {
                        addPatterns(selectedValuesList);
                    }

                    @Override
                    public void showPopupMenu(JList<N> list, MouseEvent e) {
                        JPopupMenu menu = new JPopupMenu();
                        // The allowed list is computed once, when the menu opens; the action adds
                        // that captured list even if the selection changes later.
                        final List<N> allowedToAdd = addCallback.retainAllowed(getSelectedPatternNames());
                        // Plural label when more than one pattern would be added, e.g. two allowed
                        // out of three selected.
                        final JMenuItem add = new JMenuItem(allowedToAdd.size() > 1 ?
                                SelectPatternsDialog.ADD_MULTIPLE_PATTERNS : SelectPatternsDialog.ADD_PATTERN);
                        add.addActionListener((al) -> addPatterns(allowedToAdd));
                        // Disabled when the callback allows none of the selected patterns,
                        // including when nothing is selected.
                        add.setEnabled(!allowedToAdd.isEmpty());
                        menu.add(add);
                        menu.show(list, e.getX(), e.getY());
                    }

                    @Override
                    public void startElementEditing(N currentElement) {
                        // do nothing
                    }

                    @Override
                    public void showHint(JList<N> list, N element, MouseEvent e) {
                        String patternName = element.getName();

                        BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();
                        String link = PatternWebReferenceUtil.composePath(tlcUrl, tlcRoute, patternName);
                        // The balloon appears at the list's right edge on screen, level with the
                        // mouse.
                        Point showAt = new Point(list.getLocationOnScreen().x + list.getWidth(), e.getYOnScreen());
                        BalloonPopup hintBalloon = builder.withOwner(list)
                                .withHeader(patternName)
                                .withLink(link)
                                .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
                                .withPointToShow(showAt)
                                .statical()
                                .withoutTail()
                                .build();

                        hintBalloon.show(4);
                    }
                }
        );

        // A single group holds every available pattern, so the list has one category.
        Map<String, Set<N>> groupByName = new HashMap<>();
        groupByName.put(ALL_GROUP_NAME, availablePatterns);
        patternList.setValues(ALL_PATTERNS, groupByName);

        add(patternList.getJPanel(), BorderLayout.CENTER);

        addAll = createAddAllButton();
        addSelected = createAddSelectedButton();
        add(AvailablePatternsPanel.createButtonsPanel(addSelected, addAll), BorderLayout.SOUTH);
    }


    /**
     * Re-runs retainAllowed for both buttons, since their enabled state depends only on what the
     * callback now allows.
     */
    void displayedPatternsChanged() {
        updateAddAll(addAll);
        updateAddSelected(addSelected);
    }

    private List<N> getSelectedPatternNames() {
        return list.getSelectedValuesList();
    }

    private void addPatterns(List<N> selectedValues) {
        addCallback.add(selectedValues);
    }

    private JButton createAddAllButton() {
        JButton addAll = new JButton(ADD_ALL);
        // Sends a fresh unmodifiable copy of every available pattern, not only the allowed ones.
        addAll.addActionListener((e) -> addPatterns(Collections.unmodifiableList(new ArrayList<>(availablePatterns))));
        updateAddAll(addAll);
        return addAll;
    }

    private JButton createAddSelectedButton() {
        final JButton addSelected = new JButton(AvailablePatternsPanel.ADD_SELECTED);
        addSelected.addActionListener((e) -> addPatterns(getSelectedPatternNames()));

        // Re-evaluates enabling on each selection change, so the button follows the current
        // selection.
        list.addListSelectionListener((e) -> updateAddSelected(addSelected));
        updateAddSelected(addSelected);
        return addSelected;
    }

    private void updateAddAll(JButton addAll) {
        // Enabled when at least one available pattern passes retainAllowed.
        List<N> allowed = addCallback.retainAllowed(Collections.unmodifiableList(new ArrayList<>(availablePatterns)));
        addAll.setEnabled(!allowed.isEmpty());
    }

    private void updateAddSelected(JButton addSelected) {
        // Enabled only if at least one selected pattern passes retainAllowed; an empty selection
        // disables it.
        addSelected.setEnabled(!addCallback.retainAllowed(getSelectedPatternNames()).isEmpty());
    }

    /**
     * Every row gets the help icon as its hint icon and no right icon.
     */
    protected static class PatternListCellRenderer extends ListCellWithHintIconRenderer {
        private final BaseIconsLookAndFeel laf;

        public PatternListCellRenderer (BaseIconsLookAndFeel laf) {
            super(null, 1);
            this.laf = laf;
        }

        @Override
        protected Icon getHintIcon(Object value) {
            return laf.getHelpIcon();
        }

        protected Icon getRightIcon(Object value) {
            return null;
        }
    }

}
