// Stand-in for the base of the data contexts of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.runtime.DataContext;

/**
 * The base of a host's description of the data that its scripts run on.
 */
public abstract class DataContextImpl implements DataContext {
}
