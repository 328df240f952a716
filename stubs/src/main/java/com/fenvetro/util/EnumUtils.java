// Stand-in for the enum helpers of the maker's utility library.
package com.fenvetro.util;

import java.lang.reflect.Method;

/**
 * Finds enum constants by their numeric id.
 */
public class EnumUtils {
    private EnumUtils() {}

    /**
     * Returns the constant whose {@code getId()} (or, for enums without it, ordinal) equals {@code id},
     * or null when there is none.
     */
    public static <E extends Enum<E>> E findEnumValueById(Class<E> enumClass, int id) {
        Method getId;
        try {
            getId = enumClass.getMethod("getId");
        } catch (NoSuchMethodException e) {
            getId = null;
        }
        for (E e : enumClass.getEnumConstants()) {
            try {
                int eid = getId == null ? e.ordinal() : ((Number) getId.invoke(e)).intValue();
                if (eid == id)
                    return e;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot read id of " + e, ex);
            }
        }
        return null;
    }
}
