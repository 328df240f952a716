/*
 * Highlights matching and unbalanced brackets in a ScriptTextPane as the caret moves or the mouse
 * hovers. The constructor registers the instance as caret and mouse-motion listener, so creating
 * it is all a caller does. Each event schedules work on the Swing event thread that rescans the
 * whole text: refresh rebuilds the bracket pairs, clears the marks of correct pairs and marks
 * incorrect ones, and then paintBracket highlights the one correct pair under the caret or
 * pointer. Comments starting with '#' and quoted strings are skipped while pairing, and ';' ends a
 * statement, marking still open round and square brackets incorrect.
 */
package com.fenvetro.tos.thinkscript.gui.editor.coloring;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class BracketController extends MouseMotionAdapter implements CaretListener {

    public enum BracketType {
        SQUARE, ROUND, FIGURE
    }

    private final ScriptTextPane scriptTextPane;

    public BracketController(ScriptTextPane scriptTextPane) {
        this.scriptTextPane = scriptTextPane;
        scriptTextPane.addCaretListener(this);
        scriptTextPane.getTextControl().addMouseMotionListener(this);
    }

    /**
     * Open brackets are pushed to the front of the list, so a closer is matched with the most
     * recent still open bracket of the same type, skipping other types. For "([)]" the ')' at 2
     * passes the open '[' at 1 and closes '(' at 0, then ']' at 3 closes '[' at 1, and both pairs
     * count as correct. A closer with no open bracket of its type is ignored and never
     * highlighted.
     */
    private static List<BracketLocation> createBracketLocation(String text) {
        LinkedList<BracketLocation> location = new LinkedList<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isOpen(c)) {
                BracketLocation loc = new BracketLocation(i, getBracketType(text.charAt(i)));
                location.addFirst(loc);
            } else if (isClose(c)) {
                for (BracketLocation loc : location) {
                    if (loc.hasEnd())
                        continue;
                    if (loc.getType() == getBracketType(text.charAt(i))) {
                        loc.closeBracket(i, true);
                        break;
                    }
                }
            } else if (c == ';') {
                // a statement end leaves any still open round or square bracket unbalanced
                for (BracketLocation loc : location)
                    if (!loc.hasEnd() && loc.type != BracketType.FIGURE)
                        loc.setIncorrect();
            } else if (c == '#') {
                // Stops on the newline itself; the for-loop increment then steps past it.
                while (i < text.length() && text.charAt(i) != '\n')
                    i++;
            } else if (IdentifierUtils.isQuote(text.charAt(i))) {
                // Starts by stepping off the opening quote and stops on the closing one, which the
                // for-loop increment skips; an unterminated string consumes the rest of the text.
                do {
                    i++;
                } while (i < text.length() && (!IdentifierUtils.isQuote(text.charAt(i))));
            }
        }
        return location;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Redrawing is deferred to the event thread rather than done inside the listener call.
        redrawLater(e);
    }

    private void redrawLater(final MouseEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The mouse point is converted to a text offset only when the task runs.
                redrawForMouseAction(convertViewToModel(e));
            }
        });
    }

    @Override
    public void caretUpdate(final CaretEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The caret offset is captured from the event, but the text is read later when the
                // task runs.
                redrawForKeyboardAction(e.getDot());
            }
        });
    }

    private int convertViewToModel(MouseEvent e) {
        return scriptTextPane.viewToModel(e.getPoint());
    }

    private void redrawForMouseAction(int caretPosition) {
        // Offset 0 looks at the character under the pointer, which must be an open or close
        // bracket.
        paintBracket(caretPosition, 0, refresh(), scriptTextPane.getText());
    }

    private void redrawForKeyboardAction(int caretPosition) {
        // Offset 1 makes a close bracket count when it is just before the caret, as after typing
        // it; an open bracket still counts only when it is at the caret.
        paintBracket(caretPosition, 1, refresh(), scriptTextPane.getText());
    }

    /**
     * Clears highlights at both ends of each correct pair and marks incorrect brackets, including
     * any open bracket that never closed; the end of an unclosed bracket is skipped since it holds
     * no valid offset.
     */
    private List<BracketLocation> refresh() {
        String text = scriptTextPane.getText();
        List<BracketLocation> location = createBracketLocation(text);
        for (BracketLocation loc : location) {
            if (loc.isCorrect()) {
                scriptTextPane.undoHighlightBracket(loc.getStart());
                scriptTextPane.undoHighlightBracket(loc.getEnd());
            } else {
                scriptTextPane.highlightIncorrectBracket(loc.getStart());
                if (loc.hasEnd())
                    scriptTextPane.highlightIncorrectBracket(loc.getEnd());
            }
        }
        return location;
    }

    private void paintBracket(int caretPosition, int offset, List<BracketLocation> location, String text) {
        // Offset 0 is never handled. With offset 1 the caret may sit at the end of the text: in
        // "(a)" a caret at 3 checks ')' at 2 and highlights offsets 0 and 2, while a mouse
        // position of 3 returns early.
        if (caretPosition <= 0 || caretPosition >= text.length() + offset)
            return;
        for (BracketLocation loc : location) {
            // Only correct pairs are highlighted, and the first match stops the loop so one pair
            // is highlighted per event.
            if (loc.isCorrect() && ((isClose(text.charAt(caretPosition - offset)) && loc.getEnd() == caretPosition - offset) ||
                ((caretPosition < text.length()) && isOpen(text.charAt(caretPosition)) && loc.getStart() == caretPosition))) {
                scriptTextPane.highlightBracket(loc.getStart());
                scriptTextPane.highlightBracket(loc.getEnd());
                return;
            }
        }
    }

    private static boolean isOpen(char c) {
        return c == '(' || c == '[' || c == '{';
    }

    private static boolean isClose(char c) {
        return c == ')' || c == ']' || c == '}';
    }

    /**
     * Returns null for any other character; callers pass only characters already accepted by
     * isOpen or isClose.
     */
    private static BracketType getBracketType(char c) {
        switch (c) {
            case '(':
            case ')':
                return BracketType.ROUND;
            case '[':
            case ']':
                return BracketType.SQUARE;
            case '{':
            case '}':
                return BracketType.FIGURE;
            default:
                return null;
        }
    }

    /**
     * One open bracket with its optional closing offset and its balance state, built and read only
     * by createBracketLocation and the redraw methods.
     */
    private static class BracketLocation {

        private final int start;
        private int end;
        /**
         * correct is true only after a matching close without an earlier ';'; incorrect is a
         * sticky mark from ';' that keeps correct false even if the bracket is closed later.
         */
        private boolean hasEnd, correct, incorrect;
        private final BracketType type;

        private BracketLocation(int start, BracketType type) {
            this.start = start;
            this.type = type;
            // Placeholder end for a bracket that has not been closed; read only after hasEnd is
            // true.
            this.end = Integer.MIN_VALUE;
            this.correct = hasEnd = false;
        }

        public void closeBracket(int end, boolean isCorrect) {
            this.end = end;
            // A bracket already marked incorrect by ';' stays incorrect even when its closer is
            // found.
            this.correct = isCorrect && !incorrect;
            this.hasEnd = true;
        }

        public void setIncorrect() {
            this.incorrect = true;
            this.correct = false;
        }

        public boolean hasEnd() {
            return hasEnd;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public boolean isCorrect() {
            return correct;
        }

        public BracketType getType() {
            return type;
        }
    }
}
