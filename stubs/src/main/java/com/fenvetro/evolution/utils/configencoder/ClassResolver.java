// Stand-in for the config-encoder library's class lookup by stored name.
package com.fenvetro.evolution.utils.configencoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a class name read from a stored config into a class. Subclasses may return another class
 * than the one named, to read old configs into replacement types.
 */
public class ClassResolver {

    private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[] {boolean.class, byte.class, char.class, short.class, int.class, long.class,
                float.class, double.class, void.class}) {
            PRIMITIVES.put(c.getName(), c);
        }
    }

    /**
     * @return the class, primitive types included
     * @throws ClassNotFoundException when no class has the name
     */
    public Object classForName(String name, ClassLoader defaultClassLoader) throws ClassNotFoundException {
        Class<?> primitive = PRIMITIVES.get(name);
        if (primitive != null)
            return primitive;
        ClassLoader loader = defaultClassLoader != null ? defaultClassLoader : ClassResolver.class.getClassLoader();
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            if (loader == ClassResolver.class.getClassLoader())
                throw e;
            return Class.forName(name, true, ClassResolver.class.getClassLoader());
        }
    }
}
