// Stand-in for the transformer of the thinkScript engine that turns price variables into calls.
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

/**
 * The interpreter reads prices (<code>close</code>, ...) as variables, so the parse stays as it is.
 */
public final class FundamentalVariable2FunctionCall {
    private FundamentalVariable2FunctionCall() {
    }

    public static ListActionRecord transform(LanguageStrategy languageStrategy, ListActionRecord list) {
        return list;
    }
}
