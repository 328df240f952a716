/*
 * Holds a chart's stored state: indicators grouped by subgraph id, style settings, group id,
 * drawings, disabled explanation messages and encoded pattern and mixin strings. Indicator edits
 * go through setIndicatorsToSubgraph or the replace methods, which write a new list into the
 * subgraph model, rebuild the flat allIndicators list and queue SUBGRAPHS_CHANGED. Queued events
 * are kept once each and fired later on the Swing event thread, or earlier through
 * firePendingEvents, while style and group-id changes go straight to fireEvent. Replacement
 * listeners hear of each indicator swap after the subgraph lists are updated.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphModel;
import com.fenvetro.toschart.control.subgraph.VolumeSubgraphModel;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.likefolio.core.LikefolioSubgraphModel;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.utils.collections.FilterableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class ChartModel extends SubscribableModel<ChartModelEvent> {
    /**
     * Ordered by SUBGRAPH_ID_COMPARATOR, so every scan over subgraphs here (remove, replace,
     * rebuilding allIndicators) follows that comparator's order, not insertion order.
     */
    private final Map<SubgraphId, SubgraphStorableModel> subgraphModels = new TreeMap<>(SubgraphId.SUBGRAPH_ID_COMPARATOR);
    private StyleSettings styleSettings = new StyleSettings();
    private String groupId;
    private OldDrawingStorage drawingStorage = new OldDrawingStorage();
    private List<BuiltinExplanationMessage.MessageType> disabledMessageTypes = new ArrayList<>(0);
    private String encodedPatternsModel;
    private String encodedMixinsState;

    /**
     * Flat list of the non-null indicators of every subgraph, rebuilt from scratch on each
     * SUBGRAPHS_CHANGED; edits made directly on a subgraph model do not reach it until the next
     * rebuild.
     */
    private final FilterableList<Indicator> allIndicators = new FilterableList<>();

    /**
     * A set, so each event kind waits at most once; insertion order fixes the order in which
     * queued events are fired.
     */
    private final Set<ChartModelEvent> pendingEvents = new LinkedHashSet<>();

    /**
     * Excluded from Java serialization; filled through addIndicatorReplacementListener.
     */
    private final transient List<IndicatorReplacementListener> indicatorReplacementListeners = new ArrayList<>();

    /**
     * Seeds the three built-in subgraphs the typed getters below rely on; after setSubgraphModels
     * drops a key those getters return null, and a value of another type makes their cast throw
     * ClassCastException.
     */
    public ChartModel() {
        subgraphModels.put(SubgraphId.SYMBOL_ID, new SymbolSubgraphModel());
        subgraphModels.put(SubgraphId.VOLUME_ID, new VolumeSubgraphModel());
        subgraphModels.put(SubgraphId.LIKEFOLIO_ID, new LikefolioSubgraphModel());
    }

    public Map<SubgraphId, SubgraphStorableModel> getSubgraphModels() {
        return subgraphModels;
    }

    public void setSubgraphModels(Map<SubgraphId, SubgraphStorableModel> subgraphModels) {
        // Copies first so that passing in the map returned by getSubgraphModels, the same
        // instance, is not emptied by clear before putAll reads it.
        Map<SubgraphId, SubgraphStorableModel> newSubgraphModels = new HashMap<>(subgraphModels);
        this.subgraphModels.clear();
        this.subgraphModels.putAll(newSubgraphModels);
        smartFireEvent(ChartModelEvent.SUBGRAPHS_CHANGED);
    }

    public StyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(StyleSettings styleSettings) {
        this.styleSettings = styleSettings;
        fireEvent(ChartModelEvent.STYLE_SETTINGS_CHANGED);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        // A null id is stored but announces nothing.
        if (groupId != null) {
            fireEvent(ChartModelEvent.GROUP_ID_CHANGED);
        }
    }

    public OldDrawingStorage getDrawingStorage() {
        return drawingStorage;
    }

    public void setDrawingStorage(OldDrawingStorage drawingStorage) {
        this.drawingStorage = drawingStorage;
    }

    public List<BuiltinExplanationMessage.MessageType> getDisabledMessageTypes() {
        return disabledMessageTypes;
    }

    public void setDisabledMessageTypes(List<BuiltinExplanationMessage.MessageType> disabledMessageTypes) {
        this.disabledMessageTypes = disabledMessageTypes;
    }

    public SymbolSubgraphModel getSymbolSubgraphModel() {
        return (SymbolSubgraphModel) subgraphModels.get(SubgraphId.SYMBOL_ID);
    }

    public VolumeSubgraphModel getVolumeSubgraphModel() {
        return (VolumeSubgraphModel) subgraphModels.get(SubgraphId.VOLUME_ID);
    }

    public LikefolioSubgraphModel getLikefolioSubgraphModel() {
        return (LikefolioSubgraphModel) subgraphModels.get(SubgraphId.LIKEFOLIO_ID);
    }

    /**
     * Removes the indicator from the first subgraph holding it and stops; an indicator on no
     * subgraph changes nothing and queues no event.
     */
    void remove(Indicator indicator) {
        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : this.subgraphModels.entrySet()) {
            SubgraphStorableModel subgraphStorableModel = entry.getValue();
            if (subgraphStorableModel.getStoreableIndicatorsRO().contains(indicator)) {
                List<Indicator> storeableIndicators = new ArrayList<>(subgraphStorableModel.getStoreableIndicatorsRO());
                storeableIndicators.remove(indicator);
                setIndicatorsToSubgraph(entry.getKey(), storeableIndicators);
                break;
            }
        }
    }

    /**
     * Puts newInstance at the old one's position in the first subgraph that holds it, e.g. [A, B,
     * C] with B replaced by X: index 1, remove gives [A, C], insert gives [A, X, C]. Listeners are
     * told only on a hit, and the result says whether one happened.
     */
    boolean replaceIndicator(Indicator oldInstance, Indicator newInstance) {
        boolean oldIndicatorFound = false;
        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : this.subgraphModels.entrySet()) {
            SubgraphStorableModel subgraphStorableModel = entry.getValue();
            if (!subgraphStorableModel.getStoreableIndicatorsRO().contains(oldInstance)) {
                continue;
            }
            oldIndicatorFound = true;
            List<Indicator> storeableIndicators = new ArrayList<>(subgraphStorableModel.getStoreableIndicatorsRO());
            int i = storeableIndicators.indexOf(oldInstance);
            storeableIndicators.remove(oldInstance);
            storeableIndicators.add(i, newInstance);
            setIndicatorsToSubgraph(entry.getKey(), storeableIndicators);
            notifyIndicatorReplacementListeners(oldInstance, newInstance);
            break;
        }
        return oldIndicatorFound;
    }

    //return not replaced indicators (which we received as Map keys)
    List<Indicator> replaceIndicators(Map<Indicator, Indicator> indicatorsMap) {
        // Starts with every key counted as not replaced; keys found on any subgraph are struck
        // off.
        List<Indicator> notReplacedIndicators = new ArrayList<>(indicatorsMap.keySet());
        Map<Indicator, Indicator> replacedIndicators = new HashMap<>();
        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : this.subgraphModels.entrySet()) {
            List<Indicator> subgraphIndicators = entry.getValue().getStoreableIndicatorsRO();
            // Keys are taken in the iteration order of the given map, and an old indicator found
            // on several subgraphs is replaced on each of them.
            List<Indicator> indicatorsToReplace = indicatorsMap.keySet().stream().filter(subgraphIndicators::contains).collect(Collectors.toList());
            if (indicatorsToReplace.isEmpty()) {
                continue;
            }
            notReplacedIndicators.removeAll(indicatorsToReplace);
            List<Indicator> updatedSubgraphIndicators = new ArrayList<>(subgraphIndicators);
            for (Indicator oldInstance : indicatorsToReplace) {
                int i = updatedSubgraphIndicators.indexOf(oldInstance);
                updatedSubgraphIndicators.remove(oldInstance);
                Indicator newInstance = indicatorsMap.get(oldInstance);
                updatedSubgraphIndicators.add(i, newInstance);
                replacedIndicators.put(oldInstance, newInstance);
            }
            SubgraphId subgraphId = entry.getKey();
            // Writes the list directly rather than through setIndicatorsToSubgraph, so that one
            // event is queued after the loop instead of one per subgraph; the key came from the
            // map, so the model already exists.
            SubgraphStorableModel subgraphStorableModel = getOrCreateSubgraphModelById(subgraphId);
            subgraphStorableModel.setStorableIndicators(updatedSubgraphIndicators);
        }
        // E.g. three keys with one not found leaves size 1 < 3, so the event is queued; if no key
        // is found nothing is queued and all keys are returned.
        boolean subgraphsChanged = notReplacedIndicators.size() < indicatorsMap.size();
        if (subgraphsChanged) {
            smartFireEvent(ChartModelEvent.SUBGRAPHS_CHANGED);
        }
        // One call per old indicator even if it sat on several subgraphs, since the map keeps a
        // single entry per key; HashMap leaves the call order undefined.
        for (Map.Entry<Indicator, Indicator> oldToNew : replacedIndicators.entrySet()) {
            Indicator oldInstance = oldToNew.getKey();
            Indicator newInstance = oldToNew.getValue();
            notifyIndicatorReplacementListeners(oldInstance, newInstance);
        }
        return notReplacedIndicators;
    }

    /**
     * The returned handle removes this listener when closed.
     */
    public Closeable addIndicatorReplacementListener(IndicatorReplacementListener listener) {
        indicatorReplacementListeners.add(listener);
        return () -> indicatorReplacementListeners.remove(listener);
    }

    /**
     * Creates the subgraph model if the id is unknown; an indicator already on this subgraph is
     * left alone, but other subgraphs are not checked.
     */
    void addIndicatorToSubgraph(Indicator indicator, SubgraphId subgraphId) {
        SubgraphStorableModel subgraphStorableModel = getOrCreateSubgraphModelById(subgraphId);
        List<Indicator> indicatorsOnSubgraph = new ArrayList<>(subgraphStorableModel.getStoreableIndicatorsRO());
        if (indicatorsOnSubgraph.contains(indicator)) {
            return;
        }
        indicatorsOnSubgraph.add(indicator);
        setIndicatorsToSubgraph(subgraphId, indicatorsOnSubgraph);
    }

    /**
     * Unknown ids get a new plain SubgraphStorableModel; the list is handed to the model as given.
     */
    public void setIndicatorsToSubgraph(SubgraphId subgraphId, List<Indicator> indicatorsOnSubgraph) {
        SubgraphStorableModel subgraphStorableModel = getOrCreateSubgraphModelById(subgraphId);
        subgraphStorableModel.setStorableIndicators(indicatorsOnSubgraph);
        smartFireEvent(ChartModelEvent.SUBGRAPHS_CHANGED);
    }

    /**
     * Fires queued events now, so the invokeLater task scheduled by smartFireEvent later finds the
     * set empty and fires nothing.
     */
    public void firePendingEvents() {
        pendingEvents.forEach(this::fireEvent);
        pendingEvents.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    FilterableList<Indicator> takeAllIndicators() {
        return allIndicators;
    }

    private void smartFireEvent(ChartModelEvent event) {
        // The list is rebuilt on every call, even when the event is already queued, so it is
        // current right away while subscribers hear later.
        if (event == ChartModelEvent.SUBGRAPHS_CHANGED) {
            updateAllIndicatorsList();
        }
        // An event already waiting has a scheduled task that will fire it, so a second task is not
        // scheduled.
        if (pendingEvents.contains(event)) {
            return;
        }
        pendingEvents.add(event);
        // The task fires every event queued by then, not only this one.
        SwingUtilities.invokeLater(() -> {
            pendingEvents.forEach(this::fireEvent);
            pendingEvents.clear();
        });
    }

    private SubgraphStorableModel getOrCreateSubgraphModelById(SubgraphId subgraphId) {
        SubgraphStorableModel subgraphStorableModel = subgraphModels.get(subgraphId);
        if ( null == subgraphStorableModel) {
            subgraphStorableModel = new SubgraphStorableModel();
            subgraphModels.put(subgraphId, subgraphStorableModel);
        }
        return subgraphStorableModel;
    }

    /**
     * Reads getAllIndicators of each model and drops nulls before adding.
     */
    void updateAllIndicatorsList() {
        this.allIndicators.clear();
        for (SubgraphStorableModel subgraphModel : getSubgraphModels().values()) {
            List<Indicator> allIndicators = subgraphModel.getAllIndicators().stream()
                    .filter(indicator -> indicator != null).collect(Collectors.toList());
            this.allIndicators.addAll(allIndicators);
        }
    }

    public String getEncodedPatternsModel() {
        return encodedPatternsModel;
    }

    public void setEncodedPatternsModel(String encodedPatternsModel) {
        this.encodedPatternsModel = encodedPatternsModel;
    }

    public String getEncodedMixinsState() {
        return encodedMixinsState;
    }

    public void setEncodedMixinsState(String encodedMixinsState) {
        this.encodedMixinsState = encodedMixinsState;
    }

    /**
     * Listeners are called in registration order.
     */
    private void notifyIndicatorReplacementListeners(Indicator oldInstance, Indicator newInstance) {
        for (IndicatorReplacementListener listener : indicatorReplacementListeners) {
            listener.onReplacement(oldInstance, newInstance);
        }
    }

}
