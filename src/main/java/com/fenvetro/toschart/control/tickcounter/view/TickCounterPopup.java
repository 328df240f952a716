/*
 * Builds a popup of radio items, one per tick counter type except OFF, in enum declaration order
 * since EnumSet iterates that way. A click on any item is forwarded to every registered listener
 * with the item as event source; Swing's action command defaults to the item text, which is the
 * type's localized label.
 */
package com.fenvetro.toschart.control.tickcounter.view;

import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class TickCounterPopup extends JPopupMenu {

    private static final EnumSet<TickCounterType> TICK_COUNTER_TURNED_ON_TYPES =
        EnumSet.complementOf(EnumSet.of(TickCounterType.OFF));

    private final List<ActionListener> listenerList = new ArrayList<ActionListener>();

    public TickCounterPopup() {

        setOpaque(false);
        // Stacks the items vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        TypeChangeListener typeChangeListener = new TypeChangeListener();

        ButtonGroup group = new ButtonGroup();

        for (TickCounterType type : TICK_COUNTER_TURNED_ON_TYPES) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(type.getName());
            add(item);
            // The group keeps at most one item selected at a time.
            group.add(item);
            item.addActionListener(typeChangeListener);
        }
    }

    public void setTickCounterType(TickCounterType type) {
        // Matches by label text and casts each child to AbstractButton; for OFF no item matches
        // and the selection stays as it was. setSelected fires no action event, so listeners are
        // not notified.
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            AbstractButton button = (AbstractButton)getComponent(i);
            if (button.getText().equals(type.getName())) {
                button.setSelected(true);
                return;
            }
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(l);
    }

    private class TypeChangeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Listeners run in registration order; a listener added twice runs twice, and each
            // removal drops one copy.
            for (ActionListener listener : listenerList) {
                listener.actionPerformed(e);
            }
        }
    }
}
