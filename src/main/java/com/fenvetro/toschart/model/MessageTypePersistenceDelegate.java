/*
 * Tells java.beans encoding how to write a BuiltinExplanationMessage.MessageType. An equal
 * non-null value counts as already matching, and otherwise the encoded form calls the static
 * findByCode method with the type's code, so decoding looks the constant up.
 */
package com.fenvetro.toschart.model;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class MessageTypePersistenceDelegate extends PersistenceDelegate{

    public static MessageTypePersistenceDelegate instance = new MessageTypePersistenceDelegate();

    @Override
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return oldInstance != null && oldInstance.equals(newInstance);
    }

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        BuiltinExplanationMessage.MessageType type = (BuiltinExplanationMessage.MessageType) oldInstance;
        return new Expression(BuiltinExplanationMessage.MessageType.class, "findByCode", new Object[]{type.getValue()});
    }
}
