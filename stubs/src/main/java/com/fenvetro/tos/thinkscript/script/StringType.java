// Stand-in for the kinds of string inputs of the thinkScript engine's parser.
package com.fenvetro.tos.thinkscript.script;

/**
 * What a quoted text of an input is: a plain text or a choice of an enum.
 */
public enum StringType {
    TEXT,
    ENUM
}
