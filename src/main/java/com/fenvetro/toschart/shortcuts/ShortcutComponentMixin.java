/*
 * Wraps a chart component in a BorderLayout panel and installs keyboard shortcuts on that panel.
 * Actions from every provider are merged into one EnumMap, and the merged map is handed to the
 * ChartShortcutsService together with the new panel. The panel is then returned inside a
 * CloseableBufferedComponent.
 */
package com.fenvetro.toschart.shortcuts;

import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.shortcuts.api.ChartShortcutsService;
import com.fenvetro.toschart.shortcuts.api.ShortcutsProvider;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShortcutComponentMixin<L> extends WholeComponentMixin<L> {
    private final List<ShortcutsProvider> providers;

    private final ChartShortcutsService service;

    public ShortcutComponentMixin(final ChartShortcutsService service, final ShortcutsProvider... providers) {
        this.service = service;
        // The varargs array is wrapped read-only, so the provider order fixed here is the order in
        // which wrapChart merges them.
        this.providers = Collections.unmodifiableList(Arrays.asList(providers));
    }

    @Override
    public CloseableBufferedComponent wrapChart(final JComponent chart, final L laf) {
        JPanel result = new JPanel(new BorderLayout());
        result.add(chart);
        Map<Shortcuts, AbstractAction> actions = new EnumMap<>(Shortcuts.class);
        for (ShortcutsProvider provider : providers) {
            for (Map.Entry<Shortcuts, AbstractAction> entry : provider.getShortcuts().entrySet()) {
                Shortcuts key = entry.getKey();
                // A key supplied by two providers aborts the wrap with IllegalStateException
                // rather than letting the later action replace the earlier one.
                if (actions.containsKey(key)) {
                    throw new IllegalStateException("");
                }
                actions.put(key, entry.getValue());
            }
        }
        service.initKeyboardShortcuts(actions, result);
        return new CloseableBufferedComponent(result);
    }
}
