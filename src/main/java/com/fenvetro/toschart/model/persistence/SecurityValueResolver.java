package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ValueResolver;

import java.beans.Expression;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SecurityValueResolver implements ValueResolver {
    private static final Set<Class<?>> FORBIDDEN_CLASSES = Stream.
            of(System.class, ProcessBuilder.class, Runtime.class, File.class, Files.class, Paths.class, Path.class).
            collect(Collectors.toSet());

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
        Class<?> clazz = target instanceof Class ? (Class<?>) target : target.getClass();
        if (FORBIDDEN_CLASSES.contains(clazz)) {
            throw new SecurityException("Illegal action. Target class: " + clazz.getCanonicalName());
        }
        return baseResolver.getValue(exp);
    }
}
