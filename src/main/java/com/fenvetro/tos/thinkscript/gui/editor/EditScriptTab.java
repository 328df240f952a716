package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.GenerationResult;

public interface EditScriptTab {

    /**
     * Represents status of the tabbed item before it can be closed, reloaded,
     * etc.
     *
     * @return true if any compilation errors are present
     */
    boolean hasCompilationErrors();

    /**
     * Represents status of the tabbed item before it can be closed, reloaded,
     * etc.
     *
     * @return true if any changes are detected
     */
    boolean isChanged();

    /**
     * The generation result for this tab's script, read alongside the status checks above.
     */
    GenerationResult getCompiledClass();
}
