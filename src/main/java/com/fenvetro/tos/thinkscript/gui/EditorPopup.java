/*
 * Hooks keyboard and mouse listeners onto a script editor's text control to drive a delayed help
 * popup and, in user-defined mode, an autocomplete popup. Mouse movement restarts the help timer
 * and records the pointer in the shared point field. In user-defined mode the inner key adapter
 * handles the configured undo, autocomplete and help shortcuts and sends navigation and typed keys
 * to the autocomplete component. The caretPosition field is set from outside and anchors the text
 * scans that build the word around the caret, detect comments and a preceding "reference" keyword,
 * and place popups.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.SyntaxUtils;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NonNls;

/**
 * The class is registered as its own key listener only outside user-defined mode, where its key
 * handlers do nothing; its mouse handlers are registered in both modes.
 */
public class EditorPopup extends MouseMotionAdapter implements KeyListener, MouseListener {

    /**
     * Matched case-insensitively against the text just before the word at the caret by
     * isReference.
     */
    @NonNls
    public static final String REFERENCE = "reference";
    public static final int DELAY = 500;

    //width of the default tooltip cursor (12 x 12)
    private static final int WIGHT_CURSOR = 12;
    private static final int REFERENCE_LEN = REFERENCE.length();

    private final ScriptSuite scriptEditor;
    private final boolean usedDefined;
    private final JComponent text_area;
    /**
     * Written by mouse events, by timerHelpStart and by both location methods, so it holds
     * whichever of these ran last; readers get it through getPoint.
     */
    private Point point;
    /**
     * Set only through setCaretPosition and never read back from the editor here, so it must be
     * updated before the scanning and location methods run; the asserts expect it to be
     * non-negative.
     */
    private int caretPosition;
    private AutoComplete autoComplete;
    //creating timer and popup window for help
    private final HelpPanel helpPanel;
    /**
     * No code in this class assigns it after initialisation, so mouseMoved checks it against its
     * initial value of true.
     */
    private boolean helpOnDelay = true;
    /**
     * False until setAutocompleteOnDelay enables it, so typing letters starts no autocomplete
     * timer by default.
     */
    private boolean autocompleteOnDelay;
    private final ThinkScriptLafOwner lafOwner;

    public EditorPopup(ScriptSuite scriptEditor, boolean usedDefined, Set<String> userDefinedStudies, ThinkScriptLafOwner lafOwner, IFunctionProvider functionProvider) {

        this.scriptEditor = scriptEditor;
        this.lafOwner = lafOwner;
        this.usedDefined = usedDefined;
        this.text_area = scriptEditor.getTextControl();

        ScriptEditorConfiguration charting = scriptEditor.getScriptEditorConfiguration();

        String referenceRoot = charting.getThinkscriptReferenceUrl();
        helpPanel = new HelpPanel(functionProvider, this, scriptEditor, referenceRoot, lafOwner);

        //reset delay timer when showing popup menu
        scriptEditor.actionMenu.setListener(new ClipboardPopupMenu.Listener() {
            @Override
            public void onShow() {
                allTimersStop();
            }
        });

        // Runs last because the listeners it adds read helpPanel, and in user-defined mode it also
        // creates autoComplete.
        addListeners(userDefinedStudies, functionProvider);
    }

    public void setAutocompleteOnDelay(boolean autocompleteOnDelay) {
        this.autocompleteOnDelay = autocompleteOnDelay;
    }

    private void addListeners(Set<String> userDefinedStudies, IFunctionProvider functionProvider) {
        // Outside user-defined mode autoComplete stays null, which is why other methods check it
        // before use.
        if (usedDefined) {
            autoComplete = new AutoComplete(scriptEditor, this, userDefinedStudies, functionProvider,  lafOwner);
            text_area.addKeyListener(new UsedDefinedKeyAdapter());
        } else {
            text_area.addKeyListener(this);
        }
        text_area.addMouseListener(this);
        text_area.addMouseMotionListener(this);
    }


    /**
     * True when any popup is visible; the autocomplete checks run only when that component exists.
     */
    private boolean isUsedPopup() {
        return helpPanel.isShowing() || scriptEditor.actionMenu.isShowing() ||
                (autoComplete != null && (autoComplete.isUsedCompletePopup() || autoComplete.isUsedSuggestionPopup()));
    }

