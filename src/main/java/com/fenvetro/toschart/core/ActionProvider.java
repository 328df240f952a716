/*
 * Exposes a nullable, prioritized Swing Action through a deprecated getter.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.mixins.Prioritized;

import javax.swing.Action;

import org.jetbrains.annotations.Nullable;

public interface ActionProvider {
    @Deprecated
    @Nullable
    Prioritized<Action> getClickAction();
}
