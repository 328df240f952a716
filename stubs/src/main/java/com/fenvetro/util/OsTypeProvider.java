// Stand-in for the operating-system detection of the maker's utility library.
package com.fenvetro.util;

import java.util.Locale;

/**
 * Tells the type of the operating system from the "os.name" property.
 */
public class OsTypeProvider {
    public static final OsTypeProvider INSTANCE = new OsTypeProvider();

    public OsType getCurrentOsType() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows"))
            return OsType.WINDOWS;
        if (name.startsWith("mac"))
            return OsType.MAC;
        if (name.contains("linux"))
            return OsType.LINUX;
        return OsType.OTHER;
    }
}
