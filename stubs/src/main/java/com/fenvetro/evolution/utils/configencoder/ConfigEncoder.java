// Stand-in for the config-encoder library's bean-graph writer.
package com.fenvetro.evolution.utils.configencoder;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.OutputStream;

/**
 * Writes an object graph as the statements that rebuild it (java.beans long-term persistence),
 * which {@link ConfigDecoder} reads back. Subclasses choose persistence delegates in {@link #find}.
 */
public class ConfigEncoder extends XMLEncoder {

    public ConfigEncoder(OutputStream out) {
        super(out);
    }

    /**
     * @return the delegate that writes instances of {@code type}; by default the registered or
     *         introspected one
     */
    public PersistenceDelegate find(Class<?> type) {
        return super.getPersistenceDelegate(type);
    }

    @Override
    public PersistenceDelegate getPersistenceDelegate(Class<?> type) {
        return find(type);
    }
}
