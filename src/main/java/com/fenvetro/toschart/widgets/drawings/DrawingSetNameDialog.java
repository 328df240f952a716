/*
 * Collects a drawing set name and passes it to one of four operations on the chart's
 * SyncDrawingStorage: create, rename, save or copy. Each public static entry point builds a
 * ValidateNameOccupied over the storage's current symbol drawing set names plus "Default". It then
 * chooses a title, a button text, an optional initial name and a SelectedNameAction. showDialog
 * adds length and null checks to that validator and opens the dialog. When the user confirms,
 * saveSetName runs the stored action and closes the dialog only if the returned stage completes
 * with true.
 */
package com.fenvetro.toschart.widgets.drawings;

import com.fenvetro.drawings.sync.SyncDrawingStorage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.drawings.DrawingStorage;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.Flavor;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.ChooseNameDialog;
import com.fenvetro.toschart.widgets.drawings.validation.ValidateNameOccupied;
import com.fenvetro.toschart.widgets.validation.ValidateLength;
import com.fenvetro.toschart.widgets.validation.ValidateNull;
import com.fenvetro.toschart.widgets.validation.Validation;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Simple dialog to enter drawing set name
 * Have the same "create", "rename", "save", "copy" public interface as {@link SyncDrawingStorage}
 * @see SyncDrawingStorage
 */
public class DrawingSetNameDialog extends ChooseNameDialog {

    private static final long serialVersionUID = 1L;

