// Stand-in for the token kinds of the thinkScript engine's generated parser.
package com.fenvetro.tos.thinkscript.script.javacc;

/**
 * Token kinds of the language. The images of keywords are quoted, as a generated parser writes them.
 */
public interface TosScriptConstants {
    int EOF = 0;
    int COMMENT = 1;
    int NUMBER = 2;
    int STRING = 3;
    int IDENTIFIER = 4;
    int OPERATOR = 5;
    int DEF = 6;
    int PLOT = 7;
    int INPUT = 8;
    int DECLARE = 9;
    int IF = 10;
    int THEN = 11;
    int ELSE = 12;
    int AND = 13;
    int OR = 14;
    int NOT = 15;
    int REC = 16;
    int SCRIPT = 17;
    int REFERENCE = 18;
    int SWITCH = 19;
    int CASE = 20;
    int DEFAULT = 21;
    int CROSSES = 22;
    int ABOVE = 23;
    int BELOW = 24;
    int RETURN = 25;

    String[] tokenImage = {
        "<EOF>", "<COMMENT>", "<NUMBER>", "<STRING>", "<IDENTIFIER>", "<OPERATOR>",
        "\"def\"", "\"plot\"", "\"input\"", "\"declare\"", "\"if\"", "\"then\"", "\"else\"", "\"and\"", "\"or\"",
        "\"not\"", "\"rec\"", "\"script\"", "\"reference\"", "\"switch\"", "\"case\"", "\"default\"", "\"crosses\"",
        "\"above\"", "\"below\"", "\"return\"",
    };
}
