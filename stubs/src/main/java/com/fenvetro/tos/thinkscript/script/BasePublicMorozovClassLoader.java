// Stand-in for the class loader of generated script classes of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import java.util.List;

/**
 * Defines classes generated at run time; the host sets the factory that makes the loaders.
 */
public class BasePublicMorozovClassLoader extends ClassLoader {

    /** Makes class loaders. */
    public interface PublicMorozovClassFactory {
        BasePublicMorozovClassLoader createClassLoader();
    }

    private static volatile PublicMorozovClassFactory factory;

    public BasePublicMorozovClassLoader(ClassLoader parent) {
        super(parent);
    }

    public static PublicMorozovClassFactory getFactory() {
        return factory;
    }

    public static void setFactory(PublicMorozovClassFactory factory) {
        BasePublicMorozovClassLoader.factory = factory;
    }

    /** Defines the classes of the class files, in order; returns the first. */
    @SuppressWarnings("rawtypes")
    public Class defineClasses(List<byte[]> classFiles) {
        Class first = null;
        for (byte[] bytes : classFiles) {
            Class c = defineClass(null, bytes, 0, bytes.length);
            if (first == null)
                first = c;
        }
        return first;
    }
}
