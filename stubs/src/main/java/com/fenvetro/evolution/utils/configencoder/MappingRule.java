// Stand-in for the config-encoder library's method renaming rule.
package com.fenvetro.evolution.utils.configencoder;

/**
 * Renames a stored method: a call of {@code mappedName} on a target whose class (or a supertype)
 * is {@code className} is read as a call of {@code name}. A null class name matches every target,
 * unless a subclass overrides {@link #demapMethodMatchClass}.
 */
public class MappingRule {

    private final String name;
    private final String mappedName;
    private final String className;

    /**
     * @param name       current method name
     * @param mappedName method name in stored configs
     * @param className  class the rule applies to, or null
     */
    public MappingRule(String name, String mappedName, String className) {
        this.name = name;
        this.mappedName = mappedName;
        this.className = className;
    }

    /**
     * @return the current name when this rule applies to the stored call, else null
     */
    public String demapMethod(String storedName, Object target) {
        if (!mappedName.equals(storedName))
            return null;
        Class<?> type = target instanceof Class ? (Class<?>) target : target == null ? null : target.getClass();
        return demapMethodMatchClass(type == null ? null : type.getName(), target) ? name : null;
    }

    /**
     * @param className name of the target's class
     * @param target    the object the method is called on (a class for static calls)
     */
    protected boolean demapMethodMatchClass(String className, Object target) {
        if (this.className == null)
            return true;
        Class<?> type = target instanceof Class ? (Class<?>) target : target == null ? null : target.getClass();
        return type != null && isOrExtends(type, this.className);
    }

    private static boolean isOrExtends(Class<?> type, String name) {
        if (type.getName().equals(name))
            return true;
        if (type.getSuperclass() != null && isOrExtends(type.getSuperclass(), name))
            return true;
        for (Class<?> i : type.getInterfaces()) {
            if (isOrExtends(i, name))
                return true;
        }
        return false;
    }
}
