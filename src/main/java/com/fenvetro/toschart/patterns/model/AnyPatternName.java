/*
 * Pattern name that also exposes an identifier used when persisting it.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.core.Named;

/**
 * Pattern name model
 */
public interface AnyPatternName extends Named {

    String getPersistenceId();
}
