/*
 * Turns key presses on the chart panel into chart commands. Escape, Ctrl and Delete are handled
 * directly in keyPressed and keyReleased. Undo, redo, duplicate, the dialogs and zoom are built as
 * actions by createActionMap and handed to the configuration provider, which binds them to
 * keyboard shortcuts. registerListeners must be called once, after the chart panel exists, to
 * attach both paths. The last pressed key event is kept as shared state so isCtrlPressed can
 * report the Ctrl modifier; releasing a key or losing focus clears it.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.toschart.actions.undo.ExtendedUndoManager;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.shortcuts.Shortcuts;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettings;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * Handler of key-related actions for chart. Current implementation provides customizable keyboard shortcuts,
 * reacts to Delete button and delivers corresponding events to other subsystems
 */
public class ChartKeyHandler extends KeyAdapter {
    private final ChartContext context;
    /**
     * Most recent keyPressed event, or null after any key release or focus loss; isCtrlPressed
     * reads its modifier mask.
     */
    private KeyEvent lastPressedEvent;
    /**
     * Guards against a second registration, which would attach the key listener, shortcuts and
     * focus listener twice.
     */
    private boolean registered;

    public ChartKeyHandler(ChartContext context) {
        this.context = context;
    }

    /**
     * Register KeyboardAction for given chart
     */
    public void registerListeners() {
        if (registered) {
            throw new IllegalStateException("Key handler already registered!");
        }
        registered = true;

        JPanel chartPanel = context.getEventManager().getChart().getChartPanel();
        chartPanel.addKeyListener(this);

        Map<Shortcuts, AbstractAction> actions = createActionMap();
        // The provider receives the panel as well as the map, so binding shortcuts to actions is
        // its job; the map only says what each shortcut does.
        context.getConfigurationProvider().initKeyboardShortcuts(actions, chartPanel);

        // Clearing on focus loss keeps isCtrlPressed from reporting a Ctrl that was released while
        // another component had focus, since this panel never sees that release.
        chartPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                lastPressedEvent = null;
            }
        });
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Recorded before the switch, so every key updates what isCtrlPressed sees, including keys
        // not handled below.
        lastPressedEvent = e;
        Commands commands = context.getCommands();

        // Following keys are not customizable, they are handled here directly.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                commands.cancelActivePaintableModification();
                return;

            // Pressing Ctrl only repaints the active drawing's layer; the same repaint runs on
            // release, so the drawing is redrawn in both Ctrl states.
            case KeyEvent.VK_CONTROL:
                handleDrawingsCtrlEvent();
                return;

            // Delete does nothing when no drawing is active.
            case KeyEvent.VK_DELETE:
                Drawing activeDrawing = context.getActiveDrawing();
                if (activeDrawing != null) {
                    commands.removeDrawing(activeDrawing);
                }
                return;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Any key release clears the record, so releasing a letter key while still holding Ctrl
        // makes isCtrlPressed return false until the next key press.
        lastPressedEvent = null;

        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            handleDrawingsCtrlEvent();
        }
    }

    /**
     * Create map which contain linking between KeyBoard Shortcut consts and corresponding actions
     *
     * @return map KeyBoard Shortcut consts -> AbstractAction
     */
    public Map<Shortcuts, AbstractAction> createActionMap() {

        ExtendedUndoManager undoManager = context.getUndoManager();
        // EnumMap holds one action per shortcut; a later put for the same constant would replace
        // the earlier one.
        Map<Shortcuts, AbstractAction> map = new EnumMap<>(Shortcuts.class);

        // Allows to access Undo related command
        map.put(Shortcuts.UNDO, undoManager.getUndoAction());

        // Allows to access Redo related command
        map.put(Shortcuts.REDO, undoManager.getRedoAction());

        map.put(Shortcuts.DUPLICATE_DRAWING, createDuplicateDrawingAction());

        // Each dialog shortcut first fires DEACTIVATED through finishChartActivity, so chart
        // activity ends before the dialog opens.
        map.put(Shortcuts.STUDIES_DIALOG, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                finishChartActivity();
                context.getCommands().editStudies();
            }
        });

        map.put(Shortcuts.SETTINGS_DIALOG, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                finishChartActivity();
                ChartSettingsDialog.createDialog(context).showDialog();
            }
        });

        map.put(Shortcuts.TIMEFRAME_SETTINGS_DIALOG, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                finishChartActivity();
                Dialogs.showDialog(TimeFrameSettings.buildDialog(context));
            }
        });

        // Zoom shortcuts go straight to the base model without deactivating the chart.
        map.put(Shortcuts.ZOOM_IN, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                context.getBaseModel().zoomIn();
            }
        });
        map.put(Shortcuts.ZOOM_OUT, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                context.getBaseModel().zoomOut();
            }
        });
        return map;
    }

    private AbstractAction createDuplicateDrawingAction() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Duplication needs an active drawing that is not still being created and that
                // sits on an indicator panel; otherwise the shortcut does nothing.
                Drawing drawing = context.getActiveDrawing();
                if (drawing == null) return;
                if (drawing.takeController().isCreationMode()) return;
                if (drawing.getIndicatorPanel() == null) return;

                // With no stored mouse event the drawing is always duplicated. With one, it is
                // duplicated only when the pointer is inside the drawing's own indicator panel, or
                // when the drawing is shared and the pointer is inside the indicator panel of the
                // subgraph under the mouse; any other pointer position returns without
                // duplicating.
                MouseEvent me = context.getMouseEvent();
                if (me != null) {
                    if (drawing.getIndicatorPanel().getBounds().contains(me.getPoint())) {
                        drawing.executeDuplicateAction();
                        return;
                    } else {
                        SubgraphController<?> sg = context.getCommands().getChart().getSubGraphUnderMouse(me);
                        if (sg != null) {
                            if (drawing.isShared() && sg.getView().getIndicatorPanel().getBounds().contains(me.getPoint())) {
                                drawing.executeDuplicateAction();
                                return;
                            }
                        }
                    }
                    return;
                }
                drawing.executeDuplicateAction();
            }
        };
    }

    private void finishChartActivity() {
        Chart chart = context.getCommands().getChart();
        chart.fireChartEvent(ChartEventType.DEACTIVATED, null);
    }

    /**
     * Example: pressing Ctrl stores an event whose getModifiersEx includes CTRL_DOWN_MASK, so this
     * returns true. Pressing A while holding Ctrl keeps it true, but the first key release resets
     * it to false.
     */
    public boolean isCtrlPressed() {
        if (lastPressedEvent == null) {
            return false;
        }

        return ((lastPressedEvent.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0);
    }

    private void repaintActiveLayer() {
        context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
    }

    /**
     * Repaints only when a drawing is active, and then only the active pane layer is refreshed.
     */
    private void handleDrawingsCtrlEvent() {
        if (context.getActiveDrawing() != null) {
            repaintActiveLayer();
        }
    }
}
