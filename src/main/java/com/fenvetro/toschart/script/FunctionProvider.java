/*
 * Builds the collections of script-callable functions that a ServerFunctionProvider serves, and
 * exposes two shared providers built when the class loads. Every collection is filled by
 * commonGuiFunctions first and studyFunctions second. Each step creates a FunctionRecord through
 * BaseFunctions.getFunctionRecord, sets flags and a display group on it, and adds it to the
 * collection, with library helpers adding whole families in between. The no-assertion variant runs
 * the same build and then puts a FakeAssertionFunction record under the Assert name.
 * allGuiFunctions repeats the standard build for callers that need a collection of their own.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.LocalAlertController;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.functions.AccountHistoryFunctions;
import com.fenvetro.tos.thinkscript.functions.ArgToConstructor;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.BasicFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionCollectionFactory;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.FunctionRecord;
import com.fenvetro.tos.thinkscript.functions.IFunctionCollection;
import com.fenvetro.tos.thinkscript.functions.ServerFunctionProvider;
import com.fenvetro.tos.thinkscript.functions.StockFundamentalsFunctions;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.gui.ThinkscriptBubbleHelper;
import com.fenvetro.toschart.core.logic.ProbabilityOfExpiringLogic;
import com.fenvetro.toschart.thinkscript.integration.ChartPlot;

public class FunctionProvider extends ServerFunctionProvider {
    /**
     * Both providers are built during class initialization, so anything that affects the build,
     * such as UnitTestState.testMode, must already be set when FunctionProvider is first loaded.
     * Each one runs its own full build instead of sharing a collection.
     */
    public final static FunctionProvider study = new FunctionProvider(createFunctionsMap());
    public final static FunctionProvider studyWithoutAssertion = new FunctionProvider(createFunctionsMapWithoutAssertion());

    public FunctionProvider(IFunctionCollection map) {
        super(map);
    }

    /**
     * The order matters only as far as later registrations can meet names added earlier;
     * allGuiFunctions follows the same two steps in the same order.
     */
    private static IFunctionCollection createFunctionsMap() {
        IFunctionCollection map = FunctionCollectionFactory.create();
        commonGuiFunctions(map);
        studyFunctions(map);
        return map;
    }

    /**
     * It calls createFunctionsMap again rather than reusing the collection held by study, so the
     * Assert change never touches the standard provider.
     */
    private static IFunctionCollection createFunctionsMapWithoutAssertion() {
        // same functions, but "Assert" is replaced by a fake implementation
        IFunctionCollection map = createFunctionsMap();
        // The signature takes a boolean and an Any, and the record gets the same Others group and
        // init and range flags that are set on it below.
        FunctionRecord fr = BaseFunctions.getFunctionRecord(false, false, FakeAssertionFunction.class, "Assert", "assertValue", false,
                false, new Class[]{boolean.class, Any.class});
        fr.setGroup("Others");
        fr.setReferenceUseless(true);
        fr.setRangeIndependent();
        fr.setInitFunction(true);
        // This uses put keyed by the record's script method name instead of addFunction, so the
        // entry is stored under the key taken from "Assert", the name the standard build uses.
        map.put(fr.getScriptMethodName(), fr);
        return map;
    }

    /**
     * Registers study-specific functions: test hooks, the hidden System* probability and
     * corporate-action queries, plot styling, chart drawing and colour functions, then profile,
     * price and portfolio-history families from helpers.
     */
    public static void studyFunctions(IFunctionCollection map) {
        // The position and testString hooks are registered only while testMode is true at the
        // moment this runs. The block-scoped fr and fr2 names are declared again below once the
        // block ends.
        if (UnitTestState.testMode) {
            FunctionRecord fr = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "position", "getPosition", false);
            map.addFunction(fr);

            FunctionRecord fr2 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "testString", "testString",
                    false, new Class[]{String.class});
            map.addFunction(fr2);
        }

        // FPL takes no script arguments. It is marked dynamic and forced to the primary context,
        // as are SystemHasVideo and SystemHasOption below.
        FunctionRecord fr = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "FPL", "getFpl", false);
        fr.setDynamic(true);
        fr.setGroup("Others");
        fr.setForcePrimaryContext(true);
        map.addFunction(fr);

        // The up and down probability queries each take one int argument and are hidden as system
        // functions; in this file every record whose name begins with System is hidden.
        FunctionRecord fr1 = BaseFunctions.getFunctionRecord(false, true, ProbabilityOfExpiringLogic.class, "SystemGetUpProbability",
                "getUpProbability", true, true, new Class[]{int.class});
        fr1.setDynamic(true);
        fr1.setHiddenSystem(true);
        map.addFunction(fr1);

        FunctionRecord fr2 = BaseFunctions.getFunctionRecord(false, true, ProbabilityOfExpiringLogic.class, "SystemGetDownProbability",
                "getDownProbability", true, true, new Class[]{int.class});
        fr2.setDynamic(true);
        fr2.setHiddenSystem(true);
        map.addFunction(fr2);

        // SystemHasVideo takes no arguments, while SystemHasOption takes one boolean; both also
        // force the primary context, unlike the other probability queries.
        FunctionRecord fr3 = BaseFunctions.getFunctionRecord(false, true, ProbabilityOfExpiringLogic.class, "SystemHasVideo", "hasVideo",
                true);
        fr3.setDynamic(true);
        fr3.setHiddenSystem(true);
        fr3.setForcePrimaryContext(true);
        map.addFunction(fr3);

        FunctionRecord fr4 = BaseFunctions.getFunctionRecord(false, true, ProbabilityOfExpiringLogic.class, "SystemHasOption", "hasOption",
                true, new Class[]{boolean.class});
        fr4.setDynamic(true);
        fr4.setHiddenSystem(true);
        fr4.setForcePrimaryContext(true);
        map.addFunction(fr4);

        FunctionRecord fr5 = BaseFunctions.getFunctionRecord(false, true, ProbabilityOfExpiringLogic.class, "SystemGetCorpNumber",
                "getCorpActionsNumber", true);
        fr5.setDynamic(true);
        fr5.setHiddenSystem(true);
        map.addFunction(fr5);

        // Helper calls are interleaved with the records, so profile and price functions land in
        // the collection before the plot styling records.
        BaseFunctions.createProfileFunctions(map);
        addPriceFunction(map);
        // SetPaintingStrategy, SetPixelOffset and SetStyle are the only records in this file that
        // pass true as the first getFunctionRecord flag, and each targets a plot class, ChartPlot
        // or BasePlot.
        FunctionRecord fr6 = BaseFunctions.getFunctionRecord(true, false, ChartPlot.class, "SetPaintingStrategy",
                "setDefaultPaintingStrategy", false, new Class[]{FunctionParameterWrapper.class, int.class});
        fr6.setReferenceUseless(true);
        fr6.setRangeIndependent();
        fr6.setInitFunction(true);
        fr6.setGroup("Look & Feel");
        map.addFunction(fr6);

        FunctionRecord fr7 = BaseFunctions.getFunctionRecord(true, false, ChartPlot.class, "SetPixelOffset", "setPixelOffset", false,
                new Class[]{int.class});
        fr7.setReferenceUseless(true);
        fr7.setRangeIndependent();
        fr7.setInitFunction(true);
        fr7.setHiddenSystem(true);
        fr7.setGroup("Look & Feel");
        map.addFunction(fr7);

        // The drawing records from here on share the same pattern: reference useless, range
        // independent, group "Look & Feel", and marked as changing global parameters because they
        // alter the chart rather than just return a value.
        FunctionRecord fr8 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "AddCloud", "addCloud", false,
                new Class[]{IDataHolder.class, IDataHolder.class, CustomColor.class, CustomColor.class, boolean.class});
        fr8.setChangesGlobalParameters(true);
        fr8.setReferenceUseless(true);
        fr8.setRangeIndependent();
        fr8.setGroup("Look & Feel");
        fr8.setInitFunction(true);
        map.addFunction(fr8);

        FunctionRecord fr9 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "AddChart", "addChart", false,
                new Class[]{IDataHolder.class, IDataHolder.class, IDataHolder.class, IDataHolder.class, int.class,
                        CustomColor.class, CustomColor.class, CustomColor.class});
        fr9.setChangesGlobalParameters(true);
        fr9.setReferenceUseless(true);
        fr9.setRangeIndependent();
        fr9.setInitFunction(true);
        fr9.setHiddenSystem(true);
        fr9.setGroup("Look & Feel");
        map.addFunction(fr9);

        FunctionRecord fr10 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "addLastPriceBubble", "addLastPriceBubble",
                false, new Class[]{IDataHolder.class, CustomColor.class});
        fr10.setChangesGlobalParameters(true);
        fr10.setReferenceUseless(true);
        fr10.setRangeIndependent();
        fr10.setInitFunction(true);
        fr10.setHiddenSystem(true);
        fr10.setGroup("Look & Feel");
        map.addFunction(fr10);

        FunctionRecord fr11 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "AddChartLabelDescription",
                "addChartLabelDescription", false, new Class[]{IDataHolder.class, CustomColor.class});
        fr11.setChangesGlobalParameters(true);
        fr11.setReferenceUseless(true);
        fr11.setRangeIndependent();
        fr11.setInitFunction(true);
        fr11.setHiddenSystem(true);
        fr11.setGroup("Look & Feel");
        map.addFunction(fr11);

        // AssignPriceColor, HidePricePlot and SetChartType are the only three records set to
        // calculate only visible bars.
        FunctionRecord fr12 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "AssignPriceColor", "assignPriceColor",
                false, new Class[]{CustomColor.class});
        fr12.needHasCall();
        fr12.setReferenceUseless(true);
        fr12.setRangeIndependent();
        fr12.setCalculateOnlyVisible(true);
        fr12.setGroup("Look & Feel");
        fr12.setChangesGlobalParameters(true);
        map.addFunction(fr12);

        FunctionRecord fr13 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "HidePricePlot", "hidePricePlot", false,
                new Class[]{double.class});
        fr13.setReferenceUseless(true);
        fr13.setRangeIndependent();
        fr13.setCalculateOnlyVisible(true);
        fr13.setGroup("Look & Feel");
        fr13.setChangesGlobalParameters(true);
        map.addFunction(fr13);

        // SetChartType passes true for the fourth getFunctionRecord argument, unlike the
        // neighbouring drawing records.
        FunctionRecord fr14 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "SetChartType", "setChartType", true,
                new Class[]{double.class});
        fr14.setReferenceUseless(true);
        fr14.setRangeIndependent();
        fr14.setCalculateOnlyVisible(true);
        fr14.setGroup("Look & Feel");
        fr14.setChangesGlobalParameters(true);
        map.addFunction(fr14);

        // Chart label functions come from ThinkScriptGuiImpl rather than a record built here,
        // placed between the chart-type and bubble registrations.
        ThinkScriptGuiImpl.addChartLabel(map);

        // The bubble is handled by ThinkscriptBubbleHelper; its flags are set both before and
        // after it is added to the collection.
        FunctionRecord fr15 = BaseFunctions.getFunctionRecord(false, true, ThinkscriptBubbleHelper.class, "AddChartBubble",
                "addChartBubble", false,
                new Class[]{boolean.class, double.class, Any.class, CustomColor.class, boolean.class});
        fr15.setReferenceUseless(true);
        fr15.setRangeIndependent();
        fr15.setGroup("Look & Feel");
        map.addFunction(fr15);
        fr15.setChangesGlobalParameters(true);

        FunctionRecord fr16 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "AddVerticalLine", "addVerticalLine", false,
                new Class[]{boolean.class, Any.class, CustomColor.class, int.class});
        fr16.setReferenceUseless(true);
        fr16.setRangeIndependent();
        fr16.setChangesGlobalParameters(true);
        fr16.setGroup("Look & Feel");
        map.addFunction(fr16);

        FunctionRecord fr17 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptInternalScriptAPI.class, "SystemAddValueLabel",
                "addValueLabel", false, new Class[]{double.class, double.class, boolean.class, CustomColor.class});
        fr17.setReferenceUseless(true);
        fr17.setRangeIndependent();
        fr17.setHiddenSystem(true);
        fr17.setChangesGlobalParameters(true);
        fr17.setGroup("Look & Feel");
        map.addFunction(fr17);

        FunctionRecord fr18 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptGui.class, "SystemAddBarBackgroundRectangle",
                "addBarBackgroundRectangle", false,
                new Class[]{boolean.class, double.class, double.class, CustomColor.class, double.class});
        fr18.setReferenceUseless(true);
        fr18.setRangeIndependent();
        fr18.setHiddenSystem(true);
        fr18.setChangesGlobalParameters(true);
        fr18.setGroup("Look & Feel");
        map.addFunction(fr18);

        // AssignBackgroundColor, like the probability queries, uses the getFunctionRecord overload
        // with an extra boolean before the parameter types.
        FunctionRecord fr19 = BaseFunctions.getFunctionRecord(false, true, ThinkScriptInternalScriptAPI.class, "AssignBackgroundColor",
                "assignBackgroundColor", false, true, new Class[]{CustomColor.class});
        fr19.setReferenceUseless(true);
        fr19.setRangeIndependent();
        fr19.setChangesGlobalParameters(true);
        fr19.setGroup("Look & Feel");
        map.addFunction(fr19);

        FunctionRecord fr20 = BaseFunctions.getFunctionRecord(true, false, BasePlot.class, "SetStyle", "setDefaultLineStyle", false,
                new Class[]{int.class});
        fr20.setReferenceUseless(true);
        fr20.setRangeIndependent();
        fr20.setGroup("Look & Feel");
        fr20.setInitFunction(true);
        map.addFunction(fr20);

        // Shared plot methods are added by BaseFunctions between the SetStyle record and the
        // colour records.
        BaseFunctions.commonPlotMethods(map);

        FunctionRecord fr21 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "CreateColor", "createColor",
                false, new Class[]{double.class, double.class, double.class});
        fr21.setRangeIndependent();
        fr21.setGroup("Look & Feel");

        map.addFunction(fr21);

        FunctionRecord fr22 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptInternalScriptAPI.class, "SetTitleColor",
                "assignTitleColor", false, new Class[]{CustomColor.class});
        fr22.setHiddenSystem(true);
        fr22.setRangeIndependent();
        fr22.setGroup("Look & Feel");
        map.addFunction(fr22);

        // The ThinkBack P/L value takes no arguments and is hidden and dynamic, so it stays out of
        // the visible function groups.
        FunctionRecord fr23 = BaseFunctions.getFunctionRecord(false, false, ThinkBackPlFunctions.class, "SystemGetPLCurrentValue",
                "getThinkBackPLTodayValue", true);
        fr23.setHiddenSystem(true);
        fr23.setDynamic(true);
        map.addFunction(fr23);

        // DefineGlobalColor is an init function taking a name and a colour; GlobalColor below
        // reads a colour back by the same String name.
        FunctionRecord fr24 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "DefineGlobalColor", "createPaletteColor",
                false, new Class[]{String.class, CustomColor.class});
        fr24.setReferenceUseless(true);
        fr24.setRangeIndependent();
        map.addFunction(fr24);
        fr24.setInitFunction(true);
        fr24.setGroup("Look & Feel");

        FunctionRecord fr25 = BaseFunctions.getFunctionRecord(false, false, ThinkScriptGui.class, "GlobalColor", "getPaletteColor", false,
                new Class[]{String.class});
        fr25.setReferenceUseless(true);
        fr25.setRangeIndependent();
        fr25.setGroup("Look & Feel");
        map.addFunction(fr25);

        // Portfolio history functions are registered last in the study step.
        AccountHistoryFunctions.createPortfolioHistoryFunctions(map);
    }

    /**
     * Registers functions shared by every GUI collection: option, market-maker-move, base,
     * fundamentals, strategy, crossing and greeks families, then GetColor, Alert and the basic
     * declarations.
     */
    public static void commonGuiFunctions(IFunctionCollection functions) {
        BaseFunctions.addOptionFunctions(functions);
        BaseFunctions.addMarketMakerMove(functions);
        BaseFunctions.baseFunctions(functions);
        StockFundamentalsFunctions.createStockFundamentalsFunctions(functions);
        addStrategyFunctions(functions);
        BaseFunctions.addCrossesZeroOffset(functions);
        BaseFunctions.theoreticalGreeks(functions);

        // GetColor is resolved on CustomColor from a single int argument and is range independent
        // but not marked as changing global parameters.
        FunctionRecord fr1 = BaseFunctions.getFunctionRecord(false, false, CustomColor.class, "GetColor", "getSomeColor", false,
                new Class[]{int.class});
        fr1.setRangeIndependent();
        fr1.setGroup("Look & Feel");
        functions.addFunction(fr1);

        // Alert takes a data holder, an Any value, an int and a String. Like AssignPriceColor it
        // is marked as changing global parameters, here set after the record is already in the
        // collection.
        FunctionRecord fr2 = BaseFunctions.getFunctionRecord(false, true, LocalAlertController.class, "Alert", "alert", false,
                new Class[]{IDataHolder.class, Any.class, int.class, String.class});
        fr2.setReferenceUseless(true);
        fr2.setRangeIndependent();
        // The alert controller is built from the constructor argument list given here rather than
        // without arguments.
        fr2.setConstructorArgs(new ArgToConstructor[]{new ArgToConstructor(3),
                new ArgToConstructor(4, -1), new ArgToConstructor(5)});
        fr2.setGroup("Others");
        functions.addFunction(fr2);
        fr2.setChangesGlobalParameters(true);

        // Basic declarations come after every other common registration.
        BasicFunctions.declareBasicFunctions(functions);
    }


    /**
     * Returns a collection built by the same two steps as the study provider, without the Assert
     * substitution.
     */
    public static IFunctionCollection allGuiFunctions() {
        IFunctionCollection map = FunctionCollectionFactory.create();
        commonGuiFunctions(map);
        studyFunctions(map);
        return map;
    }

}
