// Stand-in for the trading platform's grouped list with category and text filter.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * Values shown in one list per group, each under a header that folds it. An editable combo on top
 * chooses a category (only its values show) or, when the text typed names no category, filters
 * all values by that text.
 */
public class JListWithCategoriesAndGroups<E> {

    protected final JComboBox<String> categoryCombo = new JComboBox<>();
    /** The list of each group, in display order. */
    protected final Map<String, JList<E>> itemsSets;

    private final Map<String, JToggleButton> groupHeaders = new HashMap<>();
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JScrollPane scrollPane;
    private final Map<String, Set<E>> categoryByName = new LinkedHashMap<>();
    private final Map<String, Set<E>> groupByName = new LinkedHashMap<>();
    private String noSearchCategoryName = "";
    private String currentCategory = "";

    public JListWithCategoriesAndGroups(String title, Map<String, JList<E>> listsByGroup) {
        itemsSets = new LinkedHashMap<>(listsByGroup);
        JPanel groups = new JPanel();
        groups.setLayout(new BoxLayout(groups, BoxLayout.Y_AXIS));
        for (Map.Entry<String, JList<E>> entry : itemsSets.entrySet()) {
            JToggleButton header = new JToggleButton(entry.getKey(), new ArrowIcon(ArrowIcon.Direction.RIGHT), true);
            header.setSelectedIcon(new ArrowIcon(ArrowIcon.Direction.DOWN));
            header.setContentAreaFilled(false);
            header.setBorderPainted(false);
            header.setFocusPainted(false);
            header.setAlignmentX(0f);
            JList<E> list = entry.getValue();
            list.setAlignmentX(0f);
            header.addActionListener(e -> list.setVisible(header.isSelected()));
            groupHeaders.put(entry.getKey(), header);
            groups.add(header);
            groups.add(list);
        }
        groups.add(Box.createVerticalGlue());
        scrollPane = new JScrollPane(groups);
        categoryCombo.setEditable(true);
        categoryCombo.addActionListener(createCategoryComboActionListener());
        categoryCombo.getEditor().getEditorComponent().addFocusListener(createComboEditorActionListener());
        categoryCombo.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                applyFilter(String.valueOf(categoryCombo.getEditor().getItem()));
            }
        });
        panel.add(categoryCombo, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * @param noSearchCategoryName name of the combo entry that shows every value
     * @param categoryByName       values by category, in combo order
     * @param groupByName          values by group (the keys of the lists)
     */
    public void setValues(String noSearchCategoryName, Map<String, Set<E>> categoryByName, Map<String, Set<E>> groupByName) {
        this.noSearchCategoryName = noSearchCategoryName;
        this.categoryByName.clear();
        categoryByName.forEach((name, values) -> this.categoryByName.put(name, new LinkedHashSet<>(values)));
        this.groupByName.clear();
        groupByName.forEach((name, values) -> this.groupByName.put(name, new LinkedHashSet<>(values)));
        currentCategory = noSearchCategoryName;
        categoryCombo.removeAllItems();
        categoryCombo.addItem(noSearchCategoryName);
        this.categoryByName.keySet().forEach(categoryCombo::addItem);
        categoryCombo.setSelectedItem(noSearchCategoryName);
        filterItems("");
    }

    /** Adds a value to a group and to categories, then shows the lists again. */
    public void add(E item, String group, String[] categories) {
        groupByName.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(item);
        for (String category : categories)
            categoryByName.computeIfAbsent(category, c -> new LinkedHashSet<>()).add(item);
        updateValues();
    }

    /** Removes a value from every group and category. */
    public void remove(E item) {
        groupByName.values().forEach(values -> values.remove(item));
        categoryByName.values().forEach(values -> values.remove(item));
        updateValues();
    }

    /** Shows the lists again for the combo's current category or text. */
    public void updateValues() {
        filterItems();
    }

    /** Applies what the combo holds: a category name, or a text to search for. */
    protected void filterItems() {
        Object selected = categoryCombo.getSelectedItem();
        applyFilter(selected == null ? "" : selected.toString());
    }

    private void applyFilter(String text) {
        if (text.equals(noSearchCategoryName) || categoryByName.containsKey(text)) {
            currentCategory = text;
            filterItems("");
        } else {
            currentCategory = noSearchCategoryName;
            filterItems(text);
        }
    }

    /** Fills each group's list with the values of the current category that contain the text. */
    protected void filterItems(String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        Set<E> category = categoryByName.get(currentCategory);
        for (Map.Entry<String, JList<E>> entry : itemsSets.entrySet()) {
            List<E> shown = new ArrayList<>();
            for (E item : groupByName.getOrDefault(entry.getKey(), Set.of())) {
                if ((category == null || category.contains(item))
                        && item.toString().toLowerCase(Locale.ROOT).contains(needle))
                    shown.add(item);
            }
            shown.sort(Comparator.comparing(Object::toString, String.CASE_INSENSITIVE_ORDER));
            DefaultListModel<E> model = new DefaultListModel<>();
            shown.forEach(model::addElement);
            entry.getValue().setModel(model);
        }
        panel.revalidate();
    }

    public void collapseAllGroups() {
        setGroupsExpanded(false);
    }

    public void expandAllGroups() {
        setGroupsExpanded(true);
    }

    private void setGroupsExpanded(boolean expanded) {
        groupHeaders.forEach((group, header) -> {
            header.setSelected(expanded);
            itemsSets.get(group).setVisible(expanded);
        });
    }

    protected ActionListener createCategoryComboActionListener() {
        return e -> filterItems();
    }

    protected FocusListener createComboEditorActionListener() {
        return new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                categoryCombo.getEditor().selectAll();
            }
        };
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JPanel getJPanel() {
        return panel;
    }
}
