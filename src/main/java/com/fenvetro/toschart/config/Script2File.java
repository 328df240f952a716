/*
 * Imports and exports user thinkScript code as UTF-8 files named script name + ScriptType name +
 * ".ts", through Swing file choosers. loadScripts lets the user pick several files, re-checks each
 * with ScriptFileFilter and strips the suffix to get the script name. It then saves the code as a
 * new script or, after confirmation, replaces the existing user script while keeping its id.
 * saveScripts resolves the scripts, asks for a target directory and writes each body to its file,
 * confirming before overwriting a file. The last chosen directory lives in a static field, so
 * every instance's dialogs reopen where the previous one left off.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NonNls;

/**
 * Manages load-save of scripts between files
 */
public class Script2File {
    private static final Logging log = Logging.getLogging(Script2File.class);

    @NonNls
    private static final String EXTENSION = ".ts";

    private static final Charset ENCODING = StandardCharsets.UTF_8;

    private static final String REPLACE_CONFIRM_DIALOG_MESSAGE = LocalizerHook.getString_u(
        "toschart.config.Script2File.ReplaceConfirmDialog", // NON-NLS
        "Do you really want to replace %1$s %2$s by file %3$s content");

    private static final String REPLACE_CONFIRM_DIALOG_TITLE = LocalizerHook.getString_u(
        "toschart.config.Script2File.ReplaceConfirmDialogTitle", "Replace %s");

    private static final String LOAD_SCRIPT_DIALOG_TITLE = LocalizerHook.getString_u(
        "toschart.config.Script2File.LoadScriptDialogTitle", "Load %s");

    private static final String WRONG_FILE_MESSAGE = LocalizerHook.getString_u(
        "toschart.config.Script2File.WrongFile", "File %s is wrong");

    private static final String ERROR_OPENING_FILE_MESSAGE = LocalizerHook.getString_u(
        "toschart.config.Script2File.ErrorOpeningFile", "Cannot open '%1$s'. %2$s");

    private static final String SAVE_SCRIPT_DIALOG_TITLE = LocalizerHook.getString_u(
        "toschart.config.Script2File.SaveScriptDialogTitle", "Save %s");

    private static final String CANNOT_FIND_THE_PATH_SPECIFIED = LocalizerHook.getString_u(
        "toschart.config.Script2File.CannotFindThePathSpecified",
        "Can't save to %s (The system cannot find the path specified)");

    private static final String FILE_EXISTS_BUT_NOT_REGULAR = LocalizerHook.getString_u(
        "toschart.config.Script2File.FileExistsButNotRegular",
        "File %s exists, but not regular");

    private static final String REPLACE_BY_NEW_SOURCE_CONFIRMATION = LocalizerHook.getString_u(
        "toschart.config.Script2File.ReplaceByNewSourceConfirmation",
        "Do you really want to replace %s by new source?");

    private static final String DELETE_CONFIRM_TITLE = LocalizerHook.getString_u(
        "toschart.config.Script2File.DeleteConfirmTitle", "Deleting ThinkScript external %s");

    private static final String PROBLEM_DURING_SAVING_MESSAGE = LocalizerHook.getString_u(
        "toschart.config.Script2File.ProblemDuringSaving",
        "Cannot save '%1$s'. %2$s");

    /**
     * Shared by every instance; null until the first dialog asks for it through takeCurrentDir.
     */
    private static File currentDirectory;

    private final Component root;

    private final AllScriptsReadonlyStorage allScriptsStorage;

    private final UserScriptsStorage userScriptsStorage;

    private final Component errorParent;

    public Script2File(Component root,
                       AllScriptsReadonlyStorage allScriptsStorage,
                       UserScriptsStorage userScriptsStorage,
                       Component errorParent)
    {
        this.root = root;
        this.errorParent = errorParent;
        this.allScriptsStorage = allScriptsStorage;
        this.userScriptsStorage = userScriptsStorage;
    }

