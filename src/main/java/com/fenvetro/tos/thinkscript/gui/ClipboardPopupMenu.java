/*
 * Adds a right-click cut, copy and paste menu and matching keyboard shortcuts to a script editor's
 * text pane, plus an Info item that opens help for the clicked token. Keys are listened for on the
 * suite's text control and clicks on the text pane, and both act on the pane. show rebuilds the
 * menu on every call from the pane's current editability, records the click point in lastPoint,
 * and offers Info only when the suite finds a non-user token there; the Info action later reuses
 * that same point.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Basic clipboard popup menu for text components.
 * Supports copy/cut/paste text actions.
 */

public class ClipboardPopupMenu {
    private static final String COPY = LocalizerHook.getString_u("toschart.thinkscript.gui.ClipboardPopupMenu.Copy", "Copy");
    private static final String PASTE = LocalizerHook.getString_u("toschart.thinkscript.gui.ClipboardPopupMenu.Paste", "Paste");
    private static final String CUT = LocalizerHook.getString_u("toschart.thinkscript.gui.ClipboardPopupMenu.Cut", "Cut");
    private static final String INFO = LocalizerHook.getString_u("toschart.thinkscript.gui.ClipboardPopupMenu.Info", "Info...");

    private final JTextComponent textArea;
    private final JPopupMenu menu = new JPopupMenu();
    private final JMenuItem copyItem = new JMenuItem(COPY);
    private final JMenuItem pastItem = new JMenuItem(PASTE);
    private final JMenuItem cutItem = new JMenuItem(CUT);
    private final JMenuItem helpItem = new JMenuItem(INFO);
    /**
     * Optional; notified each time the menu is about to open.
     */
    private Listener listener;
    private final ScriptSuite scriptSuite;
    /**
     * Point of the most recent menu opening, in text pane coordinates; show updates it in place.
     */
    private Point lastPoint = new Point();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onShow();
    }

    public ClipboardPopupMenu(ScriptSuite editor) {
        textArea = editor.getTextPane();

        scriptSuite = editor;
        editor.getTextControl().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                ClipboardPopupMenu.this.keyPressed(e);
            }
        });

        textArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Point point = e.getPoint();
                // Only the right mouse button opens the menu, at the click position.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    show(textArea, point.x, point.y);
                }
            }
        });
        addListeners();
    }

    private void addListeners() {
        copyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                textArea.copy();
            }
        });
        pastItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        });
        cutItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                textArea.cut();
            }
        });

        helpItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the point stored by the most recent show, which is where the menu was
                // opened.
                scriptSuite.showHelp(lastPoint);
            }
        });
    }

    private void paste(){
        Object data;
        try {
            // Reads the system clipboard as plain text; any failure, such as an unsupported
            // flavour or an empty clipboard, results in no paste rather than an error.
            Transferable trans = textArea.getToolkit().getSystemClipboard().getContents(null);
            data = (trans != null) ? trans.getTransferData(DataFlavor.stringFlavor) : null;
        } catch (Exception e) {
            data = null;
        }
        if (data != null) {
            // replaceSelection overwrites the selected text, or inserts at the caret when nothing
            // is selected.
            textArea.replaceSelection(data.toString());
        }
    }

    private void keyPressed(KeyEvent e) {
        // The platform's menu shortcut modifier, Ctrl on most systems and Command on macOS.
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        int modifiers = e.getModifiers();
        int keyCode = e.getKeyCode();

        // Modifiers must equal the mask exactly, so shortcut+Shift+C does not copy; && binds
        // tighter than ||, which gives two separate key combinations.
        if (modifiers == mask && keyCode == KeyEvent.VK_C || modifiers == mask && keyCode == KeyEvent.VK_INSERT) {
            textArea.copy();
            // Consuming marks the key as handled so Swing does not process the same shortcut
            // again.
            e.consume();
        }

        if (modifiers == mask && keyCode == KeyEvent.VK_A) {
            textArea.selectAll();
            e.consume();
        }

        // Paste and cut change the text, so they work only in editable panes; copy and select-all
        // work in every pane.
        if (textArea.isEditable()) {
            // Shift+Insert and Shift+Delete are the traditional alternative keys for paste and
            // cut.
            if (modifiers == mask && keyCode == KeyEvent.VK_V || modifiers == KeyEvent.SHIFT_MASK && keyCode == KeyEvent.VK_INSERT) {
                paste();
                e.consume();
            }
            if (modifiers == mask && keyCode == KeyEvent.VK_X || modifiers == KeyEvent.SHIFT_MASK && keyCode == KeyEvent.VK_DELETE) {
                textArea.cut();
                e.consume();
            }
        }
    }

    private boolean addHelpItem() {
        // Looks up a token at lastPoint; the help entry is offered only if one is found.
        Token token = scriptSuite.findNonUserTokenByPosition(lastPoint);
        return token != null;
    }

    public void show(JComponent text_area, int x, int y) {
        if (listener != null) {
            // The listener runs before the menu is rebuilt and shown.
            listener.onShow();
        }

        // Rebuilt on each call so the items follow the pane's current editability.
        menu.removeAll();

        if (textArea.isEditable()) {
            menu.add(cutItem);
            menu.add(copyItem);
            menu.add(pastItem);
        } else {
            menu.add(copyItem);
        }
        // Stored before addHelpItem runs, because that lookup reads lastPoint.
        lastPoint.x = x;
        lastPoint.y = y;
        if (addHelpItem()) {
            menu.add(helpItem);
        }
        menu.show(text_area, x, y);
    }

    public boolean isShowing() {
        return menu.isShowing();
    }
}
