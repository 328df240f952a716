/*
 * Adapts a panel laid out by CardLayout to the shrinkable component contract by forwarding every
 * width query and state change to the layout of whichever card is currently visible. The
 * constructor rejects any other layout, scans the cards once and registers a hierarchy listener.
 * When the showing state changes on the panel or on the tracked card, the scan repeats and the
 * forwarding target moves to the newly visible card. Each tracked card must be a JPanel whose
 * layout is a ShrinkableLayoutManager, otherwise tracking it throws IllegalStateException.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;

public class CardPanelShrinkableLogic implements ShrinkableComponentLogic {
    private final JPanel panel;
    private JPanel currentCard;
    private ShrinkableLayoutManager currentCardLayout;
    private final CardChangeListener cardChangeListener = new CardChangeListener();

    /**
     * The layout check runs before any listener is attached, so a panel rejected with
     * IllegalArgumentException never has this object registered on it.
     */
    public CardPanelShrinkableLogic(JPanel panel) throws IllegalArgumentException {
        this.panel = panel;
        LayoutManager layoutManager = panel.getLayout();
        if (!(layoutManager instanceof CardLayout))
            throw new IllegalArgumentException("Unsupported layout manager: " + layoutManager.getClass().getName()
                    + "\nOnly " + CardLayout.class.getName() + " is supported");
        updateCurrentCard();
        panel.addHierarchyListener(new CardChangeListener());
    }

    /**
     * Cards are visited in container order and each visible one is tracked in turn, so if more
     * than one reports visible the last one wins; if none does, the previously tracked card stays
     * in place.
     */
    private void updateCurrentCard() {
        for (Component card : panel.getComponents()) {
            if (card.isVisible()) {
                setCurrentCard(card);
            }
        }
    }

    /**
     * Returns 0 while no card is tracked; the component argument is not used because the width is
     * measured on the tracked card.
     */
    public int getStateWidth(Component component, int stateIndex) {
        if (!isCurrentCardSetted())
            return 0;
        return currentCardLayout.getStateWidth(currentCard, stateIndex);
    }

    public void setState(Component component, int stateIndex) {
        if (!isCurrentCardSetted())
            return;
        currentCardLayout.setState(currentCard, stateIndex);
    }

    /**
     * Reports a single state while nothing is tracked, so the rate logics find no further state to
     * move this panel to.
     */
    public int getStatesCount() {
        if (!isCurrentCardSetted())
            return 1;
        return currentCardLayout.getStatesCount();
    }

    public boolean hasHiddenState() {
        return false;
    }

    private boolean isCurrentCardSetted() {
        return currentCard != null && currentCardLayout != null;
    }

    public JPanel getCurrentCard() {
        return currentCard;
    }

    /**
     * The listener is detached from the previous card first; the checks then require a JPanel with
     * a ShrinkableLayoutManager layout, and both fields change only after both checks pass.
     */
    public void setCurrentCard(Component currentCard) {
        if (this.currentCard != null)
            this.currentCard.removeHierarchyListener(cardChangeListener);
        if (!(currentCard instanceof JPanel))
            throw new IllegalStateException("Unsupported card component: " + currentCard.getClass().getName()
                    + "\nOnly " + JPanel.class.getName() + " is supported");
        JPanel cardPanel = (JPanel) currentCard;
        LayoutManager cardPanelLayout = cardPanel.getLayout();
        if (!(cardPanelLayout instanceof ShrinkableLayoutManager))
            throw new IllegalStateException("Unsupported current card layout: " + cardPanelLayout.getClass().getName()
                    + "\nOnly " + ShrinkableLayoutManager.class.getName() + " is supported");
        this.currentCard = cardPanel;
        currentCardLayout = (ShrinkableLayoutManager) cardPanelLayout;
        currentCard.addHierarchyListener(cardChangeListener);
    }

    private class CardChangeListener implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Only showing-state changes trigger a rescan; other hierarchy events such as
            // reparenting are ignored.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                updateCurrentCard();
            }
        }
    }
}
