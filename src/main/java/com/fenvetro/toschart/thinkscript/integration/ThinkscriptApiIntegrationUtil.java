/*
 * Connects a compiled thinkscript, given as a ScriptPublicApi plus its GenerationResult, with the
 * chart's description and model objects, in both directions. extractDescription reads script
 * properties and input metadata into a ThinkscriptDescription. That description holds chart
 * placement, hiding modes, the zero-based flag, and each input's type and default value.
 * applyModelConfiguration goes the other way and pushes a saved indicator model into the script:
 * input values, plot palette colors, alerts and order settings, with plots and orders matched by
 * position. Input values pass through create, which converts them by their described type and
 * drops any whose Java class does not fit.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.description.HidingMode;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptInputsDescription;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ThinkscriptApiIntegrationUtil {
    private static final Logging log = Logging.getLogging(ThinkscriptApiIntegrationUtil.class);

    private ThinkscriptApiIntegrationUtil() {
    }

    /**
     * Combines three sources: the script's properties give location, size and hiding flags, the
     * generation result gives input types and value lists, and the essence gives the script type.
     * Defaults are read from the script's current input values, so calling this after inputs were
     * changed records the changed values as defaults.
     */
    public static ThinkscriptDescription extractDescription(ScriptEssence essence,
        GenerationResult generationResult,
        ScriptPublicApi scriptPublicApi)
    {
        ScriptProperties scriptProperties = scriptPublicApi.getScriptProperties();
        boolean isRealSize = scriptProperties.getBoolean(ScriptProperty.HAS_REAL_SIZE);
        IndicatorLocation indicatorLocation = extractIndicatorLocation(scriptPublicApi);
        // Can end up empty, with one mode, or with both DAILY and INTRADAY.
        EnumSet<HidingMode> hidingModes = EnumSet.noneOf(HidingMode.class);
        if (scriptProperties.hideOnDaily()) {
            hidingModes.add(HidingMode.DAILY);
        }
        if (scriptProperties.hideOnIntraday()) {
            hidingModes.add(HidingMode.INTRADAY);
        }
        InputsMetaInfoModel metaInfo = generationResult.getMetaInfo();

        Map<String, OneInputDescription> inputsTypes = new HashMap<>();
        Map<String, Object> defaultInputValues = new HashMap<>();
        // Iteration order of this map does not matter, because input order is taken separately
        // from getOrderedInputNames below.
        for (Map.Entry<String, InputType> entry : metaInfo.getInputTypes().entrySet()) {
            String name = entry.getKey();
            String[] properties = generationResult.getValuesByPropertyName(name);
            InputType inputType = entry.getValue();
            defaultInputValues.put(name, scriptPublicApi.getInputValue(name).getValue());
            OneInputDescription inputDescription;
            switch (inputType) {
            case ENUM:
                //extract all constants values for the current enum
                //should use only properties to save input order
                inputDescription = OneInputDescription.userEnum(Arrays.asList(properties));
                break;
            case PREDEFINED_CONST:
                //extract all enums values for the current const by constant name
                //should use only properties to save input order
                String family = generationResult.getConstInputsData().getFamilyNameByPropertyName(name);
                inputDescription = OneInputDescription.predefinedEnum(family, Arrays.asList(properties));
                break;
            default:
                // Non-enum inputs carry only their InputType and no list of allowed values.
                inputDescription = OneInputDescription.notEnum(inputType);
                break;
            }
            inputsTypes.put(name, inputDescription);
        }

        // The ordered name list keeps the script's declaration order, which the two HashMaps do
        // not preserve.
        ThinkscriptInputsDescription inputsDescription = new ThinkscriptInputsDescription(Arrays.asList(metaInfo.getOrderedInputNames()),
            inputsTypes, defaultInputValues);
        // The HAS_FORCE_MIN_Y property becomes the description's zero-based flag.
        boolean zerobase = scriptPublicApi.getScriptProperties().getBoolean(ScriptProperty.HAS_FORCE_MIN_Y);
        return ThinkscriptDescription.create(
            indicatorLocation,
            inputsDescription,
            essence.takeScriptType(),
            isRealSize,
            hidingModes,
            zerobase
        );

    }

    /**
     * Checks are ranked: an own Y model wins over volume placement. So a script that uses its own
     * Y model and also declares itself on volume still gets LOWER_OR_SUPERIMPOSE, and BASE is the
     * result only when neither check holds.
     */
    @NotNull
    static IndicatorLocation extractIndicatorLocation(ScriptPublicApi scriptPublicApi) {
        if (scriptPublicApi.getScriptProperties().useOwnYModel()) {
            return IndicatorLocation.LOWER_OR_SUPERIMPOSE;
        } else if (isScriptForVolume(scriptPublicApi)) {
            return IndicatorLocation.VOLUME;
        } else {
            return IndicatorLocation.BASE;
        }
    }

    /**
     * Looks only at the subscription's volume dependency and, unlike isScriptForVolume, ignores
     * the declared and weak-dependency properties.
     */
    static boolean isVolumeDependant(ScriptPublicApi scriptPublicApi) {
        return scriptPublicApi.getSubscriptionLogic().hasVolumeDependency();
    }

    /**
     * Entries whose name matches no described input, or whose value create cannot convert, are
     * skipped and do not stop the loop. create logs an error for the unconvertible ones.
     */
    static void applyInputValues(ThinkscriptDescription description,
            ScriptPublicApi script,
            Map<String, Object> inputValues)
    {
        for (Map.Entry<String, Object> entry : inputValues.entrySet()) {
            String name = entry.getKey();
            OneInputDescription inputDescription = description.getInputDescriptions()
                .getInputTypes()
                .get(name);
            //fall back to matching the lower-cased input names
            if (inputDescription == null) {
                // Only the described names are lower-cased, and the saved name is compared as
                // given. A saved "length" finds a described "Length", but a saved "LENGTH" finds
                // nothing. If several described names lower-case alike, the last one met in map
                // order wins.
                Map<String, OneInputDescription> descriptionMap = description.getInputDescriptions().getInputTypes();
                for (Map.Entry<String, OneInputDescription> descriptionEntry : descriptionMap.entrySet()) {
                    if (descriptionEntry.getKey().toLowerCase().equals(name)) {
                        inputDescription = descriptionEntry.getValue();
                        // The described spelling replaces the saved one, so setInputValue receives
                        // the name the script actually declares.
                        name = descriptionEntry.getKey();
                    }
                }
            }
            if (inputDescription == null) {
                continue;
            }
            ScriptParameterValue<?> scriptParameterValue = create(inputDescription, entry.getValue());
            if (scriptParameterValue == null) {
                continue;
            }
            script.setInputValue(name, scriptParameterValue);
        }
    }

    /**
     * Plots are paired with plot models by index, and a count mismatch throws
     * IllegalStateException before any plot is touched. Each palette entry is converted to a
     * CustomColor and set under its color name.
     */
    private static void applyPlotValues(ScriptPublicApi script, List<ThinkscriptPlotModel> plotModels) {
        List<? extends IBasePlot> plots = script.providePlots();
        if (plots.size() != plotModels.size()) {
            throw new IllegalStateException("wrong number of plots!");
        }

        for (int i = 0; i < plotModels.size(); i++) {
            ThinkscriptPlotModel plotModel = plotModels.get(i);
            // Relies on every plot the script provides being a ChartPlot; any other class fails
            // the cast.
            ChartPlot plot = (ChartPlot) plots.get(i);

            Map<String, ChartColor> palette = plotModel.getPaintingSettings().getDefinedColors().getColors();
            for (Map.Entry<String, ChartColor> paletteEntry : palette.entrySet()) {
                CustomColor color = ThinkscriptUiIntegrationUtil.convertToCustomColor(paletteEntry.getValue());
                plot.changePaletteColor(paletteEntry.getKey(), color);
            }
        }
    }

    /**
     * Converts every alert model in list order and hands the whole array over in one call. An
     * empty model list passes an empty array.
     */
    private static void applyAlertsConfiguration(ScriptPublicApi script, List<AlertModel> alertModels) {
        AlertsConfiguration alertsConfiguration = script.getAlertsConfiguration();
        List<LocalAlert> alerts = new ArrayList<>(alertModels.size());
        for (AlertModel alertModel : alertModels) {
            alerts.add(AlertExtractor.createAlert(alertModel));
        }
        alertsConfiguration.assignAlertsConfiguration(alerts.toArray(new LocalAlert[alerts.size()]));
    }

    /**
     * Orders are paired with order models by index, and a count mismatch throws
     * IllegalStateException. Each order gets its enabled flag and a mode derived from the model's
     * position.
     */
    private static void applyOrdersConfiguration(ScriptPublicApi script, List<OrderModel> orderModels) {
        List<OrderConfiguration> orderInstances = script.getOrderInstances();
        if (orderInstances.size() != orderModels.size()) {
            throw new IllegalStateException("Wrong number of order models!");
        }
        for (int i = 0; i < orderModels.size(); i++) {
            OrderConfiguration orderConfig = orderInstances.get(i);
            OrderModel orderModel = orderModels.get(i);
            orderConfig.setEnabled(orderModel.isEnabled());
            orderConfig.setMode(ThinkscriptUiIntegrationUtil.convertToOrderMode(orderModel.getPosition()));
        }
    }

    /**
     * Steps run in order: inputs, then plots, alerts and orders. Because the plot and order count
     * checks can throw, a mismatch leaves the input values already applied.
     */
    static void applyModelConfiguration(ThinkscriptDescription studyDescription,
        ScriptPublicApi script,
        ThinkscriptIndicatorModel studyModel)
    {

        applyInputValues(studyDescription, script, studyModel.getCalculateSettings().getInputs());

        ThinkscriptIndicatorUISettings uiSettings = studyModel.getUiSettings();
        applyPlotValues(script, uiSettings.getPlots());
        applyAlertsConfiguration(script, uiSettings.getAlerts());
        applyOrdersConfiguration(script, uiSettings.getOrders());
    }

    /**
     * Returns a typed parameter value only when the runtime class fits the described type. An
     * INTEGER input with Integer 14 yields of(14), but Double 14.0 falls through, logs an error
     * and returns null, which applyInputValues treats as a skip. PRICE accepts either a
     * FundamentalType name string or a FundamentalType. SYMBOL casts without checking, so a
     * non-String value throws instead of returning null.
     */
    private static ScriptParameterValue<?> create(OneInputDescription description, Object object) {
        switch (description.getType()) {
        case ENUM:
            if (object instanceof String) {
                return ScriptParameterValue.ofEnum((String) object);
            }
            break;
        case PREDEFINED_CONST:
            if (object instanceof String) {
                return ScriptParameterValue.of((String) object);
            }
            break;
        case BOOLEAN:
            if (object instanceof Boolean) {
                return ScriptParameterValue.of((Boolean) object);
            }
            break;
        case DOUBLE:
            if (object instanceof Double) {
                return ScriptParameterValue.of((Double) object);
            }
            break;
        case INTEGER:
            if (object instanceof Integer) {
                return ScriptParameterValue.of((Integer) object);
            }
            break;
        case TEXT:
            if (object instanceof String) {

                return ScriptParameterValue.of((String) object);
            }
            break;
        case PRICE:
            if (object instanceof String) {

                return ScriptParameterValue.of(FundamentalType.getFundamentalTypeByName((String) object));
            }
            if (object instanceof FundamentalType) {

                return ScriptParameterValue.of((FundamentalType) object);
            }
            break;
        case SYMBOL:
            return ScriptParameterValue.ofSymbol((String) object);
        default:
            break;
        }
        log.error("Unexpected type for " + description + " = " + object);
        return null;
    }

    private static boolean isWeakVolumeDependency(ScriptPublicApi script) {
        return script.getScriptProperties().getBoolean(ScriptProperty.IS_WEAK_VOLUME_DEPENDENCY);
    }

    /**
     * An explicit on-volume declaration decides on its own. Scripts marked as weakly
     * volume-dependent qualify with any volume dependency, and all others must depend on volume
     * only.
     */
    private static boolean isScriptForVolume(ScriptPublicApi script) {
        if (script.getScriptProperties().getBoolean(ScriptProperty.ON_VOLUME_DECLARED)) {
            return true;
        } else if (isWeakVolumeDependency(script)) {
            return script.getSubscriptionLogic().hasVolumeDependency();
        } else {
            return script.getSubscriptionLogic().hasVolumeDependencyOnly();
        }
    }

}
