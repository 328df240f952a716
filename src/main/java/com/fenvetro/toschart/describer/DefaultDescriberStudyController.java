/*
 * Turns describer study records into chart indicators. For each record it looks up the study's
 * description and builds input values by overlaying the record's positional and named values on
 * the description's defaults. It then adds a new indicator with those inputs unless a stored
 * predefined study with the same id already has exactly equal inputs. Any inconsistency in a
 * record's inputs falls back to the full set of defaults rather than a partial mix.
 */
package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.toschart.core.ChartIndicatorManager;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.describer.client.api.DescriberStudyController;
import com.fenvetro.toschart.describer.client.api.DescriberStudyInfo;
import com.fenvetro.toschart.script.PredefinedScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptInputsDescription;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Default implementation of {@link DescriberStudyController}.
 * It is able to extract inputs from {@link DescriberStudyInfo}'s fields
 * and use IdentifierUtils names comparison mechanism.
 */
public class DefaultDescriberStudyController implements DescriberStudyController {

    private static final Logging log = Logging.getLogging(DefaultDescriberStudyController.class);

    private final ChartIndicatorManager indicatorManager;
    private final ThinkscriptDescriptionStorage descriptionStorage;

    public DefaultDescriberStudyController(ChartIndicatorManager indicatorManager,
                                           ThinkscriptDescriptionStorage descriptionStorage)
    {
        this.indicatorManager = indicatorManager;
        this.descriptionStorage = descriptionStorage;
    }

    /**
     * Converts one raw input string by its declared type; INTEGER and DOUBLE use valueOf, so text
     * that is not a number throws NumberFormatException to the caller, and other types keep the
     * raw string.
     */
    private static Object parseInputValue(OneInputDescription inputDescription, String value) {
        Object result;
        switch (inputDescription.getType()) {
            case INTEGER:
                result = Integer.valueOf(value);
                break;
            case DOUBLE:
                result = Double.valueOf(value);
                break;
            case BOOLEAN:
                // Only "yes" in any case gives true; every other string, including "true", gives
                // false.
                result = "Yes".equalsIgnoreCase(value) ? Boolean.TRUE : Boolean.FALSE;
                break;
            default:
                result = value;
                break;
        }
        return result;
    }

    /**
     * Positional values fill inputs in declared order, then named values are matched to declared
     * names with IdentifierUtils.isSameName. Example with declared inputs [length, price]: simple
     * ["20"] and named {price: "close"} give length=20 and price="close" over the defaults; simple
     * ["20"] with named {length: "10"} is a duplicate and yields the defaults.
     */
    private static Map<String, Object> extractStudyInputs(ThinkscriptDescription desc,
                                                          DescriberStudyInfo describerInfo,
                                                          Map<String, Object> defaultInputValues)
    {
        ThinkscriptInputsDescription inputDescriptions = desc.getInputDescriptions();
        Map<String, OneInputDescription> inputTypes = inputDescriptions.getInputTypes();
        List<String> orderedInputNames = inputDescriptions.getOrderedInputNames();

        List<String> simpleInputValues = describerInfo.getSimpleInputValues();
        Map<String, String> namedInputValues = describerInfo.getNamedInputValues();
        // More values than declared inputs cannot all be placed, so the whole record is rejected;
        // the check also keeps the positional index within orderedInputNames.
        if (simpleInputValues.size() + namedInputValues.size() > orderedInputNames.size()) {
            log.warn("Describer study contains extra input values, default values will be used");
            return defaultInputValues;
        }

        // A copy, so the description's default map is not modified here.
        Map<String, Object> newInputValues = new HashMap<>(defaultInputValues);

        for (int i = 0; i < simpleInputValues.size(); i++) {
            String inputName = orderedInputNames.get(i);
            OneInputDescription inputDescription = inputTypes.get(inputName);
            if (containsInput(namedInputValues.keySet(), inputName)) {
                log.warn("Describer study contains input values duplication, default values will be used");
                return defaultInputValues;
            }
            // replace only writes keys already present in the defaults, so an input missing from
            // the default map is not added.
            newInputValues.replace(inputName, parseInputValue(inputDescription, simpleInputValues.get(i)));
        }

        for (Map.Entry<String, String> entry : namedInputValues.entrySet()) {
            String inputName = entry.getKey();
            // The first declared name that matches wins, and the declared spelling becomes the map
            // key.
            String systemInput = findCorrespondingInput(inputName, orderedInputNames);
            if (systemInput == null) {
                log.warn("Describer study contains unknown input: '" + inputName +
                        "', default values will be used");
                return defaultInputValues;
            }
            OneInputDescription inputDescription = inputTypes.get(systemInput);
            newInputValues.replace(systemInput, parseInputValue(inputDescription, entry.getValue()));
        }

        return newInputValues;
    }

