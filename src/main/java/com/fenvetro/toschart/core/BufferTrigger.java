/*
 * Callback requesting a buffer refresh; NOTHING is a no-op instance.
 */
package com.fenvetro.toschart.core;

public interface BufferTrigger {

    BufferTrigger NOTHING = () -> {
    };

    void needBufferUpdate();
}
