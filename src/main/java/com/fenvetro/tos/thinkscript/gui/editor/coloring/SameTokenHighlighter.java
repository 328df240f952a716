/*
 * Highlights every user token whose text matches, ignoring case, the token under the mouse in a
 * script pane. Each mouse move is queued on the event thread; it records the location and calls
 * redraw. redraw undoes the styles of the tokens it highlighted last, then styles and remembers
 * the new matches. Around a pane redraw, beforeRedraw forgets the remembered tokens without
 * undoing them, and onRedrawDone applies the highlight again.
 */
package com.fenvetro.tos.thinkscript.gui.editor.coloring;

import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class SameTokenHighlighter extends MouseMotionAdapter {

    private final ScriptTextPane scriptTextPane;
    private final List<Token> tokens2undo = new ArrayList<>();
    private Token prevHighlightedToken;
    private Point lastMouseLocation;

    public SameTokenHighlighter(final ScriptTextPane scriptTextPane) {
        this.scriptTextPane = scriptTextPane;
        scriptTextPane.getTextControl().addMouseMotionListener(this);
    }

    public void beforeRedraw() {
        tokens2undo.clear();
    }

    public void onRedrawDone() {
        redraw();
    }


    @Override
    public void mouseMoved(final MouseEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                lastMouseLocation = e.getPoint();
                redraw();
            }
        });
    }

    private void redraw() {
        if (scriptTextPane.isRedrawingNeeded() || lastMouseLocation == null)
            return;
        Token res = scriptTextPane.findUserTokenByPosition(lastMouseLocation);
        // prevHighlightedToken is not reset by beforeRedraw, so highlighting is reapplied only
        // when a different token object is found under the mouse.
        if (res == prevHighlightedToken)
            return;


        prevHighlightedToken = res;
        for (Token token : tokens2undo) {
            scriptTextPane.undoStyle(token);
        }
        tokens2undo.clear();
        if (res == null)
            return;

        for (Token token : scriptTextPane.getAllUserTokens()) {
            if (token.image.equalsIgnoreCase(res.image)) {
                scriptTextPane.highlightWords(token);
                tokens2undo.add(token);
            }
        }
    }

}
