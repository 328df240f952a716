/*
 * Object key type with only the class-taking constructor; adds no behavior.
 */
package com.fenvetro.toschart.core.model.item;

public class CommonObjectKey<T> extends ObjectKey<T>{

    public CommonObjectKey(Class<?> clazz) {
        super(clazz);
    }

    
}