    /**
     * Returns null when the component is already visible, so an open popup is not moved, or when
     * the caret offset cannot be mapped to a view. Example: a caret rectangle at x 40, y 100 with
     * height 15 outside user-defined mode gives the point (52, 115), just below the caret line.
     */
    protected Point getLocationPopup(Component component) {
        if (!component.isVisible()) {
            assert caretPosition >= 0 : "#getLocationPopup(): caretPosition = " + caretPosition;
            Rectangle viewRect;
            try {
                viewRect = scriptEditor.modelToView(caretPosition);
            } catch (BadLocationException e) {
                return null;
            }
            double positionInTextX = viewRect.getX();
            double positionInTextY = viewRect.getY();

            int x = (int) (positionInTextX + (usedDefined ? 0 : WIGHT_CURSOR));
            int y = (int) (positionInTextY + viewRect.height);

            point = new Point(x, y);
            return point;
        }
        return null;
    }

    /**
     * Same calculation as getLocationPopup but without the visibility check; it also overwrites
     * point.
     */
    protected Point getCaretPoint() {
        assert caretPosition >= 0 : "#getLocationPopup(): caretPosition = " + caretPosition;
        Rectangle viewRect;
        try {
            viewRect = scriptEditor.modelToView(caretPosition);
        } catch (BadLocationException e) {
            return null;
        }
        double positionInTextX = viewRect.getX();
        double positionInTextY = viewRect.getY();

        int x = (int) (positionInTextX + (usedDefined ? 0 : WIGHT_CURSOR));
        int y = (int) (positionInTextY + viewRect.height);

        point = new Point(x, y);
        return point;
    }

    /**
     * Find constant contextually.
     *
     * @param prefix   The text immediately to left of the cursor.
     * @param suffix   The text immediately to the right of the cursor.
     */
    String findFullConstantName(String prefix, String suffix) {
        String text = scriptEditor.getText();
        int leftEdge;
        int rightEdge;

        char dot = '.';

        // The minus one steps to the character just before the prefix, where a qualifying dot
        // would be.
        leftEdge = caretPosition - prefix.length() - 1;

        if (checkPosition(leftEdge, text.length()) && text.charAt(leftEdge) == dot) {
            String subStr = getSubstringUntilDelimiter(leftEdge - 1, false);
            if (subStr != null)
                return subStr + dot + prefix + suffix;
        }

        // The offset just past the suffix, where a trailing dot would be.
        rightEdge = caretPosition + suffix.length();

        if (checkPosition(rightEdge, text.length()) && text.charAt(rightEdge) == dot) {
            String subStr = getSubstringUntilDelimiter(rightEdge + 1, true);
            if (subStr != null)
                return prefix + suffix + dot + subStr;
        }
        return null;
    }

    /**
     * Return text substring bounded with left and right delimiters
     *
     * @param beginPosition The position to start scanning at.
     * @param forward       Whether to scan forward or backward.
     * @return Text or null if not found.
     */
    private String getSubstringUntilDelimiter(int beginPosition, boolean forward) {
        String text = scriptEditor.getText();
        if (!checkPosition(beginPosition, text.length()))
            return null;

        StringBuilder prefix = new StringBuilder();
        int step = forward ? +1 : -1;
        for (int i = beginPosition; checkPosition(i, text.length()); i+=step) {
            char current = text.charAt(i);
            if (SyntaxUtils.isDelimiterChar(current))
                break;
            if (forward)
                prefix.append(current);
            else
                prefix.insert(0, current);
        }
        return prefix.length() == 0 ? null : prefix.toString();
    }

    /**
     * True when position is a valid index into a string of the given length.
     */
    private static boolean checkPosition(int position, int length) {
        return position >= 0 && position < length;
    }

    /**
     * Walks left from the caret and keeps every character until a delimiter or the start of the
     * text; returns an empty string when the caret is at 0 or directly after a delimiter.
     */
    protected String createPrefix() {
        String text = scriptEditor.getText();
        StringBuilder prefix = new StringBuilder();
        for (int i = caretPosition; i >= 1; --i) {
            char pre = text.charAt(i - 1);
            if (SyntaxUtils.isDelimiterChar(pre))
                break;

            prefix.insert(0, pre);
        }
        return prefix.toString();
    }

