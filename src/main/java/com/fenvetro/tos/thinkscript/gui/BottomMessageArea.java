/*
 * Shows script validation errors or a code-port notification in one bottom panel, switching
 * between the two views. appendError adds a formatted line to a read-only text area and records
 * the token at the same index in errors, so text line N maps to errors.get(N); clearErrors empties
 * both together. Double-clicking a line looks up that token and, through linesHelper, asks the
 * MessageAreaHost to move its caret to the token's offset. Every mode change is reported to the
 * host before the content of messagePanel is swapped.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.CodePortNotificationPanel;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class BottomMessageArea {
    private static final Logging log = Logging.getLogging(BottomMessageArea.class);
    private static final String COMPILE_TIME_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.gui.BottomMessageArea.CompileTimeMessage",
                                                                               "Validating script...\n");
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("toschart.thinkscript.gui.BottomMessageArea.ErrorMessage",
                                                                        "%1$s at %2$d:%3$d");
    private JTextArea errorMsg;
    /**
     * One entry per displayed line, in display order; an entry is null when its line has no source
     * position, which keeps the indices aligned with the text.
     */
    private final List<Token> errors = new ArrayList<>();
    final MessageAreaHost destination;
    final JPanel messagePanel = new JPanel(new BorderLayout(6, 6));
    /**
     * The owner must assign this before a double-click lands on a line with a token, because the
     * mouse listener dereferences it without a null check.
     */
    LinesHelper linesHelper;

    private JScrollPane errorPanel;
    final CodePortNotificationPanel notificationPanel = new CodePortNotificationPanel();
    /**
     * True while the notification view is shown; updateLaf uses it to restore the same view after
     * rebuilding.
     */
    private boolean isShowingNotification;

    public BottomMessageArea(MessageAreaHost destination) {
        this.destination = destination;
        createErrorPanel();
        notificationPanel.close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is cleared before the host is told to hide the area with an empty error
                // list.
                isShowingNotification = false;
                destination.showOrHide(ListScriptingException.emptyList(), false);
            }
        });
    }

    private void createErrorPanel() {
        errorMsg = new JTextArea();
        errorMsg.setEditable(false);
        errorMsg.setRows(4);

        errorPanel = new JScrollPane(errorMsg);
        errorPanel.setBorder(BorderFactory.createEmptyBorder());

        errorMsg.addMouseListener(new ErrorMessageMouseListener());
    }

    void appendError(String message, Token token) {
        if (token != null) {
            message = String.format(ERROR_MESSAGE, message, token.getBeginLine(), token.getBeginColumn());
        }
        String s = errorMsg.getText();
        // Errors are joined with newlines so each one occupies its own text line, matching its
        // index in errors.
        errorMsg.setText(s.length() == 0 ? message : s + "\n" + message);
        // Null tokens are still added so the list stays parallel to the text lines.
        errors.add(token);
        isShowingNotification = false;
        // Any new error forces error mode and replaces a visible notification.
        setMode(true);
    }

    boolean hasCompilationErrors() {
        // Any text counts here, including the validating prefix added by startCompilation2.
        return errorMsg.getText().length() > 0;
    }

    void startCompilation2() {
        // Prepends the progress text; while that text sits at the start, line indices no longer
        // match errors, so the double-click handler skips navigation.
        errorMsg.setText(COMPILE_TIME_MESSAGE + errorMsg.getText());
    }

    void clearErrors() {
        errorMsg.setText("");
        // Text and token list are cleared together to keep them aligned.
        errors.clear();
    }

    public boolean isShowingNotification() {
        return isShowingNotification;
    }

    public void showReplacementNotification() {
        isShowingNotification = true;
        setMode(false);
    }

    private void setMode(boolean isErrorMode) {
        // The host is informed first, then the visible component is replaced.
        destination.setMode(isErrorMode);
        updateView(isErrorMode);
    }

    private void updateView(boolean isErrorMode) {
        // After removeAll, adding without a constraint places the chosen component in the
        // BorderLayout centre, so only one view is present.
        messagePanel.removeAll();
        if (isErrorMode) {
            messagePanel.add(errorPanel);
        } else {
            messagePanel.add(notificationPanel.panel);
        }

        UIUtil.trueLayout(messagePanel);
        UIUtil.trueRepaint(messagePanel);
    }

    public void updateLaf() {
        String text = errorMsg.getText();
        // Rebuilding the text area and scroll pane lets them pick up the current look and feel;
        // the text is carried over and errors is left untouched, so the indices still match.
        createErrorPanel();
        errorMsg.setText(text);

        updateView(!isShowingNotification);
    }

    private class ErrorMessageMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                if (errors.isEmpty()) {
                    return;
                }

                // viewToModel turns the click point into a character offset, and getLineOfOffset
                // turns that offset into the line index used to pick the token.
                int errPosition = errorMsg.viewToModel(e.getPoint());
                try {
                    if (errorMsg.getText().startsWith(COMPILE_TIME_MESSAGE)) {
                        return;
                    }
                    int displayIndex = errorMsg.getLineOfOffset(errPosition);
                    Token error = errors.get(displayIndex);
                    if (error != null) {
                        int textPosition = linesHelper.getBeginIndex(error);
                        destination.setCaretPosition(textPosition);
                    }
                } catch (BadLocationException ble) {
                    log.error(ble.getMessage(), ble);
                } catch (IllegalArgumentException iae) {
                    log.error(iae.getMessage(), iae);
                }
            }
        }
    }

    /**
     * Callbacks the area needs from its owner: moving the caret, showing or hiding the area, and
     * switching modes.
     */
    public interface MessageAreaHost {
        void setCaretPosition(int position);

        void showOrHide(IListScriptingException errors, boolean show);

        void setMode(boolean isErrorMode);
    }
}
