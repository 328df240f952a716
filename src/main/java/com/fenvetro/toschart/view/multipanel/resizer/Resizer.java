package com.fenvetro.toschart.view.multipanel.resizer;

/**
 * Call startResizing, then processResizing for each new position, then finishResizing.
 * AbstractResizer throws IllegalStateException when these calls come out of order.
 */
public interface Resizer {

    /**
     * Initializes resizing process for divider. This method must be called before method {@code processResizing}.
     *
     * @param cells      cells size info
     * @param divider    the index of the divider
     * @param initialPos the position of the divider before resume the resizing process
     * @throws IllegalStateException if this method called when {@link #isResizingInProcess} is true
     */
    void startResizing(CellInfo[] cells, int divider, int initialPos);

    /**
     * Process resizing for specified position (informs strategy of new divider position). <br><br>
     * (!!!) This method differs from {@code resize} method because it compares with lastAcceptedPos and detects speed of
     * user pulls. //todo: move this logic into UI
     *
     * @param newDividerPos the new position of the divider received from the user
     * @return true if size changed
     * @throws IllegalStateException if this method called when {@link #isResizingInProcess} is false
     */
    boolean processResizing(int newDividerPos);

    /**
     * @return the array of current sizes after the last resizing
     */
    int[] getCurrentSizes();

    /**
     * @return the current divider index
     */
    int getDividerIndex();

    /**
     * True from startResizing until finishResizing.
     */
    boolean isResizingInProcess();

    /**
     * Cleans up all internal fields used during the resizing
     */
    void finishResizing();
}
