// Stand-in for the base of the transformers of recorded parses of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Walks a recorded parse and writes a new one into {@link #target}: every event is copied unless a subclass does
 * otherwise in its callback or in {@link #copy()}.
 */
public abstract class ThinkScriptTransformer extends EchoContext {

    /** The text of a script that a script embeds (defines in itself), with its place. */
    public static class EmbeddedStudyText {
        /** The place of a script that is not in the text. */
        public static final int NO_OFFSET = -1;

        private final String scriptBody;
        private final int from;

        public EmbeddedStudyText(String scriptBody, int from) {
            this.scriptBody = scriptBody;
            this.from = from;
        }

        public String getScriptBody() {
            return scriptBody;
        }

        public int getFrom() {
            return from;
        }
    }

    protected final ListScriptingException errors;
    protected final ListActionRecord source;
    protected final String body;
    protected final ArrayListActionRecord target = new ArrayListActionRecord();
    /** Where the next copied event goes in the target. */
    protected int insertIndex;
    private final Map<String, EmbeddedStudyText> embedded = new HashMap<>();
    private ActionRecord current;

    protected ThinkScriptTransformer(ListScriptingException errors, ListActionRecord source, String body) {
        this.errors = errors;
        this.source = source;
        this.body = body;
    }

    /** Walks the source. */
    public void process() {
        for (int i = 0; i < source.size(); i++) {
            current = source.get(i);
            if (current.getAction().getCallback() == null)
                copy();
            else
                Context.processRecord(current, this, i);
        }
    }

    @Override
    protected void onEvent() {
        copy();
    }

    /** Copies the event being walked to the target. */
    protected void copy() {
        doAdd(currentActionRecord());
    }

    protected ActionRecord currentActionRecord() {
        return current;
    }

    protected void doAdd(ActionRecord record) {
        target.add(record);
        insertIndex = target.size();
    }

    /** Remembers a script defined in the text under a name. */
    protected void defineScript(Token name, Token from, String script) {
        embedded.put(name.image.toLowerCase(Locale.ROOT), new EmbeddedStudyText(script, from.beginLine));
    }

    /** The text of the script a call names: one defined in the text, else the collection's; null for neither. */
    @Nullable
    protected EmbeddedStudyText getSourceCode(Token name, ScriptCollection collection) {
        EmbeddedStudyText text = embedded.get(name.image.toLowerCase(Locale.ROOT));
        if (text != null)
            return text;
        String scriptBody = collection.getBody(name.image);
        return scriptBody == null ? null : new EmbeddedStudyText(scriptBody, EmbeddedStudyText.NO_OFFSET);
    }

    /** The texts of the scripts defined before the one named, which it may use; none in the stand-in's texts. */
    protected String getPreviousEmbeddingSources(Token name, EmbeddedStudyText text) {
        StringBuilder sb = new StringBuilder();
        for (EmbeddedStudyText other : embedded.values()) {
            if (other != text && other.from < text.from)
                sb.append(other.scriptBody).append('\n');
        }
        return sb.toString();
    }
}
