/*
 * Static helpers for the Comparison study, which overlays a second symbol on the base chart.
 * createNewStudy compiles the predefined Comparison script, sets its inputs (line style and the
 * second symbol, SPX if none is given) and gives it the first palette color that no existing
 * comparison indicator already uses. Comparison indicators are recognised in two ways:
 * getUnusedColor goes by script name through GuiUtils, while isComparisonStudy and
 * setSecondarySymbol go by the calculate-settings id. INDICES_MAP gives UI labels for a fixed set
 * of index symbols.
 */
package com.fenvetro.toschart.elstudies;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ColorManager;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptIndicatorModelBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class ComparisonStudyHelper {
    /**
     * Maps a display label to its index symbol. It is unmodifiable after static initialisation and
     * ordered by label.
     */
    public static final Map<String, String> INDICES_MAP;
    /**
     * Palette entry that holds a comparison line's color; it is read when choosing an unused color
     * and written into new studies.
     */
    public static final String PALETTE_COLOR_KEY = "Color";

    /**
     * Serves as the predefined script name, the calculate-settings id and the test in
     * isComparisonStudy.
     */
    private static final String COMPARISON_STUDY_ID = "Comparison";
    private static final String SECURITY_PROPERTY_NAME = "secondarySecurity";
    private static final String SPX = "SPX";

    static {
        // The TreeMap sorts entries by label, so "$COMP ..." comes first because '$' sorts before
        // letters.
        Map<String, String> tmp_map = new TreeMap<>();
        tmp_map.put("DJX  (CBOE Dow)", "DJX");
        tmp_map.put("XAU  (Gold/Silver)", "XAU");
        tmp_map.put("XMI  (Major Mkt)", "XMI");
        tmp_map.put("MNX  (Mini Nasdaq)", "MNX");
        tmp_map.put("NDX  (NDX 100)", "NDX");
        tmp_map.put("OEX  (S&P 100)", "OEX");
        tmp_map.put("SPX  (S&P 500)", "SPX");
        tmp_map.put("OTX  (PHLX OTC PRIME SECTOR)", "OTX");
        tmp_map.put("SOX  (PHLX SEMICONDUCTOR SECTOR)", "SOX");
        tmp_map.put("VII  (VICON INDS INC)", "VII");
        tmp_map.put("VXO  (CBOE OEX MARKET VOLATILITY)", "VXO");
        tmp_map.put("$COMP  (NASDAQ COMPOSITE INDEX)", "$COMP");

        INDICES_MAP = Collections.unmodifiableMap(tmp_map);
    }

    private ComparisonStudyHelper() {
    }

    /**
     * Steps are: pick a free color, load the predefined Comparison essence, build the input
     * values, compile the script against the predefined collection, then override inputs and
     * colors on the model builder. The essence is set on the resulting CompiledStudy as well.
     */
    public static Study createNewStudy(String secondSymbol, List<? extends ThinkscriptBasedIndicator> indicators,
                                       ChartContext context) {
        CustomColor color = getUnusedColor(indicators);
        ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color);
        ScriptEssence essence = getComparisonScriptEssence();

        Map<String, Object> inputValues = new HashMap<>();
        inputValues.put("comparisonStyle", ChartHlocStyle.LINE.toString());
        // A null symbol defaults to SPX, so the new study always has a secondary security.
        inputValues.put(SECURITY_PROPERTY_NAME, (secondSymbol != null) ? secondSymbol : SPX);

        DefinedColors definedColors = DefinedColors.create(
                java.util.Collections.singletonMap(PALETTE_COLOR_KEY, chartColor)
        );

        // The Comparison id is stored here, which is what isComparisonStudy later matches, and the
        // study is placed at the BASE location.
        ThinkscriptCalculateSettings settings = new ThinkscriptCalculateSettings(COMPARISON_STUDY_ID, inputValues,
                IndicatorLocation.BASE, false);

        GenerationResult result = ChartingScript.getScriptClass(essence,
                PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
        ThinkscriptIndicatorModelBuilder builder = ThinkscriptIndicatorModelBuilder.create(result, essence);
        builder.overrideInputs(settings)
                .overrideGlobalColors(definedColors);
        CompiledStudy study = new CompiledStudy(context, builder.build());
        study.setEssence(essence);
        return study;
    }


    /**
     * Starts from the full palette and removes each color already used by a comparison indicator,
     * then returns the first one left. When every color is taken, it reuses the first palette
     * color. For example, if comparisons already use the first two palette colors, the third is
     * returned.
     */
    private static CustomColor getUnusedColor(List<? extends ThinkscriptBasedIndicator> indicators) {
        List<CustomColor> colors = new ArrayList<>(
                Arrays.asList(CustomColor.getAllColors())
        );
        for (ThinkscriptBasedIndicator ind: indicators) {
            // Non-comparison indicators are skipped by script name, so only comparison colors are
            // excluded.
            if (!isComparison(ind.getScriptCode().getCurrentName())) {
                continue;
            }
            //this code can lead to class cast exception because it is used for all studies
            Map<String, CustomColor> palette = ((ColorManager) ind).
                    getPaletteRO();

            if (palette.containsKey(PALETTE_COLOR_KEY)) {
                // List.remove(Object) drops only the first matching entry, so a color used twice
                // is simply removed once.
                colors.remove(palette.get(PALETTE_COLOR_KEY));
            }
        }
        if (colors.isEmpty()) {
            return CustomColor.getAllColors()[0];
        } else {
            return colors.get(0);
        }
    }

    /**
     * Matches by calculate-settings id, so any thinkscript indicator built with the Comparison id
     * counts, whatever its display name.
     */
    public static boolean isComparisonStudy(Indicator indicator) {
        return indicator instanceof ThinkscriptBasedIndicator
                && COMPARISON_STUDY_ID.equals(indicator.getIndicatorModel().getCalculateSettings().getId());
    }

    public static boolean isComparison(String name) {
        return GuiUtils.isComparison(name);
    }

    @NotNull
    public static ScriptEssence getComparisonScriptEssence() {
        ScriptEssence result = GuiUtils.getPreDefinedScript(COMPARISON_STUDY_ID);
        // The assert only runs when assertions are enabled. Otherwise a missing predefined script
        // returns null despite the @NotNull annotation.
        assert result != null;
        return result;
    }

    public static void setSecondarySymbol(Study comparison, String symbol) {
        // Rejects non-comparison studies before writing the secondarySecurity input, so the input
        // name is only ever set on Comparison studies.
        if (!isComparisonStudy(comparison)) {
            throw new IllegalArgumentException("This study is not a Comparison: " + comparison);
        }
        comparison.setInputValue(SECURITY_PROPERTY_NAME, ScriptParameterValue.ofSymbol(symbol));
    }

}
