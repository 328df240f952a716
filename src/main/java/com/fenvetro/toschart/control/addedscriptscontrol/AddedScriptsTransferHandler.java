/*
 * Converts subgraph list entries to a DraggableSubgraphModel when a drag starts and back when it
 * is dropped. Decoding always rebuilds a lower subgraph from the dragged id and items.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentTransferHandler;

/**
 * Controls dragging behavior of subgraph models
 * Serializes subgraphs to {@code DraggableSubgraphModel}
 * @see StudyTransferHandler
 */
public class AddedScriptsTransferHandler
        extends ListComponentTransferHandler<DraggableSubgraphModel, MutableSubgraphModel> {

    private final IndicatorsStorage indicatorsStorage;

    protected AddedScriptsTransferHandler(IndicatorsStorage indicatorsStorage) {
        super(DraggableSubgraphModel.class);
        this.indicatorsStorage = indicatorsStorage;
    }

    @Override
    protected MutableSubgraphModel decode(DraggableSubgraphModel item) {
        SubgraphId id = item.getId();
        // Only lower subgraphs are expected here; with assertions enabled, an upper id fails at
        // this point.
        assert !SubgraphId.isUpperSubgraph(id);
        MutableSubgraphModel lower = SubgraphModelFactory.createLower(id, indicatorsStorage);
        StudyModelItem[] items = item.getItems();
        for (int i = 0; i < items.length; i++) {
            // Items are inserted at increasing indexes without preprocessing, which keeps their
            // dragged order and values.
            lower.addWithoutPreprocessing(i, items[i]);
        }
        return lower;
    }

    @Override
    protected DraggableSubgraphModel encode(MutableSubgraphModel item) {
        return new DraggableSubgraphModel(item);
    }
}
