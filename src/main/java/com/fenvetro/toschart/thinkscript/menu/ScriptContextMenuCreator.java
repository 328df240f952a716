/*
 * Shared base for study and strategy context menus. It builds Edit, Remove and Share items whose
 * labels are localized templates filled with the subclass's script type. Each item's action is
 * applied per model through a MenuItemsCreator. The constructor gives that creator getScriptName,
 * so each model's entry is named from the storages. Share appears only when sharing is enabled and
 * at least one model's script is in storage and user defined.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.DefaultMenuItemsCreator;
import com.fenvetro.toschart.contextmenu.MenuItemsCreator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.Nullable;

public abstract class ScriptContextMenuCreator {

    /**
     * Each template holds one %s that createFunctionMenuItem fills with scriptType. For example, a
     * template of the form 'Edit %s' with scriptType 'study' yields 'Edit study'.
     */
    private static final String EDIT_TEMPLATE =
            LocalizerHook.getString_u("toschart.thinkscript.menu.ScriptContextMenuCreator.EditTemplate",
                    "Edit %s");
    private static final String REMOVE_TEMPLATE =
            LocalizerHook.getString_u("toschart.thinkscript.menu.ScriptContextMenuCreator.RemoveTemplate",
                    "Remove %s");
    private static final String SHARE_TEMPLATE =
            LocalizerHook.getString_u("toschart.thinkscript.menu.ScriptContextMenuCreator.ShareTemplate",
                    "Share %s");
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ChartSharingService sharingService;
    private final ScriptActionsPerformer scriptActionsPerformer;
    /**
     * The word put into every item label, supplied by each subclass constructor.
     */
    private final String scriptType;
    /**
     * Protected so subclasses can add items of their own, such as the study left-axis radio item.
     */
    protected final MenuItemsCreator<ThinkscriptIndicatorModel> menuCreator;

    protected ScriptContextMenuCreator(ScriptsStorage scriptsStorage,
                                       ThinkscriptDescriptionStorage descriptionStorage,
                                       ChartSharingService sharingService,
                                       ScriptActionsPerformer scriptActionsPerformer,
                                       String scriptType) {
        this.scriptsStorage = scriptsStorage;
        this.descriptionStorage = descriptionStorage;
        this.sharingService = sharingService;
        this.scriptActionsPerformer = scriptActionsPerformer;
        this.scriptType = scriptType;
        // getScriptName is only referenced here, not called. It reads the storage fields assigned
        // just above.
        menuCreator = new DefaultMenuItemsCreator<>(this::getScriptName);
    }

    /**
     * Returns the same item, so marking can be done inline while building a menu list.
     */
    protected static JMenuItem markAsDefault(JMenuItem menuItem) {
        RegularContextMenuLogic.markMenuItemAsDefaultAction(menuItem);
        return menuItem;
    }

    /**
     * Creates the 'Edit' menu item for the given script {@code models}.
     */
    protected final JMenuItem createEditMenuItem(List<ThinkscriptIndicatorModel> models) {
        // The performer's formatModel runs once for each model the chosen entry applies to.
        return createFunctionMenuItem(models, EDIT_TEMPLATE, scriptActionsPerformer::formatModel);
    }

    protected final JMenuItem createRemoveMenuItem(List<ThinkscriptIndicatorModel> models) {
        return createFunctionMenuItem(models, REMOVE_TEMPLATE, scriptActionsPerformer::removeIndicator);
    }

    protected final Optional<JMenuItem> createShareMenuItem(List<ThinkscriptIndicatorModel> models) {
        // Tested first so no storage lookups happen when sharing is off; the item is then left out
        // rather than shown disabled.
        if (!sharingService.isSharingEnabled()) {
            return Optional.empty();
        }
        // essence may be null for scripts missing from the storage
        Map<ThinkscriptIndicatorModel, ScriptEssence> essences = new HashMap<>();
        // Each model's essence is looked up once and kept, so the filter and the later share
        // action see the same result.
        models.forEach(model -> essences.put(model, findScriptEssence(model)));
        Predicate<ThinkscriptIndicatorModel> sharableModelFilter = model -> {
            ScriptEssence scriptEssence = essences.get(model);
            return scriptEssence != null && ScriptHelper.isUserDefined(scriptEssence);
        };
        // For example, given three models where one is missing from storage and one is not user
        // defined, only the third is passed on.
        List<ThinkscriptIndicatorModel> sharableModels = models.stream()
                .filter(sharableModelFilter)
                .collect(Collectors.toList());
        // Nothing sharable means no Share item at all, even though sharing is enabled.
        if (sharableModels.isEmpty()) {
            return Optional.empty();
        }
        // A ShareScriptAction is built per model and run directly with a null event. Its own check
        // re-reads the sharing state at that moment.
        Consumer<ThinkscriptIndicatorModel> shareAction = model -> new ShareScriptAction(sharingService, essences.get(model))
                .actionPerformed(null);
        JMenuItem shareItem = createFunctionMenuItem(sharableModels, SHARE_TEMPLATE, shareAction);
        return Optional.of(shareItem);
    }

    /**
     * Creates a menu item named by the given template filled in with the script type.
     */
    private JMenuItem createFunctionMenuItem(List<ThinkscriptIndicatorModel> models, String actionNameTemplate,
                                             Consumer<ThinkscriptIndicatorModel> action) {
        // Fills the template's single %s with the script type before handing it to the shared
        // creator.
        String actionName = String.format(actionNameTemplate, scriptType);
        return menuCreator.createFunctionMenuItem(models, action, actionName);
    }

    /**
     * Returns the display text of the script behind the given model.
     */
    protected final String getScriptName(ThinkscriptIndicatorModel model) {
        return ThinkscriptUiIntegrationUtil.getScriptText(model, scriptsStorage, descriptionStorage);
    }

    @Nullable
    private ScriptEssence findScriptEssence(ThinkscriptIndicatorModel model) {
        // The script is found by the id in the model's calculate settings. The result is null when
        // storage has no script with that id.
        ScriptCode scriptCode = scriptsStorage.findById(model.getCalculateSettings().getId());
        return scriptCode == null ? null : scriptCode.getEssence();
    }
}
