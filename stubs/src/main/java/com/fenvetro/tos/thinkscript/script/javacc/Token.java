// Stand-in for the token of the thinkScript engine's generated parser.
package com.fenvetro.tos.thinkscript.script.javacc;

/**
 * A token of a script: its kind (one of {@link TosScriptConstants}), its text and its place (lines and columns from 1,
 * the end inclusive).
 */
public class Token {
    public int kind;
    public String image;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    /** The next token of the script, or null at the end. */
    public Token next;
    /** The comment before this token, or null. */
    public Token specialToken;

    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    public int getKind() {
        return kind;
    }

    public int getBeginLine() {
        return beginLine;
    }

    public int getBeginColumn() {
        return beginColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    @Override
    public String toString() {
        return image;
    }
}
