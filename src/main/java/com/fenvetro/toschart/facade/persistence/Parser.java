/*
 * Single-method contract that turns a non-null string into a value of T.
 */
package com.fenvetro.toschart.facade.persistence;

import org.jetbrains.annotations.NotNull;

public interface Parser<T> {
    T parse(@NotNull String s);
}
