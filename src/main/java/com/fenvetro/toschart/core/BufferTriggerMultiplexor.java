/*
 * Fans one needBufferUpdate call out, in order, to a fixed list of triggers copied at
 * construction, so later changes to the passed collection have no effect.
 */
package com.fenvetro.toschart.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BufferTriggerMultiplexor implements BufferTrigger {

    private final Collection<BufferTrigger> triggers;

    public BufferTriggerMultiplexor(Collection<BufferTrigger> triggers) {
        this.triggers = Collections.unmodifiableList(new ArrayList<>(triggers));
    }

    @Override
    public void needBufferUpdate() {
        triggers.forEach(bt -> bt.needBufferUpdate());
    }
}
