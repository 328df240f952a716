package com.fenvetro.toschart.ide;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Registry to store references for opened scripts.
 */
public final class ThinkScriptIDEOpenTabsRegistry {

    /**
     * Created lazily on the first getInstance call, without synchronization.
     */
    private static ThinkScriptIDEOpenTabsRegistry instance;

    /**
     * Keyed by script id, so registering a tab with an id already present replaces the earlier
     * tab.
     */
    private final Map<String, ThinkScriptIdeTab> openTabs = new HashMap<>();

    private ThinkScriptIDEOpenTabsRegistry() {
    }

    public static ThinkScriptIDEOpenTabsRegistry getInstance() {
        if (instance == null) {
            instance = new ThinkScriptIDEOpenTabsRegistry();
        }
        return instance;
    }

    /**
     * Returns reference for opened script with provided {@code name} if any.
     */
    public Optional<ThinkScriptIdeTab> findTab(String name) {
        // A linear scan over the tabs by current name. name must not be null. If names repeat,
        // which tab is found depends on HashMap order.
        return openTabs.values().stream().filter(tab -> name.equals(tab.getScriptName())).findFirst();
    }

    /**
     * Adds reference for opened script.
     */
    public void registerTab(ThinkScriptIdeTab tab) {
        openTabs.put(tab.getScriptId(), tab);
    }

    /**
     * Removes script reference.
     */
    public void unregisterTab(ThinkScriptIdeTab tab) {
        openTabs.remove(tab.getScriptId());
    }

    /**
     * Returns collection with all registered tabs.
     */
    public Collection<ThinkScriptIdeTab> getAllTabs() {
        // A live view of the map: it shows later changes, and removing through it unregisters
        // tabs.
        return openTabs.values();
    }
}
