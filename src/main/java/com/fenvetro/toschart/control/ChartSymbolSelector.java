/*
 * Symbol entry bar: a text field with a Go button, followed by undo, redo and a playback toggle.
 * Enter in the field clicks Go, which sends the trimmed text to the event manager as the new
 * symbol. The constructor also registers this panel with the event manager, so setSymbol can
 * update the field from outside.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.QDMarketCentral;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChartSymbolSelector extends JPanel implements ActionListener {

    private static final String SYMBOL_LABEL = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.SymbolLabel", "symbol");
    private static final String GO_BUTTON = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.GoButton", "Go");
    private static final String GO_BUTTON_TOOLTIP = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.GoButtonTooltip", "Apply Symbol (Enter)");
    private static final String ENTER_SYMBOL_TOOLTIP = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.EnterSymbolTooltip", "Enter a symbol");
    private static final String PLAYBACK_ON_BUTTON = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.PlaybackOnButton","Playback on");
    private static final String PLAYBACK_OFF_BUTTON = LocalizerHook.getString_u("toschart.control.ChartSymbolSelector.PlaybackOffButton","Playback off");

    //------------------------ instance fields --------------------------------

    protected final JLabel symbol  = new JLabel(SYMBOL_LABEL);
    protected final JUpperCaseTextField symbolName = new JUpperCaseTextField(8);
    protected final JButton go = new JButton(GO_BUTTON);
    /**
     * Event manager that receives symbol and playback changes; set once in the constructor.
     */
    protected ChartEventManager eventManager;


    public ChartSymbolSelector(final ChartEventManager eventManager) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.eventManager = eventManager;

        add(symbol);
        add(symbolName);
        add(go);
        JLabel description = new JLabel("");
        add(description);

        symbolName.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Enter goes through go.doClick, so keyboard and mouse share the one
                // actionPerformed path.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    go.doClick();
            }

            public void keyReleased(KeyEvent e) {
            }
        });
        go.addActionListener(this);
        go.setToolTipText(GO_BUTTON_TOOLTIP);
        symbolName.setToolTipText(ENTER_SYMBOL_TOOLTIP);
        // Registration happens inside the constructor, so the event manager holds this panel
        // before construction finishes.
        eventManager.setSymbolSelector(this);

        // add redo and undo buttons
        final JButton redo = new JButton(eventManager.getChart().getContext().getUndoManager().getRedoAction());
        final JButton undo = new JButton(eventManager.getChart().getContext().getUndoManager().getUndoAction());

        final JButton rmiTest = new JButton(PLAYBACK_ON_BUTTON);
        rmiTest.addActionListener(e -> {
            // Requires the context's central to be a QDMarketCentral; the toggle reads its current
            // mode and asks for the opposite one.
            QDMarketCentral mc = (QDMarketCentral)eventManager.getChart().getContext().getCentral();
            boolean playback = !mc.isPlaybackMode();
            eventManager.setPlaybackMode(playback);
            // The mode changes later on the calculation thread, so the label shows the mode asked for:
            // "Playback off" while playback is on.
            rmiTest.setText(playback ? PLAYBACK_OFF_BUTTON : PLAYBACK_ON_BUTTON);
        });

        add(undo);
        add(redo);
        add(rmiTest);
    }

    //------------------------ public methods --------------------------------

    public void setSymbol(String name) {
        symbolName.setText(name);
    }    
    //------------------------ implemented methods --------------------------------

    public void actionPerformed(ActionEvent e) {
        // retrieve object, which causes occurence of the event
        Object obj = e.getSource();
        if (obj == go) {
            // Surrounding whitespace is trimmed, and an empty field still sends an empty string.
            eventManager.setSymbol(symbolName.getText().trim());
        } 
    }
    
    @Override
    public Dimension getMinimumSize() {
        // Minimum width adds the label's minimum, the field's preferred and the Go button's
        // minimum widths, leaving out undo, redo and playback. The height is the field's current
        // height, which is 0 before the first layout.
        return new Dimension((int) symbol.getMinimumSize().getWidth() + 
                (int) symbolName.getPreferredSize().getWidth() +
                (int) go.getMinimumSize().getWidth(), symbolName.getHeight());
    }
}
