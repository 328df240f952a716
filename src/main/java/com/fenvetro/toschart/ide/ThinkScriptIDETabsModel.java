/*
 * Keeps a JTabbedPane of script editor tabs in step with the shared open-tabs registry and reports
 * changes to a Listener. Adding a tab registers it and selects it; deleting removes it by script
 * id, unregisters it and fires the selection model's change listeners by hand. Whenever a close or
 * delete leaves the pane empty, onAllTabsAreClosed is sent, and every selection change that leaves
 * a tab selected is forwarded as onChangeActiveTab. The casts assume each component in the pane
 * implements ThinkScriptIdeTab.
 */
package com.fenvetro.toschart.ide;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import org.jetbrains.annotations.NotNull;

public class ThinkScriptIDETabsModel implements IdeEditorListener {
    private final TabbedPaneComponent tabbedPaneComponent;
    private final JTabbedPane tabbedPane;
    private final Listener modelChangesListener;

    /**
     * Singleton registry shared with other users of getInstance, so registration here is visible
     * outside this model.
     */
    private final ThinkScriptIDEOpenTabsRegistry openTabs = ThinkScriptIDEOpenTabsRegistry.getInstance();

    public ThinkScriptIDETabsModel(final TabbedPaneComponent tabbedPaneComponent, final Listener modelChangesListener) {
        this.tabbedPaneComponent = tabbedPaneComponent;
        this.modelChangesListener = modelChangesListener;

        tabbedPane = tabbedPaneComponent.getTabbedPane();
        tabbedPane.addChangeListener(e -> {
            // The selected component can be null while tabs are being removed, so the listener is
            // only told about a real tab.
            if (hasOpenTabs() && getCurrentActiveTab() != null) {
                modelChangesListener.onChangeActiveTab(getCurrentActiveTab());
            }
        });
    }

    @Override
    public void onEditedScriptChanged(@NotNull final ThinkScriptIdeTab esp) {
        // Matches by equals on the component and renames every matching index, not just the first.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getComponentAt(i).equals(esp)) {
                tabbedPane.setTitleAt(i, esp.getTabTitle());
            }
        }
    }

    @Override
    public void onSaveChanges(final ThinkScriptIdeTab esp) {
        // After a save only the tab title needs refreshing, so the edit handler is reused.
        onEditedScriptChanged(esp);
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public ThinkScriptIdeTab getCurrentActiveTab() {
        return (ThinkScriptIdeTab) tabbedPane.getSelectedComponent();
    }

    public boolean hasOpenTabs() {
        return tabbedPane.getTabCount() > 0;
    }

    public void updateTabContent(final ScriptCode scriptCode) {
        // Stops at the first tab with the same script id; with no match nothing changes.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final ThinkScriptIdeTab esp = (ThinkScriptIdeTab)tabbedPane.getComponentAt(i);

            if (esp.getScriptId().equals(scriptCode.getId())) {
                esp.updateScriptCode(scriptCode);

                tabbedPane.setTitleAt(i, esp.getTabTitle());
                return;
            }
        }
    }

    /**
     * Selecting fires the pane's change listener, and the result is the now-selected tab, or empty
     * when no tab has this id.
     */
    public Optional<ThinkScriptIdeTab> selectTab(final String scriptId) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final ThinkScriptIdeTab esp = (ThinkScriptIdeTab) tabbedPane.getComponentAt(i);

            if (scriptId.equals(esp.getScriptId())) {
                tabbedPane.setSelectedIndex(i);

                return Optional.of((ThinkScriptIdeTab) tabbedPane.getSelectedComponent());
            }
        }

        return Optional.empty();
    }

    public void addActiveTab(final EditScriptIdePanel esp, final Supplier<Boolean> confirmation, final Runnable closeAction) {
        // Order matters: the tab cleans up first, then the caller's action, and only then is the
        // count checked, so the all-closed event comes last.
        final Runnable onClose = () -> {
            esp.onCloseTab();
            closeAction.run();

            if (!hasOpenTabs()) {
                fireAllTabsClosed();
            }
        };

        final String tabTitle = esp.getTabTitle();

        tabbedPaneComponent.addTab(tabTitle, esp, confirmation, onClose);

        // The tab is registered after it is in the pane, so the registry only lists tabs the pane
        // holds.
        openTabs.registerTab(esp);

        if (tabbedPane.getTabCount() == 1) {
            //deselect first so the following selection fires a change event
            tabbedPane.setSelectedIndex(-1);
        }

        tabbedPane.setSelectedComponent(esp);
    }

    public void deleteTab(final String scriptId) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final ThinkScriptIdeTab esp = (ThinkScriptIdeTab) tabbedPane.getComponentAt(i);

            if (scriptId.equals(esp.getScriptId())) {
                tabbedPane.remove(i);

                // The cast requires the pane's model to be a DefaultSingleSelectionModel; firing
                // its listeners lets the constructor's listener report the tab that is selected
                // after removal.
                final DefaultSingleSelectionModel m = (DefaultSingleSelectionModel) tabbedPane.getModel();
                //manually fires model change event
                Arrays.stream(m.getChangeListeners()).forEach(l -> l.stateChanged(new ChangeEvent(this)));

                openTabs.unregisterTab(esp);
            }
        }

        // Fires whenever the pane ends up empty, even if no tab matched the id.
        if (!hasOpenTabs()) {
            fireAllTabsClosed();
        }
    }

    /**
     * Collects, in pane order, the tabs whose current state is not saved; empty when every tab is
     * saved.
     */
    public List<ThinkScriptIdeTab> getTabsWithUnsavedChanges() {
        final List<ThinkScriptIdeTab> tabs = new ArrayList<>();

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final ThinkScriptIdeTab esp = (ThinkScriptIdeTab) tabbedPane.getComponentAt(i);

            if (!esp.isCurrentScriptStateSaved()) {
                tabs.add(esp);
            }
        }

        return tabs;
    }

    public List<ThinkScriptIdeTab> getAllTabs() {
        final List<ThinkScriptIdeTab> tabs = new ArrayList<>();

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            final ThinkScriptIdeTab esp = (ThinkScriptIdeTab) tabbedPane.getComponentAt(i);
            tabs.add(esp);
        }

        return tabs;
    }

    private void fireAllTabsClosed() {
        modelChangesListener.onAllTabsAreClosed();
    }

    /**
     * Receives the two events this model raises: the pane becoming empty and a new active tab.
     */
    public interface Listener {
        void onAllTabsAreClosed();

        void onChangeActiveTab(ThinkScriptIdeTab tab);
    }
}
