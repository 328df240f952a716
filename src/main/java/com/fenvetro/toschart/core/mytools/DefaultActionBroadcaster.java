/*
 * Sends tool and load-item actions to a set of charts chosen by mode through ChartGroupManager,
 * and shows a warning dialog on the first chart where a load fails. applyTool always targets the
 * charts tagged "all", while applyLoadItem resolves charts by the given mode and runs the matching
 * ChartEventManager load on each chart. getChartsToBroadcast is the override point that lets
 * subclasses change which charts are targeted.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;
import com.fenvetro.toschart.facade.ChartGroupManager;

import java.util.Collection;
import java.util.Collections;

public class DefaultActionBroadcaster implements MyToolsActionBroadcaster {

	private static final String NO_SUCH_TOOL_MESSAGE = LocalizerHook.getString_u("toschart.core.mytools.DefaultActionBroadcaster.NoSuchToolMessage", "It seems that the %s you are trying to use has been deleted. Assign a valid tool to the button.");
	private static final String NO_SUCH_TOOL_TITLE = LocalizerHook.getString_u("toschart.core.mytools.DefaultActionBroadcaster.NoSuchToolTitle", "No Such Tool");
	private final ChartGroupManager chartGroupManager = ChartGroupManager.getInstance();
	/**
	 * Shared instance; subclasses such as ChartActionBroadcaster are built separately through the
	 * package-private constructor.
	 */
	private static final MyToolsActionBroadcaster INSTANCE = new DefaultActionBroadcaster();

	public static MyToolsActionBroadcaster getInstance() {
		return INSTANCE;
	}

	DefaultActionBroadcaster() {}

	@Override
	public void applyTool(Tool tool) {
		Collection<Chart> chartsToBroadcast = getChartsToBroadcast(MyToolsMode.ALL);
		for (Chart chart : chartsToBroadcast) {
			chart.getChartEventManager().setActiveTool(tool);
		}
	}

	@Override
	public void applyLoadItem(LoadItem loadItem, MyToolsMode mode) {
		Collection<Chart> chartsToBroadcast = getChartsToBroadcast(mode);
		LoadItem.LoadType type = loadItem.getType();

		for (Chart chart : chartsToBroadcast) {
			ChartEventManager chartEventManager = chart.getChartEventManager();
			boolean successfullyLoaded;

			// The switch sits inside the loop, so when there are no target charts even an
			// unexpected type throws nothing.
			switch (type) {
			case STYLE_SET:
				successfullyLoaded = chartEventManager.loadStyleSet(loadItem.getLoadedName());
				break;
			case PUBLIC_STYLE_SET:
				successfullyLoaded = chartEventManager.loadPublicStyleSet(loadItem.getLoadedName());
				break;
			case STUDY_SET:
				successfullyLoaded = chartEventManager.loadStudiesSet(loadItem.getLoadedName());
				break;
			case STUDY:
				successfullyLoaded = chartEventManager.addIndicator(loadItem.getLoadedName());
				// Sent after every addIndicator call, whether or not it succeeded.
				chartEventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
				break;
			default:
				throw new IllegalArgumentException("Unexpected load item type: " + type);
			}

			if (!successfullyLoaded) {
				showWarningDialog(chart, type.getToolType());
				// Stops at the first failure: with charts [A, B, C] and B failing, A keeps the
				// load, B shows the warning and C is never tried.
				return;
			}
		}
	}

	private static void showWarningDialog(Chart chart, String toolType) {
		// The message's %s is filled with the load type's tool-type text.
		Dialogs.showWarning(chart.getChartPanel(), String.format(NO_SUCH_TOOL_MESSAGE, toolType), NO_SUCH_TOOL_TITLE);
	}

	protected Collection<Chart> getChartsToBroadcast(MyToolsMode myToolsMode) {
		Collection<Chart> chartsToBroadcast;
		switch (myToolsMode) {
			case ALL:
				chartsToBroadcast = chartGroupManager.getChartsByTag("all");
				break;
			case GRID:
				chartsToBroadcast = chartGroupManager.getActiveGrid();
				break;
			case SINGLE_CHART:
				Chart activeChart = chartGroupManager.getActiveChart();
				// No active chart yields an empty collection, so the callers' loops do nothing.
				if (activeChart == null) {
					chartsToBroadcast = Collections.emptyList();
				} else {
					chartsToBroadcast = Collections.singletonList(activeChart);
				}
				break;
			default:
				throw new IllegalStateException("Don't know charts for " + myToolsMode);
		}
		return chartsToBroadcast;
	}
}
