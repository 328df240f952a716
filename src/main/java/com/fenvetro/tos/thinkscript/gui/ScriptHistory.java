/*
 * Undo history for a script text pane, kept as text-and-caret snapshots with the newest first.
 * Each update pushes the previous snapshot, if it is older than 10 ms, then schedules a new
 * snapshot. undo pops the newest state and restores it while an EventController guard turns the
 * resulting update into a no-op. The listener hears of each push and pop, and the first focus gain
 * empties the list.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.gui.util.EventController;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class ScriptHistory {
    private static final int HISTORY_SIZE = 50;

    private final LinkedList<TextState> sourceHistory = new LinkedList<>();
    private final ScriptTextPane suite;
    private final EventController ec = new EventController();
    private ScriptHistoryListener listener;
    /**
     * Latest snapshot, pushed into the history by the next update; it is null until the first
     * snapshot is taken.
     */
    private TextState prevState;

    public ScriptHistory(ScriptTextPane suite) {
        this.suite = suite;

        suite.getDefaultStyle();

        suite.addScriptListener(new ScriptTextPane.ScriptBodyListener() {
            @Override
            public void onUpdate() {
                ScriptHistory.this.onUpdate();
            }

            @Override
            public void onProgrammaticUpdate() {
                ScriptHistory.this.onUpdate();
            }
        });

        suite.getTextControl().addFocusListener(new FocusAdapter() {
            boolean isFirstEvent = true;

            @Override
            public void focusGained(FocusEvent e) {
                // Only the first focus gain clears the history.
                if (!isFirstEvent) {
                    return;
                }
                sourceHistory.clear();
                isFirstEvent = false;
            }
        });
    }

    private void onUpdate() {
        if (ec.busy()) {
            return;
        }
        // push the previous state into history
        if (prevState != null && System.currentTimeMillis() - prevState.getTime() > 10) {
            addState(prevState);
        }
        getStateLater();
    }

    private void addState(TextState state) {
        // At 50 entries the oldest one, at the end, is dropped before the new state is checked.
        if (sourceHistory.size() >= HISTORY_SIZE) {
            sourceHistory.removeLast();
        }
        // A state equal to the newest entry is not added twice.
        if (!sourceHistory.isEmpty() && sourceHistory.getFirst().equals(state)) {
            return;
        }
        sourceHistory.addFirst(state);
        notifyListener();
    }

    public boolean isEmpty() {
        return sourceHistory.isEmpty();
    }

    private TextState take() {
        if (sourceHistory.isEmpty()) {
            return null;
        }
        TextState state = sourceHistory.removeFirst();
        notifyListener();
        return state;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onScriptHistoryStateUpdate();
        }
    }

    public void setListener(ScriptHistoryListener listener) {
        this.listener = listener;
    }

    public void forceHistory() {
        TextState holdState = null;
        if (prevState != null) {
            holdState = prevState;
        }
        saveState();
        // The older snapshot is pushed only if its text differs from the new one, so the current
        // text ends up as the newest entry.
        if (holdState != null && !holdState.getSource().equals(prevState.getSource())) {
            addState(holdState);
        }
        addState(prevState);
    }

    public void undo() {
        TextState state = take();
        if (state == null) {
            return;
        }
        // While the guard is held, the update caused by setText returns early, so restoring pushes
        // no state; the snapshot is requested explicitly instead.
        ec.enter();
        try {
            suite.setText(state.getSource());
            getStateLater();
        } finally {
            ec.leave();
        }
        suite.setCaretPosition(state.getPosition());
    }

    private void getStateLater() {
        // Runs later on the event dispatch thread, after the current update has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                saveState();
            }
        });
    }

    private void saveState() {
        int caretPosition = suite.getCaretPosition();
        prevState = new TextState(System.currentTimeMillis(), caretPosition, suite.getText());
    }

    public interface ScriptHistoryListener {
        void onScriptHistoryStateUpdate();
    }
}