    private static final String CREATE_DRAWING_SET_TITLE =
        LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.CreateDrawingSet",
        "Create Drawing Set");
    private static final String CREATE_BUTTON_TEXT =
        LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.Create",
        "Create");
    private static final String RENAME_DRAWING_SET_TITLE =
            LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.RenameDrawingSet",
                    "Rename Drawing Set");
    private static final String DRAWING_SET_PREFIX =
            LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.DrawingSet",
                    "Drawing set");
    private static final String SAVE_DRAWING_SET_TITLE =
            LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.SaveDrawingSet",
                    "Save Drawing Set");
    private static final String SAVE_AS_TITLE =
            LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.SaveAs",
                    "Save as");
    private static final String SAVE_AS_BUTTON_TEXT =
            LocalizerHook.getString_u("toschart.widgets.drawings.DrawingSetNameDialog.Save",
                    "Save");

    /**
     * Pattern for match {@code "(\d)"} at the end of the string.
     * For example it matches {@code "(2)"} in {@code "someName(2)"} but not in {@code "a(2)b"}
     */
    @SuppressWarnings("squid:S1192")
    @NonNls
    private static final Pattern LAST_COUNTER_PATTERN = Pattern.compile("\\(\\d+\\)$");

    /**
     * Operation run with the confirmed, trimmed name; the Boolean its stage completes with decides
     * whether the dialog closes.
     */
    private final SelectedNameAction selectedNameAction;

    private DrawingSetNameDialog(Window parent, @Nullable String currentName,
                                 ValueValidator<String> validator, String title,
                                 DialogComponentFactoryOwner owner,
                                 String primaryActionText,
                                 SelectedNameAction selectedNameAction) {
        super(parent, Collections.emptyList(), currentName, validator, title, DRAWING_SET_PREFIX, owner, primaryActionText);
        this.selectedNameAction = selectedNameAction;
    }

    public static void showCreateDialog(Chart chart) {
        SyncDrawingStorage syncDrawingStorage = chart.getContext().getDrawingStorage().getSyncDrawingStorage();
        // New sets get no exempt name, so any existing UI name or "Default" is rejected.
        Validation validateNameOccupied = new ValidateNameOccupied(createOccupiedNamesSupplier(syncDrawingStorage));
        showDialog(chart, null, CREATE_DRAWING_SET_TITLE, CREATE_BUTTON_TEXT,
                validateNameOccupied, syncDrawingStorage::createDrawingSet);
    }

    public static void showRenameDialog(Chart chart, String guid, String currentName) {
        SyncDrawingStorage syncDrawingStorage = chart.getContext().getDrawingStorage().getSyncDrawingStorage();
        // Passing currentName exempts the unchanged name, so the user can confirm without editing
        // it.
        Validation validateNameOccupied = new ValidateNameOccupied(
                createOccupiedNamesSupplier(syncDrawingStorage),
                currentName);

        showDialog(chart, currentName, RENAME_DRAWING_SET_TITLE, RENAME_BUTTON_TEXT,
                validateNameOccupied, name -> {
            // Confirming the unchanged name completes with true at once, which closes the dialog
            // without a storage call.
            if (currentName.equals(name)) {
                return CompletableFuture.completedFuture(true);

            } else {
                return syncDrawingStorage.renameDrawingSet(guid, name);
            }
        });
    }

    public static void showSaveDialog(Chart chart, String guid) {
        SyncDrawingStorage syncDrawingStorage = chart.getContext().getDrawingStorage().getSyncDrawingStorage();
        Validation validateNameOccupied =
            new ValidateNameOccupied(createOccupiedNamesSupplier(syncDrawingStorage));

        showDialog(chart, null, SAVE_DRAWING_SET_TITLE, StringConstants.SAVE_BUTTON,
                validateNameOccupied, name -> {
            // The set is looked up when the user confirms, not when the dialog opens, so its
            // flavors at that moment decide what happens.
            DrawingSetInfo drawingSetInfo = syncDrawingStorage.getDrawingSetInfo(guid);
            // If the set is not found, the stage completes with true and the dialog closes without
            // saving anything.
            if (drawingSetInfo == null) {
                return CompletableFuture.completedFuture(true);

            } if (drawingSetInfo.hasFlavor(Flavor.TEMPORARY) || drawingSetInfo.hasFlavor(Flavor.SHARED)) {
                return syncDrawingStorage.saveDrawingSet(guid, name);

            } else {
                return CompletableFuture.completedFuture(true);
            }
        });
    }

    public static void showCopyDialog(Chart chart) {
        SyncDrawingStorage syncDrawingStorage = chart.getContext().getDrawingStorage().getSyncDrawingStorage();
        Validation validateNameOccupied =
            new ValidateNameOccupied(createOccupiedNamesSupplier(syncDrawingStorage));

        // With no selected set there is nothing to copy, so no dialog opens.
        DrawingSetInfo currentSetInfo = syncDrawingStorage.getSelectedDrawingSetInfo();
        if (currentSetInfo == null) {
            return;
        }
        String uiDrawingSetName = DrawingStorage.getUiDrawingSetName(currentSetInfo);
        // The suggested name is already free when the dialog opens, e.g. "Levels" becomes
        // "Levels(1)" when that name is unused.
        String copyName = createDrawingSetCopyName(uiDrawingSetName, validateNameOccupied);

        showDialog(chart, copyName, SAVE_AS_TITLE, SAVE_AS_BUTTON_TEXT,
                validateNameOccupied, syncDrawingStorage::copyDrawingSet);
    }

    /**
     * Builds the first free "base(n)" name. A trailing "(digits)" is split off as the base and the
     * starting counter, so "Levels(2)" tries "Levels(3)", then "Levels(4)", and so on, while a
     * name without a counter starts at "(1)". Each try asks the validator again, which re-reads
     * the occupied names through its supplier.
     */
    private static String createDrawingSetCopyName(String uiDrawingSetName, Validation validateNameOccupied) {
        long counter = 0;
        String baseName = uiDrawingSetName;
        Matcher matcher = LAST_COUNTER_PATTERN.matcher(uiDrawingSetName);
        if (matcher.find()) {
            String counterString = uiDrawingSetName.substring(matcher.start() + 1, matcher.end() - 1);
            // If the digits overflow a long, parsing fails and the counter stays 0. The whole
            // name, counter included, is then kept as the base, so "(1)" is appended after it.
            try {
                counter = Long.parseLong(counterString);
                baseName = uiDrawingSetName.substring(0, matcher.start());
            } catch (NumberFormatException ignore) { }
        }
        String copyName;
        do {
            counter++;
            copyName = String.format("%s(%d)", baseName, counter);
        } while (!validateNameOccupied.isValid(copyName));
        return copyName;
    }

    private static void showDialog(Chart chart, @Nullable String currentName,
                                   String title, String primaryActionText,
                                   Validation nameOccupiedValidator,
                                   SelectedNameAction selectedNameAction) {
        // The chart view's top-level ancestor becomes the dialog's parent window.
        Window window = (Window) chart.getChartView().getTopLevelAncestor();
        ChartLookAndFeel lookAndFeel = chart.getContext().getLookAndFeel();

        // Three checks on the entered name: a length limit of 50, a null check, and the caller's
        // occupied-name check, which reports the "already used" message.
        Validator validator = new Validator(
            new ValidateLength(50),
            new ValidateNull(),
            nameOccupiedValidator
        );

        DrawingSetNameDialog dialog = new DrawingSetNameDialog(window, currentName, validator, title,
                lookAndFeel, primaryActionText, selectedNameAction);
        dialog.showDialog();
    }

    /**
     * Runs when the user confirms a name and hands it to the SelectedNameAction chosen by the
     * entry point.
     */
    @Override
    protected void saveSetName(Object selectedItem) {
        // The confirm button stays disabled while the asynchronous action is pending.
        disableOkButton();
        // The trimmed text is written back to the editor and read again with getText, so the
        // action and any later revalidation see the same trimmed name.
        setText(selectedItem.toString().trim());
        selectedNameAction.doAction(getText()).whenComplete((success, error) -> {
            // A stage that completes with an error passes a null success, so Boolean.TRUE.equals
            // treats both false and an error as failure.
            if (Boolean.TRUE.equals(success)) {
                dispose();

            } else {
                // On false or an error the dialog stays open. Focus returns to the editor and validation
                // reruns, for example to show a name that was taken in the meantime.
                requestEditorComponentFocus();
                validateCategory();
            }
        });
    }

    /**
     * The supplier builds a new list on every get, so each validation sees the storage's names at
     * that moment, with "Default" always added.
     */
    private static Supplier<Collection<String>> createOccupiedNamesSupplier(SyncDrawingStorage syncDrawingStorage) {
        return () -> Stream.concat(
                occupiedNamesStream(syncDrawingStorage), Stream.of("Default"))
                .collect(Collectors.toList());
    }

    private static Stream<String> occupiedNamesStream(SyncDrawingStorage syncDrawingStorage) {
        // Names are compared in the UI form from DrawingStorage.getUiDrawingSetName, the same form
        // used to build the copy suggestion.
        return syncDrawingStorage.getSymbolDrawingSets().stream().map(DrawingStorage::getUiDrawingSetName);
    }

    /**
     * The returned stage completes with true when the dialog should close; false or an error keeps
     * it open.
     */
    private interface SelectedNameAction {
        CompletionStage<Boolean> doAction(String name);
    }
}
