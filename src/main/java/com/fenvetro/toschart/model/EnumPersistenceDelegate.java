/*
 * Lets java.beans encoding write an enum constant as a call to valueOf with the enum's class and
 * the constant's name, using one shared instance.
 */
package com.fenvetro.toschart.model;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class EnumPersistenceDelegate extends PersistenceDelegate  {
    private static final EnumPersistenceDelegate INSTANCE = new EnumPersistenceDelegate();

    // This constructor is private so that a single shared instance is used.
    private EnumPersistenceDelegate() {}

    public static EnumPersistenceDelegate getInstance() {
        return INSTANCE;
    }

  @Override
  protected boolean mutatesTo(Object oldInstance, Object newInstance) {
    return oldInstance == newInstance;
  }

  @Override
  protected Expression instantiate(Object oldInstance, Encoder out) {
    Enum oldObj = (Enum) oldInstance;
    // getDeclaringClass rather than getClass keeps constants that have their own bodies (anonymous
    // subclasses) resolving through the enum type.
    return new Expression(oldObj.getDeclaringClass(), "valueOf",
            new Object[]{oldObj.getDeclaringClass(), oldObj.name()});
  }
}
