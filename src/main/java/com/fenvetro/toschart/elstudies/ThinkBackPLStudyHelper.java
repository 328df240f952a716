package com.fenvetro.toschart.elstudies;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;

/**
 * Helper class for working with the special study named "thinkBackPL" (thinkBack P/L),
 * which is attached to a specific security and a minimal bar time.
 */
@NonNls
public class ThinkBackPLStudyHelper {
    private static final Logging log = Logging.getLogging(ThinkBackPLStudyHelper.class);

    /**
     * Name used to find the study on the chart. isThinkBackPLStudy compares names against it
     * case-sensitively.
     */
    private static final String THINK_BACK_PL_STUDY_NAME = "thinkBackPL";
    private static final String SECURITY_PROPERTY_NAME = "secondarySymbol";
    /**
     * Input that holds the minimal bar time in whole seconds, not milliseconds.
     */
    private static final String TIME_PROPERTY_NAME = "minThinkPlBar";

    @NonNls
    private static final ScheduledExecutorService DELAYED_UNSUBSCRIBE_SERVICE =
            new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("ThinkBackPLStudyHelper", true));

    public final static String PUBLIC_THINK_BACK_PL_STUDY_TITLE = "thinkBack P/L";
    public final static PlotTextRepresentation PLOTS_REPRESENTATION = PlotTextRepresentation.ONLY_VALUES;
    public static final InputTextRepresentation INPUTS_REPRESENTATION = InputTextRepresentation.NONE;

    private ThinkBackPLStudyHelper() {
    }

    /**
     * Adds new special study with specified security as parameter, or updates the existing one.
     *
     * @param security new security to track
     * @param context  chart context to add study
     * @param time     min bar time in milliseconds
     * @return true if a new study was added or the min time of the existing study was changed, false otherwise.
     */
    public static boolean addNewOrUpdatePrevious(String security, ChartContext context, long time) {
        // A study that was just added has no begin date yet, so set one. updateBeginDate finds the
        // new study again by name.
        if (createAndAddStudy(security, context)) {
            updateBeginDate(context, time);
            return true;
        } else {
            // Reaching here means a study for the same security already exists, so study is not
            // null.
            Study study = searchForExistedStudy(context);
            // Existing studies get the same data box settings as newly created ones.
            updateInputsVisibility(study);
            // The comparison is in whole seconds, so 61,500 ms against a stored 61 counts as
            // unchanged and returns false.
            if (getMinTime(study) == time / 1000) {
                return false;
            }
            setMinTime(study, time, context);
            return true;
        }
    }

    /**
     * Removes special study from chart.
     * If no such study exists on the chart this method will do nothing.
     *
     * @param context chart context to remove existing study (if exists)
     */
    public static void removeThinkBackPLStudy(ChartContext context) {
        Study study = searchForExistedStudy(context);
        if (study != null) {
            context.getCommands().deleteIndicator(study, true);
        }

    }

    /**
     * Searches for special study on the chart.
     *
     * @param context to search in.
     * @return special study (thinkBackPL), or null if no such study exists.
     */
    public static Study searchForExistedStudy(ChartContext context) {
        return context.getCommands().getChart().findStudyByName(THINK_BACK_PL_STUDY_NAME);
    }

    /**
     * update time, from which all data for the attached security should be tracked
     *
     * @param newTime new begin date
     */
    public static void updateBeginDate(ChartContext context, long newTime) {
        Study study = searchForExistedStudy(context);
        if (study != null) {
            setMinTime(study, newTime, context);
        }
    }

    public static boolean isThinkBackPLStudy(ChartingScript study) {
        return isThinkBackPLStudy(study.takeName());
    }

    /**
     * A null name throws NullPointerException, because equals is called on the argument.
     */
    public static boolean isThinkBackPLStudy(String studyName) {
        return studyName.equals(THINK_BACK_PL_STUDY_NAME);
    }

    /**
     * Creates study, sets user defaults, adds to the chart. If such study was already added for another security,
     * it will be removed. If the same study is already added no operation will be performed.
     *
     * @return true if new study was added to context, false if not
     */
    private static boolean createAndAddStudy(String security, ChartContext context) {
        // A chart keeps at most one such study. One for another security is replaced; one for the
        // same security, ignoring case, is kept as is.
        Study study = searchForExistedStudy(context);
        if (study != null) {
            String currentSecurity = getSecurityName(study);
            if (currentSecurity.equalsIgnoreCase(security)) {
                return false; // no operation required
            } else {
                removeThinkBackPLStudy(context);
            }
        }
        Study newStudy = createThinkBackPLStudy(security, context);
        // Carry the old study's settings over. The security is set again afterwards because
        // copying brings back the old one.
        if (study != null) {
            newStudy.copyProperties(study);
            setSecurityName(newStudy, security);
        }

        context.getCommands().getChart().addIndicator(newStudy);
        unsubscribeWithTimeout(context, newStudy, 10, TimeUnit.SECONDS);

        return true;
    }

    private static Study createThinkBackPLStudy(String security, ChartContext context) {
        Study study = ChartEventManager.resolveFixedStudy(THINK_BACK_PL_STUDY_NAME, context);
        setSecurityName(study, security);
        updateInputsVisibility(study);
        study.applyUserDefaults();

        study.assignLeftAxis(true);
        return study;
    }

    /**
     * update inputs visibility for specified study.
     *
     * @param study to update, cannot be null
     */
    private static void updateInputsVisibility(Study study) {
        // Only the data box settings change: plots show values only and inputs are hidden. Type,
        // calculation and UI settings are reused from the current model.
        ThinkscriptIndicatorModel originalModel = study.getIndicatorModel();
        ThinkscriptIndicatorModel fplModel = new ThinkscriptIndicatorModel(
                originalModel.getType(),
                originalModel.getCalculateSettings(),
                originalModel.getUiSettings(),
                new DataBoxSettings(PLOTS_REPRESENTATION, INPUTS_REPRESENTATION)
        );
        study.assignIndicatorModel(fplModel);
    }

    /**
     * Does nothing at present.
     */
    private static void unsubscribeWithTimeout(ChartContext context, final Study study, final long time, final TimeUnit timeUnit) {
    }

    private static void setSecurityName(Study study, String security) {
        study.setInputValue(SECURITY_PROPERTY_NAME, ScriptParameterValue.of(security));
    }

    private static String getSecurityName(Study study) {
        return (String) study.takeInputValue(SECURITY_PROPERTY_NAME);
    }

    private static long getMinTime(Study study) {
        Object value = study.takeInputValue(TIME_PROPERTY_NAME);
        // Parsed from the value's string form, so the stored input must print as a plain integer.
        return Long.parseLong(value.toString());
    }

    /**
     * Sets new value for {@link #TIME_PROPERTY_NAME} input of the specified study,
     * and re-attaches it to chart if the value changed.
     *
     * @param study   to set timestamp
     * @param time    new time in milliseconds
     * @param context chart context where these operations should be performed
     * @return previous value of the input
     */
    private static long setMinTime(Study study, long time, ChartContext context) {
        Object value = study.takeInputValue(TIME_PROPERTY_NAME);
        // This is the value stored before any change, and it is what the method returns.
        long previousValue = Long.parseLong(value.toString());

        // since min time has measurement as seconds, not milliseconds
        int newTime = (int) (time / 1000);
        // Milliseconds are cut to whole seconds, e.g. 90,999 ms becomes 90. An equal value leaves
        // the chart untouched.
        boolean replaceIndicator = newTime != previousValue;
        if (replaceIndicator) {
            Chart chart = context.getCommands().getChart();
            // The study is taken off the chart before its input changes and added back after, so
            // the chart picks up the new time.
            chart.removeIndicator(study);
            study.setInputValue(TIME_PROPERTY_NAME, ScriptParameterValue.of(newTime));
            chart.addIndicator(study);
        }
        return previousValue;
    }
}
