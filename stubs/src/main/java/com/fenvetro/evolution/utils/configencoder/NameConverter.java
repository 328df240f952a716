// Stand-in for the config-encoder library's renaming of stored class and method names.
package com.fenvetro.evolution.utils.configencoder;

/**
 * Maps the class and method names found in an old stored config to the current names.
 */
public interface NameConverter {

    /** @return the current name of the class stored as {@code storedName} */
    String demapClassName(String storedName);

    /** @return the current name of the method stored as {@code storedName} and called on {@code target} */
    String demapMethodName(String storedName, Object target);
}
