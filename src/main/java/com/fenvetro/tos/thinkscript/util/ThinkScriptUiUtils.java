/*
 * Builds new user ThinkScript scripts from existing script text, essences or codes. Every overload
 * ends in the body-and-name variant, which normalizes declarations, strips technical annotations
 * and the header, and then asks ScriptCode for a fresh id. The name comes from a base name such as
 * "NewStudy" passed through a generator the caller supplies. The class also holds the localized
 * texts for the delete confirmation dialog.
 */
package com.fenvetro.tos.thinkscript.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.RegexUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

public class ThinkScriptUiUtils {
    @NonNls
    private static final String NEW_SCRIPT_NAME_TEMPLATE = "New%s";

    public static final String DELETE_SCRIPT_CONFIRM_MESSAGE = LocalizerHook.getString_u(
        "toschart.thinkscript.util.DeleteScriptConfirmMessage",
        "Do you really want to delete %s?");

    public static final String DELETING_SCRIPT_CONFIRM_TITLE = LocalizerHook.getString_u(
        "toschart.thinkscript.util.DeletingScriptConfirmTitile",
        "Deleting ThinkScript");

    private ThinkScriptUiUtils() {
    }

    /**
     * The generator receives the base name, for example "NewStrategy" for a strategy, and its
     * result is used unchanged as the script name.
     */
    public static ScriptCode createUserScriptFrom(String body, ScriptType type,
        Function<String, String> baseNameToFullNameGenerator) {

        String prefix = generateScriptBaseName(type);
        String newName = baseNameToFullNameGenerator.apply(prefix);

        return createUserScriptFrom(body, type, newName);
    }

    /**
     * Declarations are fixed first, and annotations and the header are then removed from that
     * result. The returned ScriptCode gets a newly generated id, not the id of any source script.
     */
    public static ScriptCode createUserScriptFrom(String body, ScriptType type, String newName) {
        String newBody = GuiUtils.fixDeclarations(body);
        newBody = removeHeader(newBody);
        return ScriptCode.generateNewId(newName, newBody, type);
    }

    public static ScriptCode createUserScriptFrom(ScriptEssence essence,
        Function<String, String> baseNameToFullNameGenerator) {

        return createUserScriptFrom(essence.getBody(),
            essence.takeScriptType(),
            baseNameToFullNameGenerator);
    }

    public static ScriptCode createUserScriptFrom(ScriptCode code,
        Function<String, String> baseNameToFullNameGenerator) {

        return createUserScriptFrom(code.getEssence(), baseNameToFullNameGenerator);
    }

    /**
     * Any type other than STUDY yields "Strategy", so STUDY gives "NewStudy" and every other type
     * gives "NewStrategy".
     */
    public static String generateScriptBaseName(ScriptType type) {
        String suffix = type == ScriptType.STUDY ? "Study" : "Strategy";
        return String.format(ThinkScriptUiUtils.NEW_SCRIPT_NAME_TEMPLATE, suffix);
    }

    /**
     * Annotations are removed before the header. replaceFirst treats THINKORSWIM_HEADER as a regex
     * and removes only its first match.
     */
    private static String removeHeader(String body) {
        String noReferenceAnno = removeTechnicalAnnotations(body);
        return noReferenceAnno.replaceFirst(ThinkScriptUtils.THINKORSWIM_HEADER, "");
    }

    /**
     * Removes every match of three patterns: the new-script annotation, the candlestick pattern
     * editor's codegen marker and the web reference annotation. Unlike removeHeader, it leaves the
     * header in place.
     */
    public static String removeTechnicalAnnotations(String body) {
        return RegexUtils.removeAllMatching(body,
            ThinkScriptUtils.NEW_SCRIPT_ANNOTATION_PATTERN,
            PatternWizardUtils.CODEGEN_MARKER,     // codegen comment added by candlestick pattern editor
            ThinkScriptUtils.WEB_REFERENCE_ANNOTATION_PATTERN);
    }
}
