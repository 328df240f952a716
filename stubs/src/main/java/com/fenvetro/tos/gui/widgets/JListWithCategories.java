// Stand-in for the trading platform's list with a category filter.
package com.fenvetro.tos.gui.widgets;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list under an editable combo box of categories: choosing a category shows its values, the
 * first entry shows all values, and typed text that names no category shows all values
 * containing it. Values are listed by name. The panel holds the combo (child 0) and the list's scroll pane (child 1).
 */
public class JListWithCategories<E> {

    private final JList<E> list;
    private final JComboBox<String> categoryCombo = new JComboBox<>();
    private final JPanel panel = new JPanel(new BorderLayout());
    private final Map<String, Set<E>> categories = new LinkedHashMap<>();
    private String allName = "";

    public JListWithCategories(String title) {
        this(title, new JList<>());
    }

    public JListWithCategories(String title, JList<E> list) {
        this.list = list;
        panel.add(categoryCombo, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        if (title != null && !title.isEmpty())
            panel.setBorder(BorderFactory.createTitledBorder(title));
        categoryCombo.setEditable(true);
        categoryCombo.addActionListener(e -> updateValues());
        categoryCombo.getEditor().getEditorComponent().addFocusListener(createComboEditorActionListener());
        categoryCombo.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                show(String.valueOf(categoryCombo.getEditor().getItem()));
            }
        });
    }

    /**
     * @param allName    name of the first combo entry, which shows every value
     * @param categories values by category name, in combo order
     */
    public void setValues(String allName, Map<String, ? extends Collection<E>> categories) {
        this.allName = allName;
        this.categories.clear();
        Set<E> all = new LinkedHashSet<>();
        categories.values().forEach(all::addAll);
        this.categories.put(allName, all);
        categories.forEach((name, values) -> this.categories.put(name, new LinkedHashSet<>(values)));
        categoryCombo.removeAllItems();
        this.categories.keySet().forEach(categoryCombo::addItem);
        categoryCombo.setSelectedItem(allName);
    }

    /** Adds the value to the categories (and to all values), then shows the list again. */
    public void add(E item, String[] categoryNames) {
        categories.computeIfAbsent(allName, name -> new LinkedHashSet<>()).add(item);
        for (String name : categoryNames) {
            if (!categories.containsKey(name))
                categoryCombo.addItem(name);
            categories.computeIfAbsent(name, n -> new LinkedHashSet<>()).add(item);
        }
        updateValues();
    }

    /** Removes the value from every category. */
    public void remove(E item) {
        categories.values().forEach(values -> values.remove(item));
        updateValues();
    }

    /** Shows the list again for the category or text in the combo. */
    public void updateValues() {
        Object selected = categoryCombo.getSelectedItem();
        show(selected == null ? allName : selected.toString());
    }

    private void show(String categoryOrText) {
        Set<E> values = categories.get(categoryOrText);
        String needle = "";
        if (values == null) {
            values = categories.getOrDefault(allName, Set.of());
            needle = categoryOrText.toLowerCase(Locale.ROOT);
        }
        List<E> shown = new ArrayList<>();
        for (E value : values) {
            if (value.toString().toLowerCase(Locale.ROOT).contains(needle))
                shown.add(value);
        }
        shown.sort(Comparator.comparing(Object::toString, String.CASE_INSENSITIVE_ORDER));
        DefaultListModel<E> model = new DefaultListModel<>();
        shown.forEach(model::addElement);
        E selection = list.getSelectedValue();
        list.setModel(model);
        if (selection != null)
            list.setSelectedValue(selection, false);
    }

    /** Selects the value, switching to the all-values entry when the list shown lacks it. */
    public void setSelectedValue(E value) {
        if (!((DefaultListModel<E>) list.getModel()).contains(value))
            categoryCombo.setSelectedItem(allName);
        list.setSelectedValue(value, true);
    }

    /** Listens to the combo's text field; by default selects the text when it gains focus. */
    protected FocusListener createComboEditorActionListener() {
        return new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                categoryCombo.getEditor().selectAll();
            }
        };
    }

    public JList<E> getJList() {
        return list;
    }

    public JPanel getJPanel() {
        return panel;
    }

    public JComboBox<String> getCategoryCombo() {
        return categoryCombo;
    }
}
