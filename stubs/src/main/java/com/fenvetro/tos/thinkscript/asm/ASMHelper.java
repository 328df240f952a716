// Stand-in for the helpers of the thinkScript engine's bytecode generator.
package com.fenvetro.tos.thinkscript.asm;

/**
 * Names and descriptors for class files, and constructors.
 */
public final class ASMHelper {
    private static final int ALOAD_0 = 0x2A;

    private ASMHelper() {
    }

    /** The internal form of a class name: dots become slashes. */
    public static String fixClassName(String className) {
        return className.replace('.', '/');
    }

    /** The internal name of the class. */
    public static String className(Class<?> cls) {
        return fixClassName(cls.getName());
    }

    /** The package of the class with its trailing dot, e.g. <code>a.b.</code>. */
    public static String getPackageName(Class<?> cls) {
        String name = cls.getName();
        return name.substring(0, name.lastIndexOf('.') + 1);
    }

    /** The descriptor of a method, e.g. <code>(I)V</code>. */
    public static String getMethodSignature(Class<?> returnType, Class<?>[] parameterTypes) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : parameterTypes)
            sb.append(descriptor(p));
        return sb.append(')').append(descriptor(returnType)).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c == void.class) return "V";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == double.class) return "D";
        if (c == float.class) return "F";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c.isArray()) return fixClassName(c.getName());
        return "L" + className(c) + ";";
    }

    /** Starts a public constructor with those parameters; its code begins by loading <code>this</code>. */
    public static ASMMethod declareConstructor(ASMClassImpl cls, Class<?>[] parameterTypes) {
        int locals = 1;
        for (Class<?> p : parameterTypes)
            locals += p == long.class || p == double.class ? 2 : 1;
        ASMMethod method = new ASMMethod(cls, "<init>", getMethodSignature(void.class, parameterTypes), locals);
        method.emit(ALOAD_0);
        return method;
    }
}
