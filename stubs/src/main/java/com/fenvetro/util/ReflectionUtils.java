// Stand-in for the reflection helpers of the maker's utility library.
package com.fenvetro.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finds the bean getter and setter of a field.
 */
public class ReflectionUtils {
    private ReflectionUtils() {}

    /**
     * Returns {@code getX()} (or {@code isX()} for a boolean) of field {@code x}, or null.
     */
    public static Method findGetter(Field field) {
        String name = capitalize(field.getName());
        Method m = findMethod(field.getDeclaringClass(), "get" + name);
        if (m == null && (field.getType() == boolean.class || field.getType() == Boolean.class))
            m = findMethod(field.getDeclaringClass(), "is" + name);
        return m != null && m.getReturnType() != void.class ? m : null;
    }

    /**
     * Returns {@code setX(type)} of field {@code x}, or null.
     */
    public static Method findSetter(Field field) {
        return findMethod(field.getDeclaringClass(), "set" + capitalize(field.getName()), field.getType());
    }

    private static Method findMethod(Class<?> c, String name, Class<?>... parameterTypes) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
