/*
 * Stores a chart's persisted state: subgraph models keyed by SubgraphId, style settings, a group
 * id, drawings and the message types switched off. A new instance already holds a symbol and a
 * volume subgraph model and paints bars, so a reader that sets nothing still gets those defaults.
 * Only the subgraph map is copied on set; the other setters keep the caller's object.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.control.subgraph.SymbolSubgraphModel;
import com.fenvetro.toschart.control.subgraph.VolumeSubgraphModel;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class OldChartModel {

    /**
     * Sorted by SUBGRAPH_ID_COMPARATOR, so iteration follows that order and two ids the comparator
     * ranks equal share one entry, the later put winning.
     */
    private final Map<SubgraphId, SubgraphStorableModel> subgraphModels =
            new TreeMap<SubgraphId, SubgraphStorableModel>(SubgraphId.SUBGRAPH_ID_COMPARATOR);

    private OldStyleSettings styleSettings = new OldStyleSettings();
    private String groupId;
    private OldDrawingStorage drawingStorage = new OldDrawingStorage();
    /**
     * Starts empty with zero capacity, so the backing array is only allocated on the first add.
     */
    private List<BuiltinExplanationMessage.MessageType> disabledMessageTypes =
            new ArrayList<BuiltinExplanationMessage.MessageType>(0);


    public OldChartModel() {
        // Seeds the two default subgraphs; a later setSubgraphModels drops them unless the given
        // map has entries for those ids.
        subgraphModels.put(SubgraphId.SYMBOL_ID, new SymbolSubgraphModel());
        subgraphModels.put(SubgraphId.VOLUME_ID, new VolumeSubgraphModel());
        styleSettings.getCommonStyleSettings().getChartMode()
                .setChartPaintingType(ChartPaintingType.BAR);
    }

    public Map<SubgraphId, SubgraphStorableModel> getSubgraphModels() {
        return subgraphModels;
    }

    public void setSubgraphModels(Map<SubgraphId, SubgraphStorableModel> subgraphModels) {
        // Clearing before putAll means the result holds exactly the given entries, re-sorted by
        // the comparator, and the caller's map is not kept.
        this.subgraphModels.clear();
        this.subgraphModels.putAll(subgraphModels);
    }

    public OldStyleSettings getStyleSettings() {
        return styleSettings;
    }

    public void setStyleSettings(OldStyleSettings styleSettings) {
        this.styleSettings = styleSettings;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
}
