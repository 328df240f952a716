// Stand-in for the thinkScript engine's language of studies calculated outside a chart.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;

/**
 * The study language with the built-in functions; instances are plain {@link AbstractThinkScript}s.
 */
public class ServerLanguageStrategy extends LanguageStrategy {
    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return AbstractThinkScript.FACTORY;
    }
}
