// Stand-in for the config-encoder library's rule-based name converter.
package com.fenvetro.evolution.utils.configencoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Name converter filled with rules: class rules map a stored class name to the current one,
 * method rules rename stored method calls. Names without a rule are kept.
 */
public class DefaultNameConverter implements NameConverter {

    private final Map<String, String> classes = new HashMap<>();
    private final List<MappingRule> methods = new ArrayList<>();

    /** A class stored as {@code storedName} is read as {@code currentName}. */
    public void addClassRule(String currentName, String storedName) {
        classes.put(storedName, currentName);
    }

    public void addClassRule(Class<?> currentClass, String storedName) {
        addClassRule(currentClass.getName(), storedName);
    }

    /** A call of {@code storedName} on an instance of {@code className} is read as {@code currentName}. */
    public void addMethodRule(String currentName, String storedName, String className) {
        addMethodRule(new MappingRule(currentName, storedName, className));
    }

    public void addMethodRule(MappingRule rule) {
        methods.add(rule);
    }

    @Override
    public String demapClassName(String storedName) {
        String current = classes.get(storedName);
        return current != null ? current : storedName;
    }

    @Override
    public String demapMethodName(String storedName, Object target) {
        for (MappingRule rule : methods) {
            String current = rule.demapMethod(storedName, target);
            if (current != null)
                return current;
        }
        return storedName;
    }
}
