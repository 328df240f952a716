package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingSet;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.drawings.model.IndicatorId;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;

/**
 * Interface for drawings management service
 */
public interface DrawingsService {

    // Drawing set management

    /**
     * Gets sets by symbol
     * For each symbol always has a default set (automatically created when can't be found)
     *
     * @param symbol symbol
     * @return all drawing sets for provided symbol
     */
    CompletionStage<Set<DrawingSetInfo>> getDrawingSets(String symbol);

    /**
     * Creates a new empty drawing set.
     *
     * @param symbol   symbol
     * @param setName  set name
     * @param flavors flavors to be assigned to the set
     * @return drawing set meta-info that was just created or exception
     */
    CompletionStage<DrawingSetInfo> createDrawingSet(String symbol, String setName, Flavor... flavors);

    /**
     * Creates a full drawing sets collection
     *
     * @param drawingSets drawings collection
     * @return empty future on success or exception
     */
    CompletionStage<Void> createDrawingSets(Set<DrawingSet> drawingSets);

    /**
     * Renames a drawing set
     *
     * @param drawingSetGuid set to be renamed
     * @param setName new name for the set
     * @return empty future on success or exception
     */
    CompletionStage<Void> renameDrawingSet(String drawingSetGuid, String setName);

    /**
     * Updates flavor of a drawing set
     *
     * @param drawingSetGuid set to be updated
     * @param flavors to update flavors
     * @return empty future on success or exception
     */
    CompletionStage<Void> setDrawingSetFlavors(String drawingSetGuid, Set<Flavor> flavors);

    /**
     * Removes a drawing set
     *
     * @param symbol symbol the set belongs to
     * @param drawingSetGuid set to be removed
     * @return empty future on success or exception
     */
    CompletionStage<Void> removeDrawingSet(String symbol, String drawingSetGuid);

    // Drawing management

    /**
     * Saves or updates drawings
     *
     * Note: a single drawing can be saved only for a single indicator. Existing drawings will be overwritten.
     *
     * @param drawingSetGuid set, into which drawings should be put
     * @param drawings drawings that should be saved
     * @return empty future on success or exception
     */
    CompletionStage<Void> saveDrawings(String drawingSetGuid, Map<IndicatorId, Set<DrawingModel>> drawings);

    /**
     * Gets all drawings for a set
     *
     * @param drawingSetGuid set for drawings should be get
     * @return collection of all drawings, associated with indicators
     */
    CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getAllDrawings(String drawingSetGuid);

    /**
     * Gets drawings for a set, filtered by ids
     *
     * @param drawingSetGuid set for drawings should be get
     * @param drawingIds drawing ids
     * @return collection of drawings with provided ids and their indicators
     */
    CompletionStage<Map<IndicatorId, Set<DrawingModel>>> getDrawings(String drawingSetGuid, Set<String> drawingIds);

    /**
     * Removes selected drawings from a drawing set
     *
     * @param drawingSetGuid set for drawings should be removed
     * @param drawingIds ids for drawings to remove
     * @return empty future on success or exception
     */
    CompletionStage<Void> removeDrawings(String drawingSetGuid, Set<String> drawingIds);

    /**
     * Removes all drawings, associated with an indicator
     * from the all drawing collections
     *
     * @param indicatorId indicator for which drawings should be deleted
     * @return empty future on success or exception
     */
    CompletionStage<Void> removeAllDrawingsFromIndicator(String indicatorId);

    // Default models management

    /**
     * Sets default drawing parameters for the type of provided model.
     *
     * In case of previous default set for the type it will be overwritten.
     *
     * @param defaultModel default model that should be set
     * @return empty future on success or exception
     */
    CompletionStage<Void> setDrawingDefaults(DrawingModel defaultModel);

    /**
     * List default drawing parameters set
     *
     * @return list of default models
     */
    CompletionStage<Map<DrawingType, DrawingModel>> getDrawingDefaults();

    /**
     * Removes default drawing parameters, associated with a certain type
     *
     * @param drawingType type of drawing for which default model should be removed
     * @return empty future on success or exception
     */
    CompletionStage<Void> resetDrawingDefaults(DrawingType drawingType);

    /**
     * Removes all default drawing parameter sets
     *
     * @return  empty future on success or exception
     */
    CompletionStage<Void> resetAllDrawingDefaults();

    // Drawing events management

    /**
     * Adds drawings event listener
     *
     * @param listener listener to add
     */
    void addDrawingsListener(DrawingsServiceListener listener);

    /**
     * Removes drawings event listener
     *
     * @param listener listener to remove
     */
    void removeDrawingsListener(DrawingsServiceListener listener);
}
