package com.fenvetro.toschart.ide;

/**
 * Listener interface dedicated for operating ThinkScriptIDE application.
 */
public interface IdeEditorListener {

    /**
     * Handles edited script change event.
     *
     * @param component represents changed script
     */
    void onEditedScriptChanged(ThinkScriptIdeTab component);

    /**
     * Handles event when modified script should be saved.
     *
     * @param component represents changed and saved script
     */
    void onSaveChanges(ThinkScriptIdeTab component);
}
