/*
 * Study model built from a type, calculation settings, UI settings and data-box settings, with an
 * IndicatorId derived once in the constructor. Thermo-type studies differ in three places: the id
 * gets a "Thermo-" prefix, the location is forced to LOWER, and the label comes from getThermoText
 * using the UI settings' swami model. getDisplayableTextRepresentation joins the study name with
 * its inputs, formatted according to the data-box input representation and the input types in a
 * ThinkscriptDescription. migrate() delegates to the calculation and UI settings' own migrate
 * methods.
 */
package com.fenvetro.toschart.thinkscript.model;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.util.SymbolUtil.dropDefaultNamespace;

import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.RegularIndicatorModel;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptInputsDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public final class ThinkscriptIndicatorModel
    extends RegularIndicatorModel<PaletteBasedColor, ThinkscriptIndicatorUISettings>
    implements MigratableModel<ThinkscriptIndicatorModel> {

    @NonNls
    private static final String NO_VALUE = "no";
    @NonNls
    private static final String YES_VALUE = "yes";

    /**
     * Positional arguments: %1$s is the study name and %2$s is the comma-joined input list.
     */
    private static final String THERMO_STUDY_TEMPLATE =
        getString_u("toschart.thinkscript.model.ThinkscriptIndicatorModel.ThermoStudyTemplate", "Thermo %1$s (%2$s)");

    @NonNls
    private static final String THERMO_PREFIX = "Thermo-";
    @NonNls
    private static final String NO_PREFIX = "";

    private final ThinkscriptCalculateSettings calculateSettings;

    private final DataBoxSettings dataBoxSettings;

    private final IndicatorId indicatorId;

    public ThinkscriptIndicatorModel(IndicatorType indicatorType, ThinkscriptCalculateSettings calculateSettings,
        ThinkscriptIndicatorUISettings uiSettings, DataBoxSettings dataBoxSettings) {
        super(indicatorType, uiSettings);
        this.calculateSettings = calculateSettings;
        this.dataBoxSettings = dataBoxSettings;
        // Must run after calculateSettings is assigned, because calculateIndicatorId reads it. The
        // id is then final, so changed inputs need a new model to get a new id.
        this.indicatorId = calculateIndicatorId();
    }

    private IndicatorId calculateIndicatorId() {
        // For example, a THERMO study whose settings id is "RSI" gets the id "Thermo-RSI", and any
        // other type keeps "RSI". The state part comes from StudyStateIdFactory.
        String prefix = getType() == IndicatorType.THERMO ? THERMO_PREFIX : NO_PREFIX;
        String id = prefix + getCalculateSettings().getId();

        String stateId = StudyStateIdFactory.calculateStateId(calculateSettings);

        return new IndicatorId(id, stateId);
    }

    public ThinkscriptCalculateSettings getCalculateSettings() {
        return calculateSettings;
    }

    public IndicatorLocation getIndicatorLocation() {
        // Thermo studies always report LOWER, whatever location the calculation settings hold.
        return getType() == IndicatorType.THERMO ? IndicatorLocation.LOWER : getCalculateSettings().getIndicatorLocation();
    }

    public DataBoxSettings getDataBoxSettings() {
        return dataBoxSettings;
    }

    /**
     * Example with study name "MyStudy" and inputs length=14 and show=true, where show has BOOLEAN
     * type. NAMES_AND_VALUES gives "MyStudy (length: 14, show: yes)", and any other non-NONE
     * representation gives "MyStudy (14, yes)".
     */
    public String getDisplayableTextRepresentation(String studyName, ThinkscriptDescription description) {
        if (getType() == IndicatorType.THERMO) {
            return getThermoText(studyName, description);
        }

        StringBuilder s = new StringBuilder();
        s.append(studyName);

        InputTextRepresentation inputRepresentation = dataBoxSettings.getInputRepresentation();
        ThinkscriptInputsDescription inputProperties = description.getInputDescriptions();
        List<String> orderedInputNames = inputProperties.getOrderedInputNames();
        // No parentheses are added when inputs are hidden or the description lists none.
        if (inputRepresentation == InputTextRepresentation.NONE || orderedInputNames.isEmpty()) {
            return s.toString();
        }

        // Only NAMES_AND_VALUES adds names; every other representation that reaches here shows
        // values alone.
        boolean withNames = inputRepresentation == InputTextRepresentation.NAMES_AND_VALUES;
        s.append(" (");
        String delimiter = ", ";
        Map<String, OneInputDescription> inputTypes = inputProperties.getInputTypes();
        Map<String, Object> inputs = calculateSettings.getInputs();
        for (String orderedInputKey : orderedInputNames) {
            if (withNames) {
                s.append(orderedInputKey).append(": ");
            }

            // Every ordered input name must have an entry in inputTypes, and a SYMBOL input must
            // have a non-null value, or this throws NullPointerException.
            if (inputTypes.get(orderedInputKey).getType() == InputType.SYMBOL) {
                String symbol = getCleanSymbolName(inputs.get(orderedInputKey).toString());
                s.append(inputToString(inputTypes.get(orderedInputKey).getType(), symbol)).append(delimiter);
            } else {
                s.append(inputToString(inputTypes.get(orderedInputKey).getType(), inputs.get(orderedInputKey))).append(delimiter);
            }
        }

        // Drops the trailing ", " after the last input. The name list is non-empty here, so there
        // is always one to remove.
        int length = s.length();
        s.delete(length - delimiter.length(), length);
        return s.append(")").toString();
    }

    /**
     * Falls back to the unchanged string when dropDefaultNamespace rejects it with
     * IllegalArgumentException.
     */
    private static String getCleanSymbolName(String canonicalString) {
        try {
            return dropDefaultNamespace(canonicalString);
        } catch (IllegalArgumentException ex) {
            return canonicalString;
        }
    }

    /**
     * Inputs are listed even when the representation is NONE, since here the setting only toggles
     * names. The swami target input shows as "min..max" instead of its value, for example "Thermo
     * MyStudy (length: 10..20, show: yes)" with the fallback template. An empty input list yields
     * "()".
     */
    private String getThermoText(String studyName, ThinkscriptDescription description) {
        boolean withNames = dataBoxSettings.getInputRepresentation() == InputTextRepresentation.NAMES_AND_VALUES;

        String delimiter = ", ";
        ThinkscriptSwamiModel swamiModel = getUiSettings().getSwamiModel();
        String thermoInputName = swamiModel.getTargetInputName();

        Map<String, Object> inputs = calculateSettings.getInputs();
        ThinkscriptInputsDescription inputProperties = description.getInputDescriptions();
        List<String> orderedInputNames = inputProperties.getOrderedInputNames();
        Map<String, OneInputDescription> inputTypes = inputProperties.getInputTypes();
        List<String> result = new ArrayList<>(orderedInputNames.size());
        for (String inputName : orderedInputNames) {
            StringBuilder s = new StringBuilder();
            if (withNames) {
                s.append(inputName).append(": ");
            }

            // If the swami model has no target name, no input matches, and every input shows its
            // own value.
            if (inputName.equals(thermoInputName)) {
                Object minInputValue = swamiModel.getMinInputValue();
                Object maxInputValue = swamiModel.getMaxInputValue();
                s.append(minInputValue).append("..").append(maxInputValue);
            } else {
                s.append(inputToString(inputTypes.get(inputName).getType(), inputs.get(inputName)));
            }
            result.add(s.toString());
        }

        return String.format(THERMO_STUDY_TEMPLATE, studyName, String.join(delimiter, result));
    }

    /**
     * BOOLEAN inputs print as yes or no. A non-Boolean value under BOOLEAN type, and values of
     * every other type, fall through to String.valueOf, which prints "null" for a missing value.
     */
    private static String inputToString(InputType inputType, Object value) {
        if (inputType == InputType.BOOLEAN) {
            if (Boolean.TRUE.equals(value)) {
                return YES_VALUE;
            } else if (Boolean.FALSE.equals(value)) {
                return NO_VALUE;
            }
        }
        return String.valueOf(value);
    }

    public IndicatorId getIndicatorId() {
        return indicatorId;
    }

    /**
     * Data-box settings come from the old model as a whole rather than being merged, while the
     * type stays this model's. The constructor then derives a new IndicatorId from the migrated
     * inputs.
     */
    @Override
    public ThinkscriptIndicatorModel migrate(ThinkscriptIndicatorModel oldModel, ThinkscriptIndicatorModel defaultModel) {
        ThinkscriptCalculateSettings newCalculateSettings =
            calculateSettings.migrate(oldModel.getCalculateSettings(), defaultModel.getCalculateSettings());
        ThinkscriptIndicatorUISettings newUiSettings =
            getUiSettings().migrate(oldModel.getUiSettings(), defaultModel.getUiSettings());
        return new ThinkscriptIndicatorModel(getType(), newCalculateSettings, newUiSettings, oldModel.getDataBoxSettings());
    }
}
