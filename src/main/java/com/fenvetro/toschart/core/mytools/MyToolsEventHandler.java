/*
 * Keeps a MyToolsModel in step with chart and user-script events. Tool changes, chart resets and
 * style-set loads clear the toggled item when its tool no longer matches the chart's active tool.
 * Renames of study sets or user scripts rewrite the matching load items so they keep pointing at
 * the renamed entry.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.model.LoadItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.ToolItem;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.script.UserScriptsStorageListener;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * This event handler provides mapping of events fired by {@link com.fenvetro.toschart.facade.ChartController} to the
 * {@link com.fenvetro.toschart.core.mytools.model.MyToolsModel}
 */
public class MyToolsEventHandler implements ChartEventListener, UserScriptsStorageListener {

    private final MyToolsModel myToolsModel;

    public MyToolsEventHandler(MyToolsModel myToolsModel) {
        this.myToolsModel = myToolsModel;
    }

    @Override
    public void handleEvent(ChartEvent event) {
        switch (event.getEventType()) {
            case ACTIVE_TOOL_CHANGED:
                onActiveToolChanged((Tool) event.getEventData());
                break;
            case CHART_RESET:
            // Falls through: a reset or a loaded style set takes the active tool from the sender's
            // style settings instead of from the event data.
            case STYLE_SET_LOADED:
                onActiveToolChanged(event.getSender().getContext().getStyleSettings().takeActiveTool());
                break;
            case STUDY_SET_RENAMED:
                // Unchecked cast; the event data is expected to be an old-name, new-name pair.
                Pair<String, String> studySetRenaming = (Pair<String, String>) event.getEventData();
                onRenaming(LoadItem.LoadType.STUDY_SET, studySetRenaming.first, studySetRenaming.second);
                break;
            default:
                break;
        }
    }

    /**
     * Actually this method is needed to handle situations when the tool changes but the listener of {@link
     * com.fenvetro.toschart.facade.ChartController} isn't subscribed to {@link com.fenvetro.toschart.central.Context},
     * so the situation when the active tool in chart is not the same to {@link
     * com.fenvetro.toschart.core.mytools.model.MyToolsModel#getToggledItemIndex()} is possible
     */
    private void onActiveToolChanged(Tool activeTool) {
        int toggledItemIndex = myToolsModel.getToggledItemIndex();
        // Nothing is cleared when no item is toggled or the toggled item is not a ToolItem.
        if (toggledItemIndex != MyToolsModel.NO_TOGGLED_ITEM) {
            MyToolsItem toggledItem = myToolsModel.getItems().get(toggledItemIndex);
            if (toggledItem instanceof ToolItem) {
                Tool toggledTool = ((ToolItem) toggledItem).getTool();
                if (!toggledTool.equals(activeTool)) {
                    myToolsModel.clearToggledItemIndex();
                }
            }
        }
    }

    private void onRenaming(LoadItem.LoadType type, String oldName, String newName) {
        if (oldName.equals(newName)) return;
        List<MyToolsItem> items = myToolsModel.getItems();
        // Edits go into a copy while the original list is scanned, so indexes line up and the
        // model changes at most once.
        List<MyToolsItem> newItems = new ArrayList<MyToolsItem>(items);
        boolean renamingProduced = false;
        for (int i = 0; i < items.size(); i++) {
            MyToolsItem item = items.get(i);
            if (item instanceof LoadItem) {
                LoadItem loadItem = (LoadItem) item;
                // Example: for items [tool, STUDY_SET "A", STUDY "A"], renaming study set A to B
                // replaces only index 1, and the STUDY item keeps "A".
                if (loadItem.getType() == type && loadItem.getLoadedName().equals(oldName)) {
                    // Keeps the item's name and type; only the loaded name changes.
                    LoadItem renamedItem = new LoadItem(loadItem.getName(), loadItem.getType(), newName);
                    newItems.set(i, renamedItem);
                    renamingProduced = true;
                }
            }
        }
        if (renamingProduced) {
            // The toggled index is passed through unchanged, since the items keep their positions.
            myToolsModel.setItems(newItems, myToolsModel.getToggledItemIndex());
        }
    }

    @Override
    public void userScriptCreated(ScriptCode newScript, boolean isCandlestick) {
        //nothing to do
    }

    @Override
    public void userScriptUpdated(ScriptCode oldScript, ScriptCode newScript, boolean isCandlestick) {
        // Every script update lands here; when the name is unchanged onRenaming returns at once,
        // so updates that keep the name leave the model untouched.
        String oldName = oldScript.getCurrentName();
        String newName = newScript.getCurrentName();
        onRenaming(LoadItem.LoadType.STUDY, oldName, newName);
    }

    @Override
    public void userScriptDeleted(ScriptCode deletedScript) {
        //nothing to do
    }
}
