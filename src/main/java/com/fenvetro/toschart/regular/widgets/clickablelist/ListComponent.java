/*
 * A panel that shows a DefaultListModel as a vertical stack of row components built by a
 * ListCellFactory. It listens to the model and, on each data event, adds, removes or rebuilds the
 * rows at the event's indexes, so listPanel's children stay aligned by index with the model. A
 * CardLayout switches between an "<empty>" label and the row stack after every change.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NonNls;

public class ListComponent<T> extends JPanel implements ListDataListener {

    @NonNls
    private static final String EMPTY = "empty";
    @NonNls
    private static final String LIST = "list";

    private static final String EMPTY_LABEL =
            LocalizerHook.getString_u("toschart.regular.widgets.clickablelist.ListComponent.EmptyLabel", "<empty>");

    private final DefaultListModel<T> model;
    protected final JPanel listPanel = new JPanel(null);

    private final ListCellFactory<T> factory;
    private final CardLayout layout = new CardLayout();

    protected final ClickableListLaf laf;

    public ListComponent(ClickableListLaf laf, ListCellFactory<T> factory, DefaultListModel<T> model) {
        super(null);
        this.laf = laf;
        this.model = model;
        setLayout(layout);
        this.factory = factory;
        model.addListDataListener(this);
        JLabel empty = new JLabel(EMPTY_LABEL);
        empty.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        empty.setForeground(laf.getBlockEmptyItemColor());
        add(empty, EMPTY);
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        add(listPanel, LIST);
        setBackground(laf.getListBackground());
        // The listener only sees later changes, so rows for elements already present are built by
        // replaying one event over all of them: a model of 3 replays indexes 0 to 2.
        if (!model.isEmpty()) intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, model.size() - 1));
    }

    public ListComponent(ClickableListLaf laf, ListCellFactory<T> factory) {
        this(laf, factory, new DefaultListModel<T>());
    }

    public DefaultListModel<T> getModel() {
        return model;
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        int startIndex = e.getIndex0();
        // Inserting from the last index down at startIndex keeps model order; for indexes 2 to 4,
        // element 4 goes in at 2, then 3 pushes it down, then 2 pushes both.
        for (int i = e.getIndex1(); i >= startIndex; i--) {
            listPanel.add(factory.createCellComponent(this, model.getElementAt(i)), startIndex);
        }
        afterModelChanged();
    }

    private void afterModelChanged() {
        // The card is chosen after each change, so removing the last element switches to the empty
        // label.
        layout.show(this, model.isEmpty() ? EMPTY : LIST);
        revalidate();
        repaint();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        int startIndex = e.getIndex0();
        for (int i = e.getIndex1(); i >= startIndex; i--) {
            // Each removal at startIndex shifts the next row into that slot, so this removes
            // index1 - index0 + 1 rows starting there.
            listPanel.remove(startIndex);
        }
        afterModelChanged();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        // Changed elements get fresh row components in place, replacing any highlight state the
        // old rows held.
        for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
            listPanel.remove(i);
            listPanel.add(factory.createCellComponent(this, model.elementAt(i)), i);
        }
        afterModelChanged();
    }

    /**
     * Returns the row components in model order.
     */
    public Component[] getListItems() {
        return listPanel.getComponents();
    }
}
