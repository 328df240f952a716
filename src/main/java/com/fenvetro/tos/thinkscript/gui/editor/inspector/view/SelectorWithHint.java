/*
 * Lays out a titled ThinkScriptSelector with a help icon to its east, present only while the
 * selector reports a hint model. The hint model is refreshed at construction and after each
 * setSelected call. A press on the icon hands that model and the reference URL to the selector's
 * own showHint.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectorWithHint<H, S extends ThinkScriptSelector<H>> extends JPanel {
    private final S selector;
    private final JLabel hintButton;
    private H hintModel;

    public SelectorWithHint(String thinkscriptReferenceUrl, S selector,
                            String title, BaseIconsLookAndFeel laf) {
        super(new BorderLayout());
        this.selector = selector;
        this.hintButton = new JLabel(laf.getHelpIcon());

        add(GuiUtils.createTitledPanel(title), BorderLayout.NORTH);
        add(this.selector.getSelectorPanel(), BorderLayout.CENTER);
        Dimension preferredSize = hintButton.getPreferredSize();
        // Adds 10 pixels of width beyond the icon's preferred size.
        hintButton.setPreferredSize(new Dimension((int) preferredSize.getWidth() + 10, (int) preferredSize.getHeight()));

        hintButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                selector.showHint(hintButton, hintModel, e, thinkscriptReferenceUrl);
            }
        });
        showHintLabel();
    }

    public void setSelected(String name) {
        selector.setSelected(name);
        showHintLabel();
    }

    public void addSelectorListener(ThinkScriptSelector.SelectorListener listener) {
        selector.addSelectionListener(listener);
    }

    private void showHintLabel() {
        // The cached model is what the icon press passes to the selector, so it follows the last
        // setSelected call or construction.
        hintModel = selector.findHintModel();
        if (selector.findHintModel() != null) {
            add(hintButton, BorderLayout.EAST);
        } else {
            remove(hintButton);
        }
    }
}
