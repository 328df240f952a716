/*
 * Shows script names in a searchable list where each category has its own JList and the scroll
 * pane, category combo and filtering come from the parent class. The constructor styles every list
 * the same way and makes a mouse press in one list clear the selection in all the others. The two
 * selection getters scan the lists in map order and return the first list that has a selection.
 * Filtering collapses all groups when the search text is empty and expands them otherwise, and
 * both resetState and setValues put the combo back on the default category.
 */
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.gui.util.ToolTipListener;
import com.fenvetro.tos.gui.widgets.JListWithCategoriesAndGroups;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;
import com.fenvetro.toschart.widgets.JListWithCategoriesMouseAdapter;
import com.fenvetro.toschart.widgets.ListCellWithHintIconRenderer;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JList;

public class ThinkScriptIDEScriptsList extends JListWithCategoriesAndGroups<String> {
    /**
     * One scroll unit, so each wheel notch or arrow click moves the view by 15.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;
    private final String defaultSelectedCategory;

    public ThinkScriptIDEScriptsList(String defaultSelectedCategory, Map<String, JList<String>> map, final ListCellWithHintIconRenderer renderer, ExtendedJListWithCategoriesBehaviour<String> loopbacks, ThinkScriptLaf lookAndFeel) {
        super("", map);
        this.defaultSelectedCategory = defaultSelectedCategory;
        // Snapshot of every list, used below to work out each list's peers.
        final List<JList<String>> allLists = new ArrayList<>(map.values());

        for (final JList<String> list: map.values()) {
            // Holds each list except the current one; with lists A, B and C, the listener on A
            // clears B and C.
            final List<JList<String>> anotherLists = allLists.stream().
                    filter(e -> !e.equals(list)).collect(Collectors.toList());

            list.setCellRenderer(renderer);
            list.setBackground(lookAndFeel.getEditorBackgroundColor());
            list.setBorder(BorderFactory.createEmptyBorder());
            list.addComponentListener(new ToolTipListener());
            list.addMouseListener(new JListWithCategoriesMouseAdapter<String>(list, renderer, loopbacks) {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Clearing first means the other lists are already empty when the inherited
                    // press handling runs.
                    anotherLists.forEach(JList::clearSelection);
                    super.mousePressed(e);
                }
            });
        }

        getScrollPane().getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
    }

    public void resetState() {
        // Restores only the category choice; search text and group state are left as they are.
        categoryCombo.setSelectedItem(defaultSelectedCategory);
    }

    @Override
    public void setValues(final String noSearchCategoryName, final Map<String, Set<String>> categoryByName, final Map<String, Set<String>> groupByName) {
        super.setValues(noSearchCategoryName, categoryByName, groupByName);
        // Replacing the values would otherwise leave whatever category the parent picked, so the
        // default is selected again.
        categoryCombo.setSelectedItem(defaultSelectedCategory);
    }

    @Override
    protected void filterItems(final String text) {
        super.filterItems(text);

        // Text must be non-null; an empty search collapses groups and any other text expands them
        // so matches inside groups are visible.
        if (text.isEmpty()) {
            collapseAllGroups();
        } else {
            expandAllGroups();
        }
    }

    protected ActionListener createCategoryComboActionListener() {
        return e -> {
            // Ignores action events from any other source, so only category changes rerun the
            // filter.
            if (e.getSource() == categoryCombo) {
                filterItems();
            }
        };
    }

    protected FocusListener createComboEditorActionListener() {
        return new FocusListener() {

            public void focusLost(FocusEvent e) {
            }

            public void focusGained(FocusEvent e) {
                // Selects the whole editor text on focus so typing replaces the current category
                // text.
                categoryCombo.getEditor().selectAll();
            }
        };
    }

    /**
     * Returns the selected value of the first list, in map order, that has one, or null when
     * nothing is selected.
     */
    public String getSelectedItem() {
        final Collection<JList<String>> lists = itemsSets.values();

        for (final JList<String> list: lists) {
            if (list.getSelectedValue() != null) {
                return list.getSelectedValue();
            }
        }

        return null;
    }

    /**
     * Returns the first non-empty selection and never null; with no selection anywhere it gives a
     * new empty list.
     */
    public List<String> getSelectedValuesList() {
        final Collection<JList<String>> lists = itemsSets.values();

        for (final JList<String> list: lists) {
            final List<String> selectedValues = list.getSelectedValuesList();

            if (!selectedValues.isEmpty()) {
                return selectedValues;
            }
        }

        return new ArrayList<>();
    }


    /**
     * Reapplies only the renderer and background; the border and listeners set in the constructor
     * stay.
     */
    public void updateLaf(final ThinkScriptLaf lookAndFeel, final ListCellWithHintIconRenderer renderer) {
         itemsSets.values().forEach(list -> {
             list.setCellRenderer(renderer);
             list.setBackground(lookAndFeel.getEditorBackgroundColor());
         });
    }
}
