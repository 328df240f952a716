package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ConfigDecoder;
import com.fenvetro.evolution.utils.configencoder.ValueResolver;
import com.fenvetro.toschart.model.xml.HackedXMLDecoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.beans.Expression;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Lets a decoder call only what the chart's own saved files call: the project's classes, strings, boxed values,
 * enums, arrays, collections, colours, fonts and geometry. Anything else (files, streams, processes, reflection,
 * class loaders) is refused with a SecurityException.
 */
public class SecurityValueResolver implements ValueResolver {
    private static final Set<Class<?>> ALLOWED_CLASSES = Stream.
            of(Object.class, String.class, Boolean.class, Byte.class, Character.class, Short.class, Integer.class,
                    Long.class, Float.class, Double.class, Enum.class, Array.class, Collections.class, Date.class,
                    Point.class, Dimension.class, Rectangle.class, Insets.class, BasicStroke.class, TextAttribute.class).
            collect(Collectors.toSet());

    private static final Set<String> ALLOWED_PACKAGES = Set.of("com.fenvetro.", "com.dxfeed.event.", "java.awt.geom.");

    private static final Set<String> COLLECTION_PACKAGES = Set.of("java.util", "java.util.concurrent");

    private final ValueResolver baseResolver;

    public SecurityValueResolver(ValueResolver baseResolver) {
        this.baseResolver = baseResolver;
    }

    @Override
    public Object getValue(Expression exp) throws Exception {
        Object target = exp.getTarget();
        if (target == null) {
            return baseResolver.getValue(exp);
        }
        String methodName = exp.getMethodName();
        Class<?> clazz = target instanceof Class ? (Class<?>) target : target.getClass();
        if (target instanceof Field && ("get".equals(methodName) || "set".equals(methodName))) {
            // a public field: <object class="..." field="..."/>, or its value as the encoder sets it
            clazz = ((Field) target).getDeclaringClass();
        }
        if (!isAllowed(clazz) || target instanceof Class && !isClassCall(clazz, methodName)
                || (target instanceof HackedXMLDecoder || target instanceof ConfigDecoder) && !"getOwner".equals(methodName)) {
            throw new SecurityException("Illegal action. Target class: " + clazz.getCanonicalName());
        }
        return baseResolver.getValue(exp);
    }

    private static boolean isAllowed(Class<?> clazz) {
        if (clazz.isArray() || ALLOWED_CLASSES.contains(clazz) || Color.class.isAssignableFrom(clazz)
                || Font.class.isAssignableFrom(clazz)) {
            return true;
        }
        if (COLLECTION_PACKAGES.contains(clazz.getPackageName())) {
            return Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz);
        }
        return ALLOWED_PACKAGES.stream().anyMatch(clazz.getName()::startsWith);
    }

    /**
     * A call on a class runs its constructor or one of its static methods; any other name would run the method of
     * java.lang.Class itself (forName, getMethod, getClassLoader...), of which saved files use only getField, to set
     * a public field.
     */
    private static boolean isClassCall(Class<?> clazz, String methodName) {
        return "new".equals(methodName) || "getField".equals(methodName) || Stream.of(clazz.getMethods()).
                anyMatch(method -> Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName));
    }
}