    public void loadScripts(ScriptType type) {
        JFileChooser fc = new JFileChooser();
        ScriptFileFilter scriptFileFilter = new ScriptFileFilter(type);
        fc.setFileFilter(scriptFileFilter);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setAcceptAllFileFilterUsed(false);
        String suffix = type.name();
        fc.setDialogTitle(String.format(LOAD_SCRIPT_DIALOG_TITLE, suffix));
        fc.setCurrentDirectory(takeCurrentDir(fc));
        if (fc.showOpenDialog(root) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is remembered only when the user approves the dialog.
        assignCurrentDir(fc.getCurrentDirectory());
        // For a STUDY script the suffix length is 5 + 3 = 8, so "MyAvgSTUDY.ts" (13 characters)
        // yields the script name "MyAvg" at the substring below.
        int suffixLen = suffix.length() + EXTENSION.length();
        for (File file : fc.getSelectedFiles()) {
            String fileName = file.getName();
            // The selection is checked again with the same filter; a rejected file is reported and
            // the loop continues with the next one.
            if (!scriptFileFilter.accept(file)) {
                showError(String.format(WRONG_FILE_MESSAGE, fileName));
            } else {
                String scriptName = fileName.substring(0, fileName.length() - suffixLen);
                // Files.lines decodes lazily and reports decoding problems as
                // UncheckedIOException, which is why the catch below handles both exception types.
                try (Stream<String> lines = Files.lines(file.toPath(), ENCODING)) {
                    // Joining with "\n" turns every line ending into "\n" and drops any trailing
                    // newline.
                    String body = lines.collect(Collectors.joining("\n"));
                    // The lookup covers user scripts only; its result decides between creating a
                    // new script and replacing an existing one.
                    Optional<ScriptCode> maybeOldScript = userScriptsStorage.findUserScriptByName(scriptName);
                    if (!maybeOldScript.isPresent()) {
                        ScriptCode code = ScriptCode.generateNewId(scriptName, body, type);
                        userScriptsStorage.saveScript(code, false);
                    } else {
                        String message = String.format(REPLACE_CONFIRM_DIALOG_MESSAGE, scriptName, suffix, file);
                        String title = String.format(REPLACE_CONFIRM_DIALOG_TITLE, suffix);
                        if (showConfirmationDialog(message, title)) {
                            // Reuses the old script's id, so the replaced script keeps its
                            // identity and only its body changes; if the user declines, the file
                            // is skipped without a message.
                            ScriptCode code = new ScriptCode(scriptName, new ScriptEssence(
                                maybeOldScript.get().getId(), body, type));
                            userScriptsStorage.saveScript(code, false);
                        }
                    }
                } catch (IOException | UncheckedIOException e) {
                    showError(String.format(ERROR_OPENING_FILE_MESSAGE, fileName, e));
                }
            }
        }
    }

    private boolean showConfirmationDialog(String message, String title) {
        return DialogUtils.showConfirmDialog(errorParent, message, title);
    }

    private void showError(String msg) {
        Dialogs.showError(errorParent, msg, StringConstants.ERROR_DIALOG_TITLE);
    }

    public void saveScripts(ScriptType type, List<String> list) {
        // Every name is resolved before any dialog opens, so a single unknown name throws
        // IllegalArgumentException and nothing is written.
        List<ScriptCode> scriptCodes = list.stream().
            map(name -> userScriptsStorage.findUserScriptByName(name).
                orElseThrow(() -> new IllegalArgumentException("Could not find script " + name))) // NON-NLS
            .collect(Collectors.toList());

        saveScripts(scriptCodes, type);
    }

    public void saveScripts(List<ScriptCode> list, ScriptType type) {
        // Anonymous chooser subclass that swaps the global UIManager label text around UI
        // installation and puts it back before the dialog is shown.
        JFileChooser fc = new JFileChooser() {
            private String originalFileNameLabelText;

            // a hack to provide custom label for 'file name' field
            @Override
            protected void setUI(ComponentUI newUI) {
                // The look-and-feel's own label is captured only once, before it is first
                // overwritten, so later setUI calls don't capture "Location: " instead.
                if (originalFileNameLabelText == null) {
                    originalFileNameLabelText = UIManager.getString("FileChooser.fileNameLabelText", getLocale());
                }
                UIManager.put("FileChooser.fileNameLabelText", "Location: "); // NON-NLS
                super.setUI(newUI);
            }

            @Override
            public int showSaveDialog(Component parent) throws HeadlessException {
                // Puts the captured value back into the global UIManager table before showing, so
                // the replacement text doesn't stay in place for other choosers.
                UIManager.put("FileChooser.fileNameLabelText", originalFileNameLabelText); // NON-NLS
                return super.showSaveDialog(parent);
            }
        };
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setFileFilter(new ScriptFileFilter(type));
        String suffix = type.name();
        fc.setDialogTitle(String.format(SAVE_SCRIPT_DIALOG_TITLE, suffix));

        fc.setCurrentDirectory(takeCurrentDir(fc));
        if (fc.showSaveDialog(root) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        fc.repaint();
        // Stores the chosen directory itself, whereas loadScripts stores the chooser's current
        // directory, so the next dialog opens inside the export target.
        assignCurrentDir(fc.getSelectedFile());
        String dirname = fc.getSelectedFile().getAbsolutePath();

        File dir = new File(dirname);
        // The typed path may name a directory that doesn't exist.
        if (!dir.isDirectory()) {
            showError(String.format(CANNOT_FIND_THE_PATH_SPECIFIED, dirname));
            return;
        }
        for (ScriptCode scriptCode : list) {
            // Uses the same name + type + ".ts" pattern that loadScripts parses, for example
            // "MyAvgSTUDY.ts".
            File file = new File(dir, scriptCode.getCurrentName() + suffix + EXTENSION);
            // For example, a directory with the target name; such an entry is reported and
            // skipped.
            if (file.exists() && !file.isFile()) {
                showError(String.format(FILE_EXISTS_BUT_NOT_REGULAR, file));
            } else {
                String confirmMessage = String.format(REPLACE_BY_NEW_SOURCE_CONFIRMATION, file);
                String confirmTitle = String.format(DELETE_CONFIRM_TITLE, suffix);
                // Confirmation is asked only when a regular file is already there; otherwise the
                // file is written directly.
                boolean doIt = !file.isFile() || showConfirmationDialog(confirmMessage, confirmTitle);
                if (doIt) {
                    try {
                        // The IllegalStateException is not caught by the IOException handler, so
                        // it leaves the loop and the remaining scripts are not exported.
                        if (!allScriptsStorage.isModifiableName(scriptCode.getCurrentName())) {
                            throw new IllegalStateException("Could not export predefined script " // NON-NLS
                                + scriptCode.getCurrentName());
                        }
                        String body = scriptCode.getBody();
                        // The body is written as a one-element line list, so a line separator
                        // follows it and an existing file is truncated.
                        Files.write(file.toPath(), Collections.singletonList(body), ENCODING);
                    } catch (IOException e) {
                        showError(String.format(PROBLEM_DURING_SAVING_MESSAGE, file, e));
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static void assignCurrentDir(File file) {
        currentDirectory = file;
    }

    private static File takeCurrentDir(JFileChooser fc) {
        // Seeds the shared directory from the first chooser's default; later calls return whatever
        // was last assigned.
        if (currentDirectory == null) {
            currentDirectory = fc.getCurrentDirectory();
        }
        return currentDirectory;
    }

    /**
     * Inner rather than static because accept consults the enclosing instance's allScriptsStorage.
     */
    private class ScriptFileFilter extends FileFilter {
        private final ScriptType type;

        private ScriptFileFilter(ScriptType type) {
            this.type = type;
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                // Directories are accepted so the user can navigate through them in the chooser.
                return true;
            }
            String fileName = f.getName();
            int len = fileName.length();
            int suffixLen = type.name().length() + EXTENSION.length();
            // The length must be strictly greater than the suffix length, so the script name left
            // over is never empty.
            if (len > suffixLen) {
                // file name ends with right extension
                if (fileName.substring(len - suffixLen).equalsIgnoreCase(type.name() + EXTENSION)) {
                    String scriptName = fileName.substring(0, len - suffixLen);
                    if (!ScriptNameUtils.isScriptNameOK(scriptName)) {
                        return false;
                    }
                    // A file is accepted only if its name passes ScriptNameUtils and the storage
                    // reports it as modifiable.
                    return allScriptsStorage.isModifiableName(scriptName);
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            // Reads "*STUDY.ts" for the STUDY type.
            return '*' + type.name() + EXTENSION;
        }
    }
}
