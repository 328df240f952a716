// Stand-in for the strategy part of a running script of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * The orders part of a script; the chart reads orders through {@link ScriptPublicApi} itself.
 */
public interface ScriptStrategyApi {
}
