/*
 * Script editor that recompiles its text in the background on every coloring pass and reports the
 * outcome in a bottom message area. A compile first tries the displayed text. If that has errors,
 * a ported form of it is compiled and kept only when it is error-free, and an error-free result is
 * then validated. The kept body is also parsed into a wizard model and a function call stack. When
 * compilation finishes, errors are processed and the displayed text may be swapped for the
 * compiled body with annotations stripped. Listeners then get the errors, call stack and wizard
 * model, and the message area shows or hides the errors.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedASMException;
import com.fenvetro.tos.thinkscript.gui.editor.WizardParser;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.InspectorTransformer;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.toschart.RegexUtils;
import com.fenvetro.util.Pair;

import org.jetbrains.annotations.Nullable;

public class ScriptEditor extends ScriptSuite {

    private static final Logging log = Logging.getLogging(ScriptEditor.class);
    /**
     * Anonymous compiler: compile builds the result and onCompilationFinished applies it to the
     * editor, with callStack and wizardModel carrying data from the first step to the second.
     */
    private final AsyncCompiler asyncCompiler;
    private final BottomMessageArea messageArea;

    ScriptEditor(final EditScriptOwner owner, BottomMessageArea destination, final ScriptDefinition essence, boolean editable, LanguageStrategy strategy) {
        super(strategy, owner.getWindow(), owner.getScriptEditorConfigurationProvider(), editable, owner.getScriptSource().names(), owner.getLafOwner());

        this.messageArea = destination;

        ScriptSource userScripts = owner.getScriptSource();
        ScriptCollection scriptCollection = new ScriptCollectionWithUserScripts(owner.getPredefinedScriptsCollection(), userScripts);

        asyncCompiler = new AsyncCompiler() {
            // Volatile because compile writes these and onCompilationFinished reads them; both are
            // replaced on every compile, even one with errors.
            private volatile FunctionCallStack callStack;
            private volatile WizardModel wizardModel;

            @Override
            public GenerationResultWithOriginalText compile() {
                String body = getText();
                try {
                    return doCompile(body);
                } catch (Throwable e) {
                    // Any Throwable, including Errors, is rethrown with the compiled text in the
                    // message.
                    throw new IllegalStateException("While compiling [" + body + "]", e);
                }
            }

            private GenerationResultWithOriginalText doCompile(String body) {
                // Cleared first so that, if a compile step throws, no result for an earlier text
                // is left in the field.
                generationResult = null;

                // if we can successfully compile original script - do not touch it
                ScriptDefinition sd = new ScriptDefinition(essence.getName(), body);
                generationResult = CompileUtils.tryToCompile(sd, strategy, scriptCollection);
                // The ported text is adopted only when it compiles without errors; otherwise the
                // original result and its errors are kept, so messages refer to the user's own
                // text.
                if (generationResult.hasErrors()) {
                    String codePorted = ThinkScriptCompilingHelper.formulaPort(body, scriptCollection, strategy);
                    sd = new ScriptDefinition(essence.getName(), codePorted);
                    GenerationResult codePortedResult = CompileUtils.tryToCompile(sd, strategy, scriptCollection);
                    if (!codePortedResult.hasErrors()) {
                        generationResult = codePortedResult;
                    }
                }
                // Validation runs only on an error-free result, whether it came from the original
                // or the ported text.
                if (!generationResult.hasErrors()) {
                    generationResult = validate(generationResult);
                }

                // Wizards and the call stack come from the body that was kept, which is the ported
                // one when it was adopted, and they are computed even when there are errors.
                parseForWizards(generationResult.getScriptDefinition().getBody());
                // The text read at the start travels with the result so the finish step can tell
                // whether the editor changed in the meantime.
                return new GenerationResultWithOriginalText(generationResult, body);
            }

            private void parseForWizards(String body) {
                WizardParser parser = WizardParser.process(body, ScriptEditor.this.linesHelper, owner, scriptCollection);
                wizardModel = parser.calcModel();
                callStack = InspectorTransformer.process(body, strategy, scriptCollection, ScriptEditor.this.linesHelper);
            }

            @Override
            public void onCompilationFinished(GenerationResultWithOriginalText result) {
                IListScriptingException errors = result.getFirst().getErrors();
                processErrors(errors);
                String originalText = result.second;

                // Text with these annotations or a user candlestick is replaced by the stripped
                // body while it is still the displayed text, even when there are errors. The
                // assert below allows for that.
                boolean containsForbiddenAnnotations = originalText.contains("# @new") ||
                    originalText.contains("# @reference") ||
                    PatternWizardUtils.isUserCandlestick(originalText);

                // False when the user edited after compilation started; in that case the display
                // is never replaced.
                boolean isCompiledTextSameAsDisplayedText = getText().equals(originalText);
                // Compiled body with NEW_SCRIPT_ANNOTATION_PATTERN,
                // WEB_REFERENCE_ANNOTATION_PATTERN and CODEGEN_MARKER matches removed, compared
                // below with the original text.
                String codePortedText = RegexUtils.removeAllMatching(result.getFirst().getScriptDefinition().getBody(),
                    ThinkScriptUtils.NEW_SCRIPT_ANNOTATION_PATTERN,
                    ThinkScriptUtils.WEB_REFERENCE_ANNOTATION_PATTERN, PatternWizardUtils.CODEGEN_MARKER);

                boolean isTextCodePorted = !originalText.equals(codePortedText);
                // Example: the original had an error, the ported text compiled cleanly and the
                // editor still shows the original, so all three hold and the ported text replaces
                // it. If the ported text had failed too, the kept body is the original and, with
                // nothing to strip, isTextCodePorted is false.
                boolean isCodePorted = isCompiledTextSameAsDisplayedText
                    && isTextCodePorted
                    && errors.isEmpty();

                if (isCodePorted || (containsForbiddenAnnotations && isCompiledTextSameAsDisplayedText)) {
                    assert errors.isEmpty() || containsForbiddenAnnotations;
                    setText(codePortedText);
                    messageArea.showReplacementNotification();
                }
                notifyCompilationFinished(errors, callStack, wizardModel);

                // isCodePorted is false here when the text was replaced only because of
                // annotations or a user candlestick.
                messageArea.destination.showOrHide(errors, isCodePorted);
            }

            @Override
            public void onCompilerRuntimeError(Throwable e) {
                ScriptEditor.log.error("unexpected error", e);
                // Logs the cause, then rethrows it wrapped with the current editor text.
                throw new UnexpectedASMException(e, getText());
            }
        };

        setText(" ");
        setText(essence.getBody());
        addScriptEditorListener(new ScriptEditorListenerImpl() {
            @Override
            public void onScriptChange() {
                // Keeps the message area's linesHelper the same object as the editor's after every
                // script change.
                messageArea.linesHelper = linesHelper;
            }
        });
        colorAndShowErrors();
    }

    @Override
    public void onError(String message, @Nullable Token token, ScriptingException e) {
        super.onError(message, token, e);
        // Each error also goes to the message area, after the base class has handled it.
        messageArea.appendError(message, token);
    }

    public void stopCompilation() {
        asyncCompiler.stop();
    }

    @Override
    protected ListScriptingException doColoring() {
        // Every coloring pass also restarts compilation, with the message area told first.
        ListScriptingException result = super.doColoring();
        messageArea.startCompilation2();
        startCompilation();
        return result;
    }

    @Override
    protected void clearErrors() {
        // Does not call super; errors are cleared only in the message area.
        messageArea.clearErrors();
    }

    public GenerationResult getGenerationResult() {
        return asyncCompiler.getGenerationResult();
    }

    public boolean hasCompilationErrors() {
        return messageArea.hasCompilationErrors();
    }

    public void startCompilation() {
        asyncCompiler.startCompilation();
    }

    public void addExtraValidator(ScriptValidator scriptValidator) {
        asyncCompiler.addExtraValidator(scriptValidator);
    }

    /**
     * First is the compile result and second is the editor text read when that compile began. The
     * two differ when a ported text was adopted.
     */
    public static class GenerationResultWithOriginalText extends Pair<GenerationResult, String> {

        GenerationResultWithOriginalText(GenerationResult generationResult, String originalText) {
            super(generationResult, originalText);
        }
    }

    @Override
    public void updateLaf(ThinkScriptLaf thinkScriptLaf) {
        super.updateLaf(thinkScriptLaf);
        messageArea.updateLaf();
    }
}
