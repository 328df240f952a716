/*
 * Builds a drop-down picker made of a read-only text field and an arrow button, each of which
 * opens a popup holding a categorised list of names. Subclasses supply the categories, title,
 * validity check and hint behaviour, then call init with the starting name. Picking an entry by
 * click or Enter copies it into the text field, hides the popup and notifies each registered
 * SelectorListener. Any change to the field's text re-selects the matching list entry later on the
 * event thread. The popup window is built on first use, so by then the selector panel must already
 * sit inside a window.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.JListWithCategories;
import com.fenvetro.tos.thinkscript.gui.utils.PopupWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;

@NonNls
public abstract class ThinkScriptSelector<H> {
    private static final Logging log = Logging.getLogging(ThinkScriptSelector.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Holds the text field in the centre and the arrow button on the east. It is also the
     * component the popup is shown over, and its window becomes the popup's owner.
     */
    private final JPanel selectorPanel = new JPanel(new BorderLayout());
    private final ThinkScriptLafOwner lafOwner;

    protected abstract Map<String, Set<String>> getCategories();

    protected abstract String getLookupTitle();

    protected abstract String getNoSearchGroupName();

    protected abstract boolean isValidItem(String newValue);

    public abstract H findHintModel();

    public abstract void showHint(JComponent caller, H hintModel, MouseEvent trigger, String hintTitle);

    protected ThinkScriptSelector(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
    }

    private PopupWindow popupMenu;
    protected final JTextField current = new JTextField();
    /**
     * getLookupTitle is called while the fields initialise, before any subclass constructor body
     * has run, so implementations must not depend on subclass fields.
     */
    protected final JListWithCategories<String> lookupPanel = new JListWithCategories<String>(getLookupTitle());

    /**
     * Entered in onStudyChange and left inside the deferred task, so each enter is paired with
     * exactly one leave on the event thread.
     */
    protected final EventController controller = new EventController();
    /**
     * Notified in the order they were added; the list allows duplicates, so a listener added twice
     * is notified twice.
     */
    protected final ArrayList<SelectorListener> listeners = new ArrayList<SelectorListener>(2);

    public static interface SelectorListener {
        void onSelectionChange(String newSelection);
    }

    /**
     * Must be called once by the subclass after construction to wire the field, button, list and
     * document listener. The default name is both shown in the field and pre-selected in the list.
     */
    protected final void init(String defaultStudyName) {
        current.setText(defaultStudyName);

        current.setBorder(createBorder());
        current.setEditable(false);
        current.setBackground(UIManager.getColor("TextField.background"));
        current.addMouseListener(new ThinkScriptSelectorMouseAdapter());

        JButton lookupActivator = new JButton(lafOwner.getThinkScriptLaf().getDropDownIcon());
        lookupActivator.addMouseListener(new ThinkScriptSelectorMouseAdapter());
        lookupActivator.setBorder(createBorder());
        selectorPanel.add(current);
        selectorPanel.add(lookupActivator, BorderLayout.EAST);

        Map<String, Set<String>> categories = getCategories();
        lookupPanel.setValues(getNoSearchGroupName(), categories);

        JList jList = lookupPanel.getJList();
        jList.setVisibleRowCount(8);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lookupPanel.setSelectedValue(defaultStudyName);
        jList.setBorder(BorderFactory.createEmptyBorder());
        // A single click in the list commits the selection at once, with no separate confirm step.
        jList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                closePopupAndSaveValue();
            }
        });

        // setText on a non-empty field fires a remove and then an insert event, so one change can
        // run onStudyChange twice, the first time with empty text.
        current.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onStudyChange();
            }

            public void removeUpdate(DocumentEvent e) {
                onStudyChange();
            }

            public void changedUpdate(DocumentEvent e) {
                // Plain text components do not fire these events
            }
        });
    }

    /**
     * Copies the selected list value into the field, keeping the old text when nothing is
     * selected. Unless the field ends up empty, it then hides the popup and notifies listeners. It
     * reads popupMenu directly, so it relies on getPopupMenu having built it; both callers are
     * list events, which happen once the popup has been shown.
     */
    private void closePopupAndSaveValue() {
        String newValue = lookupPanel.getJList().getSelectedValue();
        log.debug("JList newValue: " + newValue);
        if (newValue != null)
            current.setText(newValue);
        // Don't close/reload panels if the name is empty
        if (current.getText().length() == 0)
            return;
        log.debug("closePopupAndSaveValue");
        popupMenu.setVisible(false);
        onSelectionChange();
    }

    /**
     * Syncs the list with the field text only when the subclass accepts that text. It then shows
     * the popup over the selector panel and moves focus to the list, so the Enter key listener
     * acts there.
     */
    public void showPopupWindow() {
        log.debug("showOver");
        String item = current.getText();
        if (isValidItem(item)) {
            lookupPanel.setSelectedValue(item);
        }
        getPopupMenu().showOver(selectorPanel);
        log.debug("requestFocusInWindow");
        lookupPanel.getJList().requestFocusInWindow();
    }

    /**
     * Builds the popup lazily on the first call and caches it, so the combo listener, the key
     * listener and the focus policy are attached only once. Throws IllegalStateException through
     * findTopLevelAncestor if the selector panel is not yet inside a window.
     */
    public PopupWindow getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new PopupWindow(findTopLevelAncestor(), lafOwner.getThinkScriptLaf());
            popupMenu.add(lookupPanel.getJPanel());
            final JComboBox combo = lookupPanel.getCategoryCombo();
            final JList list = lookupPanel.getJList();
            combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    // After a category is chosen, focus leaves the combo, and the popup's focus
                    // policy sends it to the list.
                    cb.transferFocus();
                }
            });
            list.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // Enter typed in the list commits the highlighted entry the same way a click
                    // does.
                    if (e.getKeyChar() == '\n')
                        closePopupAndSaveValue();
                }
            });
            // focus cycles between the list and the category combo
            popupMenu.setFocusTraversalPolicy(new PopupFocusTraversalPolicy(list, combo));
        }
        return popupMenu;
    }

    /**
     * getTopLevelAncestor returns null until the panel has been added to a window hierarchy; that
     * case is reported as IllegalStateException.
     */
    private Window findTopLevelAncestor() {
        Window topLevelAncestor = (Window) selectorPanel.getTopLevelAncestor();
        if (topLevelAncestor != null)
            return topLevelAncestor;
        throw new IllegalStateException("wow");
    }

    public JPanel getSelectorPanel() {
        return selectorPanel;
    }

    protected class ThinkScriptSelectorMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            showPopupWindow();
        }
    }

    /**
     * Programmatic selection: sets the field text, then selects the entry in the list and scrolls
     * to it, but never notifies listeners. The text change still triggers onStudyChange.
     */
    public void setSelected(String name) {
        current.setText(name);
        lookupPanel.getJList().setSelectedValue(name, true);
    }

    public String getSelectedName() {
        return current.getText();
    }

    protected Border createBorder() {
        return new LineBorder(lafOwner.getThinkScriptLaf().getBorderColor());
    }

    protected ThinkScriptLafOwner getLafOwner() {
        return lafOwner;
    }

    /**
     * Runs on every text change. For a valid name, the controller is entered now and left only
     * after invokeLater has applied the list selection.
     */
    protected void onStudyChange() {
        final String item = current.getText();
        if (isValidItem(item)) {
            controller.enter();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    lookupPanel.setSelectedValue(item);
                    controller.leave();
                }
            });
        }
    }

    /**
     * Passes the current field text, not the list value, to every listener in the order they were
     * added.
     */
    protected void onSelectionChange() {
        for (SelectorListener listener : listeners)
            listener.onSelectionChange(current.getText());
    }

    public void addSelectionListener(SelectorListener listener) {
        listeners.add(listener);
    }

    /**
     * With two targets, both next and previous from the list lead to the combo, and from anything
     * else they lead to the list, so Tab and Shift+Tab alternate between the two. The list is
     * first and default; the combo is last.
     */
    private static class PopupFocusTraversalPolicy extends FocusTraversalPolicy {
        private final JList list;
        private final JComboBox combo;

        private PopupFocusTraversalPolicy(JList list, JComboBox combo) {
            super();
            this.list = list;
            this.combo = combo;
        }

        public Component getComponentAfter(Container aContainer, Component aComponent) {
            if (aComponent == list)
                return combo;
            return list;
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            if (aComponent == list)
                return combo;
            return list;
        }

        public Component getFirstComponent(Container aContainer) {
            return list;
        }

        public Component getLastComponent(Container aContainer) {
            return combo;
        }

        public Component getDefaultComponent(Container aContainer) {
            return list;
        }
    }
}
