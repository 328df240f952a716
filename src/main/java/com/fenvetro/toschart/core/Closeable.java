/*
 * Single-method contract for releasing what an object holds when done.
 */
package com.fenvetro.toschart.core;

public interface Closeable {

    void close();

}
