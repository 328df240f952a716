package com.fenvetro.toschart.thinkscript.dataprovider.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The value-available callback of the asynchronous api proxy.
 */
public class AsyncDataAccessorTest {

    public interface Source {
        String name();
    }

    @Test
    public void unchangedNullValueNotifiesOnce() {
        // a getter that keeps answering null, recalculated on every call (no cache timeout)
        AsyncDataAccessor<Source, Source> accessor = AsyncDataAccessor.create(Runnable::run, Runnable::run,
                Source.class, () -> null, () -> "default");
        accessor.setCacheTimeout(0);
        AtomicInteger notifications = new AtomicInteger();
        accessor.setValueAvailableCallback(value -> notifications.incrementAndGet());
        for (int i = 0; i < 3; i++) {
            accessor.getProxy().name();
        }
        assertEquals(1, notifications.get());
    }
}
