// Stand-in for the transformer of the thinkScript engine that moves embedded scripts out of a parse.
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * Copies a parse; scripts embedded in the text stay where they are, as the interpreter's language has none.
 */
public class MoveEmbeddingTokens extends ThinkScriptTransformer {
    public MoveEmbeddingTokens(ListScriptingException errors, ListActionRecord source, String body) {
        super(errors, source, body);
    }
}