    /**
     * Like createPrefix, but the first dot met is kept and scanning goes on past it; after that,
     * characters are kept until isDelimiterChar reports a delimiter.
     */
    protected String createPrefix2() {
        String text = scriptEditor.getText();
        StringBuilder prefix = new StringBuilder();
        boolean hasDot = false; // scan at most one dot
        for (int i = caretPosition; i >= 1; i--) {
            char c = text.charAt(i - 1);
            if (hasDot) {
                if (SyntaxUtils.isDelimiterChar(c))
                    break;
            } else {
                if (c == '.')
                    hasDot = true;
                else if (SyntaxUtils.isDelimiterChar(c))
                    break;
            }
            prefix.insert(0, c);
        }
        return prefix.toString();
    }

    /**
     * Walks right from the caret, which is treated as pointing at the first suffix character, and
     * stops at a delimiter or the end of the text.
     */
    protected String createSuffix() {
        String text = scriptEditor.getText();
        StringBuilder suffix = new StringBuilder();
        for (int i = caretPosition; i < text.length(); i++) {
            char suff = text.charAt(i);
            if (SyntaxUtils.isDelimiterChar(suff))
                break;

            suffix.append(suff);
        }
        return suffix.toString();
    }

    /**
     * Timers are stopped before anything is hidden.
     */
    public void closeAllPopups() {
        allTimersStop();
        if (autoComplete != null) {
            autoComplete.hideAutoComplete();
            autoComplete.hideNoSuggestions();
        }
        closeHelpPopup();
    }

    /**
     * Uses the editor's live caret rather than the stored caretPosition.
     */
    public void showHelp() {
        helpPanel.showHelp(scriptEditor.getCaretPosition());
    }

    /**
     * Maps the view point to a model offset before asking the help panel.
     */
    public void showHelp(Point point) {
        helpPanel.showHelp(scriptEditor.viewToModel(point));
    }

    private void closeHelpPopup() {
        helpPanel.closeHelp();
    }

    public void allTimersStop() {
        if (autoComplete != null)
            autoComplete.timerStop();
        helpPanel.timerStop();
    }


    //this method gets called when moving mouse
    private void timerHelpStart(MouseEvent e) {
        allTimersStop();
        closeAllPopups();
        point = e.getPoint();
        helpPanel.timerStart();
    }

    public Point getPoint() {
        return point;
    }

    public void setCaretPosition(int caretPosition) {
        this.caretPosition = caretPosition;
    }

    public ScriptSuite getScriptEditor() {
        return scriptEditor;
    }

    //inserting text in TextArea
    public void insert(String text) {
        // clamp caret to text length
        int caretPosition = Math.min(scriptEditor.getCaretPosition(), scriptEditor.getText().length());
        try {
            scriptEditor.insertString(caretPosition, text);
        } catch (BadLocationException ignored) {
        }
    }

    /**
     * Ignored while any popup is showing, so moving the mouse does not dismiss an open popup.
     */
    public void mouseMoved(MouseEvent e) {
        if(helpOnDelay && !isUsedPopup()) {
            //close popups and reposition the helpPopupWindow to this point
            timerHelpStart(e);
        }

    }

    /**
     * Example: in "reference Foo" with the caret at 12 and createPrefix giving "Fo", pos is 10,
     * which is 'F', so the whitespace loop stops at once; pos becomes 9, and substring(0, 9) is
     * "reference", so the method returns true. It returns false when pos is at or past the text
     * end.
     */
    public boolean isReference() {
        String text = scriptEditor.getText();
        int pos = caretPosition - createPrefix().length();
        if (pos >= text.length())
            return false;
        for (;pos > 0; pos--) {
            char suff = text.charAt(pos);
            if (!Character.isWhitespace(suff))
                break;
        }
        pos--;
        return pos >= REFERENCE_LEN && REFERENCE.equalsIgnoreCase(text.substring(pos - REFERENCE_LEN, pos));
    }
    
    /**
     * lastIndexOf includes the caret's own index. Example: in "x\n# a" with the caret at 4, '#' is
     * at 2, '\n' at 1 and there is no '\r', so the result is true. When no '#' exists, both
     * comparisons fail and the result is false.
     */
    public boolean isInComment() {
        String text = scriptEditor.getText();
        int pos = caretPosition;
        int comment = text.lastIndexOf('#', pos);
        int newLine = text.lastIndexOf('\n', pos);
        int caretReturn = text.lastIndexOf('\r', pos);
        
        if (comment < newLine)
            return false;
        
        return comment > caretReturn;
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Registered only after autoComplete is created, so its handlers use that field without null
     * checks.
     */
    private class UsedDefinedKeyAdapter extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            char keyChar = e.getKeyChar();
            // Comparing keyChar with VK_ESCAPE works because Escape's key char is 27, the same
            // value; only letters start the autocomplete timer.
            if (autocompleteOnDelay && keyChar != KeyEvent.VK_ESCAPE && !isUsedPopup() && !helpPanel.isShowing() && Character.isLetter(keyChar)) {
                allTimersStop();
                closeAllPopups();
                autoComplete.timerStart();
            }
        }

