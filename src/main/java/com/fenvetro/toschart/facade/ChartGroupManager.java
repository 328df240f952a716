/*
 * Keeps the process-wide set of chart groups keyed by id, an index of tags per chart, shared
 * general properties and the my-tools model with its handler and dialog controller. Charts enter
 * through createAndAddChart, which builds them, places them in a group and tags them. The manager
 * listens to every group it holds, and on chart add or remove events it attaches or detaches the
 * study and my-tools listeners. clearStateToDefault resets to the two built-in groups "isolated"
 * and "default", and both decode methods call it before rebuilding groups, properties and the
 * my-tools model from a persistence object, the reverse of createPersistence.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.mytools.MyToolsEventHandler;
import com.fenvetro.toschart.core.mytools.MyToolsGlobalContextProvider;
import com.fenvetro.toschart.core.mytools.MyToolsSingleDialogController;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.MyToolsSerializer;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxController;
import com.fenvetro.toschart.facade.event.ChartGroupEvent;
import com.fenvetro.toschart.facade.event.ChartGroupEventListener;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.persistence.ChartGroupManagerPersistence;
import com.fenvetro.toschart.facade.persistence.ChartGroupPersistence;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChartGroupManager implements ChartGroupEventListener {

    private static final Logging log = Logging.getLogging(ChartGroupManager.class);

    /**
     * Created eagerly; the constructor runs before init, and with no charts yet initMyTools leaves
     * myToolsController null.
     */
    private static final ChartGroupManager INSTANCE = new ChartGroupManager();

    static {
        // Creates the default groups and property listeners once for the singleton, after INSTANCE
        // is assigned.
        INSTANCE.init();
        // With debug off, the per-group debug message in initFromPersistence is skipped.
        log.configureDebugEnabled(false);
    }

    public static ChartGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returned by getGroupProperties for unknown group ids, so callers never get null there.
     */
    private static final ChartGroupProperties.ChartGroupPropertiesStub GROUP_SETTINGS_STUB =
        new ChartGroupProperties.ChartGroupPropertiesStub();

    @NonNls
    public static final String TAG_ALL = "all";

    @NonNls
    public static final String TAG_STANDALONE = "standalone";

    /**
     * Insertion order is kept, so examineAllCharts, getAnotherChart and createPersistence walk
     * groups in creation order.
     */
    private final Map<String, ChartGroup> groups = new LinkedHashMap<String, ChartGroup>();
    /**
     * Charts appear here only if prepareTagsForChart produced at least one tag for them.
     */
    private final TagMap<Chart, String> chartTags = new TagMap<Chart, String>();
    private final GeneralChartsProperties generalProperties = new GeneralChartsProperties();
    private final StudyEventHandler studyEventHandler = new StudyEventHandler(this);
    private MyToolsModel myToolsModel = new MyToolsModel();
    private MyToolsEventHandler myToolsEventHandler;
    private MyToolsSingleDialogController myToolsController;

    /**
     * Set only through setActiveChart; nothing else in this class updates it.
     */
    private Chart activeChart;
    private String activeGridTag;

    private ChartGroupManager() {
        initMyTools();
    }

    /**
     * Must run after myToolsModel is replaced: it closes the old controller, then builds a new
     * handler and controller on the current model.
     */
    private void initMyTools() {
        if (myToolsController != null) {
            myToolsController.close();
            myToolsController = null;
        }
        myToolsEventHandler = new MyToolsEventHandler(myToolsModel);
        initMyToolsSinglePanel();
    }

    private void initMyToolsSinglePanel() {
        // The controller needs a look-and-feel, taken from a chart tagged "all"; with none, the
        // controller stays null until createAndAddChart retries.
        Chart someChart = getSomeChart();
        if (someChart != null) {
            ChartLookAndFeel laf = someChart.getContext().getLookAndFeel();
            myToolsController = new MyToolsSingleDialogController(myToolsModel,
                new MyToolsGlobalContextProvider(laf));
        }
    }

    private void init() {
        createDefaultGroups();
        generalProperties.addPropertyChangeListener("timezone",
            new GeneralTimeZoneListener());
        generalProperties.addPropertyChangeListener("showLogo",
            new LogoVisibilityListener());
    }

    private void createDefaultGroups() {
        createChartGroup("isolated");
        createChartGroup("default");
    }

    public GeneralChartsProperties getGeneralProperties() {
        return generalProperties;
    }

    /**
     * Duplicate ids throw; registering the manager as listener is what routes this group's chart
     * events to handleChartGroupEvent.
     */
    public ChartGroup createChartGroup(String groupId) {
        if (groups.containsKey(groupId)) {
            throw new IllegalArgumentException("Group with id '" + groupId + "' already exist!");
        }
        ChartGroup group = new ChartGroup(groupId);
        internalAddGroup(groupId, group);
        log.info("Chart group with id \"" + groupId + "\" was created!");
        return group;
    }

    private void internalAddGroup(String groupId, ChartGroup group) {
        groups.put(groupId, group);
        group.addGroupListener(this);
    }

    /**
     * Each group's listener is removed before it is closed, then the map is emptied.
     */
    private void clearAllGroups() {
        for (ChartGroup group : groups.values()) {
            group.removeGroupListener(this);
            group.close();
        }
        groups.clear();
    }

    /**
     * The two built-in groups are refused with only a warning; an unknown id throws, but only
     * after the map removal found nothing.
     */
    public void removeAndCloseChartGroup(String groupId) {
        if ("default".equals(groupId) || "isolated".equals(groupId)) {
            log.warn("Default and isolated groups cannot be removed!");
            return;
        }
        ChartGroup chartGroup = groups.remove(groupId);
        if (chartGroup != null) {
            chartGroup.removeGroupListener(this);
        }
        if (chartGroup != null) {
            // removing charts related to this group
            for (Chart chart : chartGroup.getCharts()) {
                // Drops the tags of each chart in the removed group so tag lookups no longer
                // return them.
                chartTags.removeElement(chart);
            }
        }

        if (chartGroup == null) {
            throw new IllegalStateException("Trying to close group \"" + groupId + "\" that doesn't exists!");
        }

        chartGroup.close();

        log.info("Chart group \"" + groupId + "\" was removed successfully!");
    }

    public Set<String> getChartGroupsIds() {
        // This is the live key view of the map, so it reflects later group creation and removal.
        return groups.keySet();
    }

    public ChartGroup getChartGroup(String groupId) {
        return groups.get(groupId);
    }

    /**
     * Yields null when the chart has no group id, the id is unknown, or that group does not
     * contain the chart.
     */
    public ChartGroup getChartGroup(Chart chart) {
        String chartGroupId = chart.getChartGroupId();
        if (chartGroupId == null)
            return null;
        ChartGroup chartGroup = groups.get(chartGroupId);
        boolean hasChart = chartGroup != null && chartGroup.containsChart(chart);
        return hasChart ? chartGroup : null;
    }

    public int getChartGroupsCount() {
        return groups.size();
    }

    public void examineAllCharts(ChartVisitor visitor) {
        for (ChartGroup chartGroup : groups.values())
            for (Chart chart : chartGroup.getCharts())
                visitor.visitChart(chart, chartGroup);
    }

    /**
     * The chart must already belong to a known group; a missing target group is created. Its tags
     * are left unchanged.
     */
    public void moveChart(Chart chart, String newGroupId) {
        ChartGroup oldGroup = getChartGroup(chart);
        if (oldGroup == null) {
            throw new IllegalStateException(
                "Error! Charting cannot be moved, because it doesn't present in any of existing chart groups! " +
                chart.getChartGroupId());
        }
        oldGroup.removeChart(chart);
        ChartGroup newGroup = groups.get(newGroupId);
        if (newGroup == null) {
            newGroup = createChartGroup(newGroupId);
        }
        newGroup.addChart(chart);
    }

    @NotNull
    public Collection<Chart> getChartsByTag(String tag) {
        return chartTags.getElementsByTag(tag);
    }

    @Nullable
    public Chart getSomeChart() {
        // Only charts tagged "all" are considered, so charts in "isolated" count only if
        // explicitly tagged "all".
        Collection<Chart> charts = getChartsByTag(TAG_ALL);
        return charts.isEmpty() ? null : charts.iterator().next();
    }

    /**
     * creates charting from specified builder using {@link RemoveMissingUserScriptsLogic}
     * and adds to specified group id and tags
     */
    public Charting createAndAddChart(ChartingBuilder builder, String groupId, String... tags) {
        return createAndAddChart(builder, RemoveMissingUserScriptsLogic.INSTANCE, groupId, tags);
    }

    /**
     * creates charting from specified builder and adds to specified group id and tags
     */
    public Charting createAndAddChart(
        ChartingBuilder builder, MissingUserScriptsLogic missingUserScriptsLogic, String groupId, String... tags)
    {
        // the first chart is special
        boolean firstChartAdded = chartTags.isEmpty();

        // create a chart
        Charting charting = builder.createCharting(missingUserScriptsLogic);
        // firstChartAdded was computed before this chart was tagged, so it reflects whether any
        // chart was tagged earlier.
        Chart chart = charting.getChart();

        if (groupId == null) {
            // if group is not specified, use the one that the chart have
            String chartGroupId = chart.getChartGroupId();
            // With no group id argument and none on the chart, the chart goes to "isolated".
            groupId = chartGroupId != null ? chartGroupId : "isolated";
        }
        ChartGroup chartGroup = groups.get(groupId);
        if (chartGroup == null)
            chartGroup = createChartGroup(groupId);
        chartGroup.addChart(chart);

        Set<String> tagSet = prepareTagsForChart(groupId, tags);

        if (!tagSet.isEmpty()) {
            // With an empty tag set, for example a custom group and no tags, the chart is never
            // indexed, so getSomeChart and the first-chart check ignore it.
            chartTags.add(chart, tagSet.toArray(new String[tagSet.size()]));
        }

        // for the first chart, reinitializing
        if (firstChartAdded) {
            // On the first tagged chart any existing controller is discarded and rebuilt from a
            // chart tagged "all". If the first chart went to "isolated" and got only "standalone",
            // no controller is built and the branch at the next else retries on later calls.
            if (myToolsController != null) {
                myToolsController.close();
                myToolsController = null;
            }
            initMyToolsSinglePanel();
        }
        else if (!isMyToolsSinglePanelInitialized()) {
            initMyToolsSinglePanel();
        }

        return charting;
    }

    private boolean isMyToolsSinglePanelInitialized() {
        return myToolsController != null;
    }

    /**
     * Requires a non-null groupId. Example: "default" with tags {"x", null, "x"} gives {"x",
     * "all"}; "isolated" with {"all"} stays {"all"}; {"all", "standalone"} together throws.
     */
    private static Set<String> prepareTagsForChart(String groupId, String... tags) {
        // remove duplicates
        Set<String> tagSet = new HashSet<String>(Arrays.asList(tags));
        tagSet.remove(null);

        // checking tag consistency
        boolean containsAllTag = tagSet.contains(TAG_ALL);
        boolean containsStandaloneTag = tagSet.contains(TAG_STANDALONE);
        if (containsAllTag && containsStandaloneTag) {
            throw new IllegalArgumentException("chart can't be tagged with 'all' and 'standalone' simultaneously");
        }

        if (groupId.equals("default") && !containsStandaloneTag)
            tagSet.add(TAG_ALL);
        if (groupId.equals("isolated") && !containsAllTag)
            tagSet.add(TAG_STANDALONE);
        return tagSet;
    }

    /**
     * creates a chart from specified builder and adds it to the chart's own group,
     * or to the isolated group if the chart has none
     */
    public Charting createAndAddChart(ChartingBuilder builder) {
        // The cast selects the overload taking a group id, called with no tags.
        return createAndAddChart(builder, (String)null);
    }

    /**
     * removes and closes a chart
     */
    public void removeAndCloseChart(Chart chart) {
        // A chart without a group id is ignored; otherwise it is removed from its group and tag
        // index before being closed.
        if (chart.getChartGroupId() == null)
            return;
        ChartGroup chartGroup = getChartGroup(chart);
        if (chartGroup == null) {
            throw new IllegalStateException(
                "Trying to remove chart that doesn't exists in any chart group! " +
                "Chart group ID = \"" + chart.getChartGroupId() + "\"");
        }
        chartGroup.removeChart(chart);
        chartTags.removeElement(chart);
        chart.close();
    }

    public ChartGroupProperties getGroupProperties(String groupId) {
        ChartGroup chartGroup = getChartGroup(groupId);
        return chartGroup != null ? chartGroup.getProperties() : GROUP_SETTINGS_STUB;
    }

    @Nullable
    public Chart getActiveChart() {
        return activeChart;
    }

    @NotNull
    public Set<Chart> getActiveGrid() {
        return chartTags.getElementsByTag(activeGridTag);
    }

    /**
     * requests activation of a chart
     */
    public void setActiveChart(Chart activeChart) {
        this.activeChart = activeChart;
    }

    /**
     * requests activation of all charts with specified tag
     */
    public void setActiveGridTag(String activeGridTag) {
        this.activeGridTag = activeGridTag;
    }

    /**
     * returns any other chart except for the specified
     */
    public Chart getAnotherChart(Chart chart) {
        for (ChartGroup chartGroup : groups.values())
            for (Chart otherChart : chartGroup.getCharts())
                if (chart != otherChart)
                    return otherChart;
        return null;
    }

    @Override
    public void handleChartGroupEvent(ChartGroupEvent event) {
        switch (event.getEventType()) {
        case CHART_ADDED:
            Chart chart = event.getChart();
            chart.addChartEventListener(studyEventHandler);
            // The study handler is always attached, the my-tools handler only for charts with the
            // MY_TOOLS feature; removal detaches both regardless.
            if (chart.getBehaviour().getFeatures().contains(ChartFeature.MY_TOOLS)) {
                chart.addChartEventListener(myToolsEventHandler);
            }
            CommonStyleSettings css = chart.getContext().getCommonStyleSettings();
            // Time zone and major zone ids are taken from this chart's style settings only while
            // no time zone is set, so the first added chart decides; the setters sit between the
            // suspendEvents calls.
            if (generalProperties.getTimeZone() == null) {
                generalProperties.suspendEvents(true);
                generalProperties.setTimeZone(TimeZone.getTimeZone(css.getTimeZoneID()));
                generalProperties.setMajorTimeZoneIDs(css.getMajorTimeZoneIDs());
                generalProperties.suspendEvents(false);
            }

            UserScriptsStorage userScripts = chart.getContext().getConfigurationProvider().getUserScriptsStorage();
            // Each added chart's user-scripts storage notifies the my-tools handler until
            // CHART_REMOVED unregisters it.
            userScripts.addListener(myToolsEventHandler);
            break;
        case CHART_REMOVED:
            chart = event.getChart();
            chart.removeChartEventListener(studyEventHandler);
            chart.removeChartEventListener(myToolsEventHandler);

            userScripts = chart.getContext().getConfigurationProvider().getUserScriptsStorage();
            userScripts.removeListener(myToolsEventHandler);
            break;
        default:
            break;
        }
    }

    /**
     * Afterwards no charts exist, so initMyTools closes the controller and leaves it null until a
     * chart is added.
     */
    public void clearStateToDefault() {
        FixedDataBoxController.INSTANCE.close();

        clearAllGroups();
        chartTags.clear();
        generalProperties.resetToDefault();
        createDefaultGroups();
        myToolsModel = new MyToolsModel();
        initMyTools();
    }

    public String encodeToString() {
        return PersistenceFacade.encodeToString(createPersistence(this));
    }

    public void decodeFromString(String encoded) {
        clearStateToDefault();
        // A null or empty string leaves the manager at its defaults.
        if (encoded == null || encoded.isEmpty())
            return;
        initFromPersistence(this, (ChartGroupManagerPersistence)PersistenceFacade.decodeFromString(encoded));
    }

    public boolean decodeFromStream(InputStream in) {
        clearStateToDefault();

        // A null result returns false with the manager already reset to defaults.
        ChartGroupManagerPersistence persistence = (ChartGroupManagerPersistence)PersistenceFacade.decodeObject(in);
        if (persistence == null) {
            log.error("Problems occurred during decoding chart group manager from input stream!");
            return false;
        }
        initFromPersistence(this, persistence);
        log.info("Chart group manager decoded successfully!");
        return true;
    }

    static void setGroupIdToChart(Chart chart, String groupId) {
        chart.getChartModel().setGroupId(groupId);
    }

    private static ChartGroupManagerPersistence createPersistence(ChartGroupManager manager) {
        ChartGroupManagerPersistence persistence = new ChartGroupManagerPersistence();
        // With no groups, the persistence object carries no properties or my-tools model either.
        if (manager.groups.isEmpty())
            return persistence;

        List<ChartGroupPersistence> groupsPersistence = new ArrayList<ChartGroupPersistence>();
        for (ChartGroup group : manager.groups.values())
            groupsPersistence.add(ChartGroup.createPersistence(group));
        persistence.setGroups(groupsPersistence);
        persistence.setGeneralProperties(manager.generalProperties.getPropertiesCopy());
        // The my-tools model is stored as an encoded form produced by MyToolsSerializer.
        persistence.setEncodedMyToolsModel(MyToolsSerializer.INSTANCE.serialize(manager.myToolsModel));
        return persistence;
    }

    /**
     * Runs after clearStateToDefault, so a persisted "default" or "isolated" group replaces that
     * map entry while keeping its original position. The my-tools model is replaced last and
     * initMyTools rebuilds its handler and controller.
     */
    private static void initFromPersistence(ChartGroupManager manager,
        ChartGroupManagerPersistence persistence)
    {
        if (persistence.getGroups() != null) {
            for (ChartGroupPersistence groupPersistence : persistence.getGroups()) {
                String groupId = groupPersistence.getGroupId();
                manager.internalAddGroup(groupId, ChartGroup.createFromPersistence(groupPersistence));
                if (log.debugEnabled()) {
                    log.debug("Chart group \"" + groupId + "\" was read from persistence object");
                }
            }
        }
        manager.generalProperties.initFromMap(persistence.getGeneralProperties());
        manager.myToolsModel = MyToolsSerializer.INSTANCE.deserialize(persistence.getEncodedMyToolsModel());
        manager.initMyTools();
    }

    /**
     * The field is reassigned by reset and decode, so a reference held from before points to the
     * old model.
     */
    public MyToolsModel getMyToolsModel() {
        return myToolsModel;
    }
}
