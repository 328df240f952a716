/*
 * Single shared delegate, reached through INSTANCE, that makes java.beans encoding write a
 * DrawingSynchronizationType as DrawingSynchronizationType.findByKey of its key.
 */
package com.fenvetro.toschart.model.persistence.delegates;

import com.fenvetro.toschart.facade.DrawingSynchronizationType;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Tells a java.beans Encoder to write a DrawingSynchronizationType as a call to
 * DrawingSynchronizationType.findByKey with its key.
 */
@SuppressWarnings("deprecation")
public class DrawingSynchronizeTypePersistenceDelegate extends PersistenceDelegate {
    public static final DrawingSynchronizeTypePersistenceDelegate INSTANCE = new DrawingSynchronizeTypePersistenceDelegate();

    /**
     * Private, so INSTANCE is the only delegate of this kind.
     */
    private DrawingSynchronizeTypePersistenceDelegate() {
    }

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // Identity only: any other instance, even an equal one, is written again as a findByKey
        // expression.
        return oldInstance == newInstance;
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        DrawingSynchronizationType type = (DrawingSynchronizationType) oldInstance;
        return new Expression(oldInstance, DrawingSynchronizationType.class, "findByKey", new Object[]{type.getKey()});
    }
}