        public void keyPressed(KeyEvent e) {
            // Every key press cancels pending timers before any shortcut is checked.
            allTimersStop();

            Character character = e.getKeyChar();
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
            KeyStroke undoKs = scriptEditor.getScriptEditorConfiguration().getUndoShortCut();
            // Undo does not return, so the same key still goes through the switch below.
            if (undoKs != null && undoKs.equals(ks)){
                scriptEditor.getUndoButton().undo();
            }
            KeyStroke autoKs = scriptEditor.getScriptEditorConfiguration().getAutoCompleteShortCut();
            // Alt+Escape opens the completion popup as an alternative to the configured shortcut.
            if ((autoKs != null && autoKs.equals(ks)) || (e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                if (!autoComplete.isUsedCompletePopup()) {
                    autoComplete.viewCompletePopup(true);
                    closeHelpPopup();
                }
                return;
            }

            KeyStroke helpKs = scriptEditor.getScriptEditorConfiguration().getHelpShortCut();
            if (helpKs != null && helpKs.equals(ks)){
                showHelp();
                return;
            }

            switch (e.getKeyCode()) {
                // Navigation keys are consumed only while a popup is visible, so the caret moves
                // normally otherwise.
                case KeyEvent.VK_UP:
                    closeHelpPopup();
                    if (isUsedPopup()) {
                        autoComplete.selectUp();
                        e.consume();
                    }
                    return;
                case KeyEvent.VK_DOWN:
                    closeHelpPopup();
                    if (isUsedPopup()) {
                        autoComplete.selectDown();
                        e.consume();
                    }
                    return;

                case KeyEvent.VK_PAGE_UP:
                    closeHelpPopup();
                    if (isUsedPopup()) {
                        autoComplete.selectPageUp();
                        e.consume();
                    }
                    return;
                case KeyEvent.VK_PAGE_DOWN:
                    closeHelpPopup();
                    if (isUsedPopup()) {
                        autoComplete.selectPageDown();
                        e.consume();
                    }
                    return;

                case KeyEvent.VK_BACK_SPACE:
                    closeHelpPopup();
                    autoComplete.removeLastCharacter();
                    return;

                // Consumed only while the completion popup is open, so the chosen entry is
                // inserted instead of a newline or space.
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_SPACE:

                    if (autoComplete.isUsedCompletePopup()) {
                        e.consume();
                        autoComplete.insertText();
                    }

                    closeHelpPopup();
                    return;

                case KeyEvent.VK_LEFT:
                
                // Left falls through to Right; both close help and refresh the autocomplete state.
                case KeyEvent.VK_RIGHT:
                    closeHelpPopup();
                    autoComplete.refresh();
                    return;
                case KeyEvent.VK_ESCAPE:

                    // Consumed only when a popup was visible, so Escape reaches other handlers
                    // otherwise.
                    if (isUsedPopup()) {
                        e.consume();
                    }
                    closeHelpPopup();
                    autoComplete.refresh();
                    return;
                default:
                    // Any other key is passed to autocomplete as a typed character.
                    closeHelpPopup();
                    autoComplete.addNewCharacter(character);
            }
        }
    }

    /**
     * Empty because key handling in user-defined mode belongs to UsedDefinedKeyAdapter.
     */
    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // Popups close only when the click lands somewhere other than the last recorded point.
        if (point != null && !point.equals(e.getPoint()))
            closeAllPopups();
        point = e.getPoint();
    }

    public void mousePressed(MouseEvent e) {
        boolean isCmdPlusClick = e.isMetaDown() && SwingUtilities.isLeftMouseButton(e);
        boolean isMac = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
        // On a Mac, Cmd plus left click counts as a right click.
        boolean isRightButtonClicked = (isMac && isCmdPlusClick) || SwingUtilities.isRightMouseButton(e);

        if (isRightButtonClicked) {
            // Moves focus to the text control before the context menu appears.
            scriptEditor.getTextControl().requestFocusInWindow();
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
