/*
 * Builds the Swing row for each list element. Each row is a BorderLayout panel with
 * subclass-supplied center content, an east strip of move-up, move-down, delete and edit buttons,
 * and, for drag-and-drop lists, a VerticalDots grip on the west. One HighlightingMouseListener per
 * row is installed on all of the row's descendants, so hovering anywhere in the row highlights it.
 * The factory-wide selectedListener field makes sure a newly highlighted row first unhighlights
 * the previous one. Buttons and popup actions change the shared DefaultListModel, and the
 * ListComponent then rebuilds rows from the model's data events.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.regular.widgets.VerticalDots;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class DefaultCellFactory<T> implements ListCellFactory<T> {
    /**
     * These sizes are in font-size units, which fontSizeConverter turns into pixels.
     */
    private static final float CELL_HEIGHT = 3f;
    private static final float BUTTTON_WIDTH = 2f;
    private static final float HORIZONTAL_INSET = 0.2f;
    private static final float VERTICAL_INSET = 1f;

    protected final ClickableListLaf laf;
    private final FontSizeConverter fontSizeConverter;

    /**
     * Shared by every row this factory creates; it holds the listener of the row currently
     * highlighted, or null when none is.
     */
    private HighlightingMouseListener selectedListener;

    protected DefaultCellFactory(ClickableListLaf laf, FontSizeConverter fontSizeConverter) {
        this.laf = laf;
        this.fontSizeConverter = fontSizeConverter;
    }

    protected abstract Component createCenterPanel(ListComponent<T> list, T element, MouseListener mouseListener);

    protected abstract void edit(ListComponent<T> list, T element);

    protected List<AbstractAction> createPopup(ListComponent<T> list, T element) {
        return Arrays.asList(new EditAction<>(this, list, element), new RemoveAction<>(list, element));
    }

    /**
     * indexOf matches by equals and returns -1 when the element is absent, which yields false;
     * with equal duplicates, the first occurrence's position decides.
     */
    protected boolean canMoveUp(ListComponent<T> list, T element) {
        DefaultListModel<T> model = list.getModel();
        int index = model.indexOf(element);
        return index > 0 && index < model.size();
    }

    /**
     * Expects canMoveUp to hold, and the button is shown only then. The remove and insert fire two
     * model events, so the list rebuilds the row: an element at 2 is removed and re-inserted at 1.
     */
    protected void moveUp(ListComponent<T> list, T element) {
        DefaultListModel<T> model = list.getModel();
        int index = model.indexOf(element);
        model.removeElementAt(index);
        model.insertElementAt(element, index - 1);
    }

    protected boolean canMoveDown(ListComponent<T> list, T element) {
        DefaultListModel<T> model = list.getModel();
        int index = model.indexOf(element);
        return index >= 0 && index < model.size() - 1;
    }

    /**
     * Expects canMoveDown to hold; in a model of 3, an element at 1 is removed and re-inserted at
     * 2.
     */
    protected void moveDown(ListComponent<T> list, T element) {
        DefaultListModel<T> model = list.getModel();
        int index = model.indexOf(element);
        model.removeElementAt(index);
        model.insertElementAt(element, index + 1);
    }

    protected void delete(ListComponent<T> list, T element) {
        // The pointer position is captured, and converted to top-level coordinates, before
        // removal, because removing the row changes what lies under it.
        final Point point = MouseInfo.getPointerInfo().getLocation();
        final Container topLevelAncestor = list.getTopLevelAncestor();
        SwingUtilities.convertPointFromScreen(point, topLevelAncestor);
        list.getModel().removeElement(element);
        // re-highlight the cell that ends up under the mouse pointer after removal
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // This runs after the queued layout work that follows the removal, so the hit test
                // finds the row that moved under the pointer.
                Component deepestComponent = SwingUtilities.getDeepestComponentAt(topLevelAncestor, point.x, point.y);
                if (deepestComponent == null) {
                    return;
                }
                for (MouseListener mouseListener : deepestComponent.getMouseListeners()) {
                    // Only a listener whose class is exactly HighlightingMouseListener counts;
                    // other mouse listeners on the same component are skipped.
                    if (mouseListener.getClass().equals(HighlightingMouseListener.class)) {
                        ((HighlightingMouseListener) mouseListener).highlight();
                        return;
                    }
                }
            }
        });
    }

    @Override
    public final Component createCellComponent(ListComponent<T> list, T element) {
        return new CellComponent(list, element);
    }

    /**
     * Opens the menu at the click point, relative to the component that received the click.
     */
    protected void showPopup(MouseEvent e, List<AbstractAction> popup) {
        JPopupMenu popupMenu = new JPopupMenu();
        for (AbstractAction menuItem: popup) {
            popupMenu.add(menuItem);
        }
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Hook called with true when a row is highlighted and false when it is unhighlighted; by
     * default it does nothing.
     */
    protected void mouseEnter(ListComponent<T> list, T element, boolean entered) {
    }

    /**
     * Recurses depth-first, so every descendant gets the listener, JButtons included since they
     * are Containers, but the container passed in is not given it.
     */
    private static void installMouseListener(Container container, MouseListener mouseListener) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                installMouseListener((Container) component, mouseListener);
            }
            component.addMouseListener(mouseListener);
        }
    }

    private Component createDeleteButton(final ListComponent<T> list, final T element) {
        JButton result = createButton(laf.getDeleteIcon());
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                delete(list, element);
            }
        });
        return result;
    }

    private Component createEditButton(final ListComponent<T> list, final T element) {
        JButton result = createButton(laf.getEditIcon());
        // Unlike the other buttons, which createButton leaves hidden until a row is highlighted,
        // the edit button is shown from the start.
        result.setVisible(true);
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                edit(list, element);
            }
        });
        return result;
    }

    private Component createMoveDownButton(final ListComponent<T> list, final T element) {
        JButton result = createButton(laf.getMoveDownIcon());
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveDown(list, element);
            }
        });
        return result;
    }

    private Component createMoveUpButton(final ListComponent<T> list, final T element) {
        JButton result = createButton(laf.getMoveUpIcon());
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveUp(list, element);
            }
        });
        return result;
    }

    /**
     * Each button fills its content area with the mouse-over color only while hovered. A 1-pixel
     * left border in the list background separates it from its neighbor. The button starts hidden,
     * and its minimum size is BUTTTON_WIDTH by CELL_HEIGHT in converted pixels.
     */
    private JButton createButton(Icon icon) {
        final JButton result = laf.getComponentFactory().createFlatButton();
        result.setIcon(icon);
        final Color defaultBackground = laf.getListBackground();
        result.setBackground(laf.getBlockItemButtonMouseOverColor());
        result.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                result.setContentAreaFilled(true);
                result.setBackground(laf.getBlockItemButtonMouseOverColor());
                result.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                result.setContentAreaFilled(false);
                result.repaint();
            }
        });
        result.setContentAreaFilled(false);
        result.setVisible(false);
        int inset = fontSizeConverter.convertFontSizeToPixels(VERTICAL_INSET);
        int horizonralInset = fontSizeConverter.convertFontSizeToPixels(HORIZONTAL_INSET);
        result.setMinimumSize(new Dimension(fontSizeConverter.convertFontSizeToPixels(BUTTTON_WIDTH),
                fontSizeConverter.convertFontSizeToPixels(CELL_HEIGHT)));
        result.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 0, defaultBackground),
                BorderFactory.createEmptyBorder(inset, horizonralInset, inset, horizonralInset)));
        return result;
    }

    /**
     * Handles hover for one row; it holds the row panel, its toggled buttons and the optional dots
     * so it can switch them together.
     */
    private class HighlightingMouseListener extends MouseAdapter {
        private final ListComponent<T> list;
        private final T element;
        private final Component deleteButton;
        private final Component moveUpButton;
        private final Component moveDownButton;
        private final Component result;
        private final VerticalDots dots;

        private HighlightingMouseListener(ListComponent<T> list,
                                          T element,
                                          Component result,
                                          Component moveUpButton,
                                          Component moveDownButton,
                                          Component deleteButton,
                                          VerticalDots dots) {
            this.list = list;
            this.element = element;
            this.deleteButton = deleteButton;
            this.moveUpButton = moveUpButton;
            this.moveDownButton = moveDownButton;
            this.result = result;
            this.dots = dots;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            highlight();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            highlight();
        }

        /**
         * Repeated move events on an already highlighted row return at once. Otherwise the
         * previous row is unhighlighted first. Delete is always shown, while move buttons appear
         * only where the element can actually move.
         */
        private void highlight() {
            if (selectedListener == this) {
                return;
            }
            if (selectedListener != null) {
                selectedListener.unhighlight();
            }
            deleteButton.setVisible(true);
            moveUpButton.setVisible(canMoveUp(list, element));
            moveDownButton.setVisible(canMoveDown(list, element));
            if (dots != null) {
                dots.setDotsColor(laf.getBlockItemVerticalDotsColor());
            }
            result.setForeground(laf.getBlockItemFontMouseOverColor());
            result.setBackground(laf.getBlockItemMouseOverBackgroundColor());

            result.revalidate();
            result.repaint();
            mouseEnter(list, element, true);
            selectedListener = this;
        }

        @Override
        public void mouseExited(MouseEvent e) {

            // When the pointer goes from a container into one of its own descendants, the point
            // still lies inside the exited component, and the deepest component found there
            // belongs to the row, so the highlight stays. A null result or a component outside the
            // row unhighlights.
            Component c = SwingUtilities.getDeepestComponentAt(e.getComponent(), e.getX(), e.getY());
            if (c != null && SwingUtilities.isDescendingFrom(c, result)) {
                return;
            }
            unhighlight();
        }

        /**
         * selectedListener is cleared only if it points at this row, so unhighlighting a row that
         * isn't current leaves the current one recorded.
         */
        private void unhighlight() {
            moveDownButton.setVisible(false);
            moveUpButton.setVisible(false);
            deleteButton.setVisible(false);
            result.setBackground(laf.getListBackground());
            result.setForeground(laf.getBlockItemFontColor());
            if (dots != null) {
                // Painting the dots in their own background color hides them until the row is
                // highlighted again.
                dots.setDotsColor(dots.getBackground());
            }
            result.revalidate();
            result.repaint();
            mouseEnter(list, element, false);
            if (selectedListener == this) {
                selectedListener = null;
            }
        }
    }

    /**
     * The row panel created for each element; its highlighter is built last, once all children
     * exist.
     */
    private class CellComponent extends JPanel implements HighlightableCellComponent {
        private final HighlightingMouseListener highlighter;

        private CellComponent(final ListComponent<T> list, final T element) {
            super(new BorderLayout());
            JPanel eastPanel = new JPanel(null);
            eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.X_AXIS));
            eastPanel.setOpaque(false);

            // Fixes the row height at CELL_HEIGHT font units converted to pixels.
            setPreferredSize(
                    new Dimension((int) getPreferredSize().getWidth(),
                            fontSizeConverter.convertFontSizeToPixels(CELL_HEIGHT)));

            Component moveUpButton = createMoveUpButton(list, element);
            Component moveDownButton = createMoveDownButton(list, element);
            Component deleteButton = createDeleteButton(list, element);
            Component editButton = createEditButton(list, element);

            eastPanel.add(moveUpButton);
            eastPanel.add(moveDownButton);
            eastPanel.add(deleteButton);
            eastPanel.add(editButton);
            add(eastPanel, BorderLayout.EAST);

            // Handed to the subclass's center panel: a right-click opens the popup, and a double
            // left click or more edits the element.
            MouseAdapter mouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        showPopup(e, createPopup(list, element));
                    } else {
                        if (e.getClickCount() >= 2) {
                            edit(list, element);
                        }
                    }
                }
            };
            Component centerPanel = createCenterPanel(list, element, mouseListener);
            setForeground(laf.getBlockItemFontColor());
            setBackground(laf.getListBackground());
            add(centerPanel, BorderLayout.CENTER);
            VerticalDots dots = null;
            // Only drag-and-drop lists get the dots, which start in the background color and so
            // stay hidden until hover.
            if (list instanceof ListComponentWithDnD) {
                dots = new VerticalDots();
                Color bg = getBackground();
                dots.setBackground(bg);
                dots.setDotsColor(bg);
                dots.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                add(dots, BorderLayout.WEST);
            }

            // Installed after every child is added, so the recursive install reaches the buttons,
            // the center panel and the dots.
            highlighter = new HighlightingMouseListener(list, element, this, moveUpButton, moveDownButton, deleteButton,
                    dots);
            installMouseListener(this, highlighter);
        }

        @Override
        public void updateHighlighting() {
            // getMousePosition returns null when the pointer is not over this row, which decides
            // between unhighlighting and highlighting.
            if (getMousePosition() == null) {
                highlighter.unhighlight();
            } else {
                highlighter.highlight();
            }
        }
    }
}
