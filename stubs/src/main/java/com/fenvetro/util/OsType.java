// Stand-in for the operating-system type of the maker's utility library.
package com.fenvetro.util;

/**
 * Kind of the operating system.
 */
public enum OsType {
    WINDOWS, MAC, LINUX, OTHER
}