    private static String findCorrespondingInput(String descriptionInputName,
                                                 Collection<String> studyDefinedInputs)
    {
        for (String input : studyDefinedInputs) {
            if (IdentifierUtils.isSameName(descriptionInputName, input)) {
                return input;
            }
        }
        return null;
    }

    /**
     * Checks if given input name from {@link ThinkscriptDescription}'s inputs
     * is present among given input names (from {@link DescriberStudyInfo#getNamedInputValues()})
     */
    private static boolean containsInput(Collection<String> descriptionInputNames,
                                         String studyDefinedInput)
    {
        for (String inputInDescription : descriptionInputNames) {
            if (IdentifierUtils.isSameName(inputInDescription, studyDefinedInput)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates {@link Indicator} for each {@link DescriberStudyInfo} unless a stored predefined study
     * with the same inputs already exists.
     * New inputs which were provided by {@link DescriberStudyInfo} will be used instead of default one.
     */
    @Override
    public void addDescriberStudies(List<DescriberStudyInfo> studies) {
        if (studies.isEmpty()) {
            return;
        }
        // Collected once before the loop: settings of each storable indicator whose id is known to
        // the predefined scripts storage, grouped by id since several copies of one study may
        // exist.
        Map<String, List<ThinkscriptCalculateSettings>> existingPredefinedModels =
                indicatorManager.getStorableIndicators().stream()
                        .map(Indicator::getIndicatorModel)
                        .map(ThinkscriptIndicatorModel::getCalculateSettings)
                        .filter(calculateSettings -> PredefinedScriptsStorage.INSTANCE.findById(calculateSettings.getId()) != null)
                        .collect(Collectors.groupingBy(ThinkscriptCalculateSettings::getId));
        for (DescriberStudyInfo info : studies) {
            String id = info.getId();
            ThinkscriptDescription studyDescription = descriptionStorage.getDescription(id);
            // Records whose id has no description are skipped without a log entry.
            if (studyDescription == null) {
                continue;
            }
            Map<String, Object> defaultInputValues = studyDescription.getInputDescriptions().getDefaultInputValues();
            Map<String, Object> newInputValues = extractStudyInputs(studyDescription, info, defaultInputValues);
            // Uses Map.equals, so keys and values must match exactly; an Integer 20 and a Double
            // 20.0 differ.
            boolean sameStudy = existingPredefinedModels.getOrDefault(id, Collections.emptyList()).stream()
                    .map(ThinkscriptCalculateSettings::getInputs)
                    .anyMatch(newInputValues::equals);
            if (sameStudy) {
                continue;
            }
            Indicator indicator = indicatorManager.createIndicator(id);
            // A null indicator means nothing is added for this record.
            if (indicator == null) {
                continue;
            }
            ThinkscriptIndicatorModel defaultModel = indicator.getIndicatorModel();
            ThinkscriptCalculateSettings calcSettings = defaultModel.getCalculateSettings();
            // The result of recreateWithNewInputs is reassigned and used; the new model keeps the
            // default type, UI and data box settings.
            calcSettings = calcSettings.recreateWithNewInputs(newInputValues);
            ThinkscriptIndicatorModel newModel = new ThinkscriptIndicatorModel(defaultModel.getType(),
                    calcSettings, defaultModel.getUiSettings(), defaultModel.getDataBoxSettings());
            // The model is assigned before the indicator is added, so the manager receives it with
            // the new inputs.
            indicator.assignIndicatorModel(newModel);
            indicatorManager.addIndicator(indicator);
        }
    }
}
