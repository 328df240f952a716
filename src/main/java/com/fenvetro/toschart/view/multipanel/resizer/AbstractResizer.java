package com.fenvetro.toschart.view.multipanel.resizer;

/**
 * Resizer implementation that contains some common logic
 *
 */
public abstract class AbstractResizer implements Resizer {

    /**
     * Working copies of the cells and sizes exist only between startResizing and finishResizing.
     */
    protected CellInfo[] cells;
    protected int[] sizes;
    private boolean resizingInProcess;
    private int dividerIndex;

    private int prevPos; //previous received position
    private int lastAcceptedPos;  //last accepted position

    /**
     * Initializes resizing process for divider. This method must be called before method {@code processResizing}.
     *
     * @param cells      cells size info
     * @param divider    the index of the divider
     * @param initialPos the position of the divider before resume the resizing process
     * @throws IllegalStateException if this method called when {@link #isResizingInProcess} is true
     */
    public void startResizing(CellInfo[] cells, int divider, int initialPos) {
        if (resizingInProcess)
            throw new IllegalStateException("resizing already started");
        // A divider sits between cells divider and divider + 1, so valid indices run from 0 to
        // cells.length - 2.
        if (cells.length < 2)
            throw new IllegalArgumentException("Number of cells is too small for resizing: " + cells.length);
        //can transfer 0-th el to 1, 1-th to 2, etc
        if (divider < 0 || divider >= cells.length - 1)
            throw new IllegalArgumentException("Invalid divider index: " + divider);

        this.cells = cells;
        this.dividerIndex = divider;
        // This is a working copy. resize() changes only this array, so the CellInfo objects keep
        // the sizes from the start of the drag.
        sizes = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            sizes[i] = cells[i].getSize();
        }
        lastAcceptedPos = initialPos;
        prevPos = initialPos;
        resizingInProcess = true;
    }

    /**
     * Process resizing for specified position (informs strategy of new divider position). <br><br>
     * (!!!) This method differs from {@code resize} method because it compares with lastAcceptedPos and detects speed of
     * user pulls. //todo: move this logic into UI
     * @param newPos the new position of the divider received from the user
     * @return true if size changed
     * @throws IllegalStateException if this method called when {@link #isResizingInProcess} is false
     */
    public boolean processResizing(int newPos) {
        if (!resizingInProcess)
            throw new IllegalStateException("startResizing must be called before");

        // A position on the opposite side of lastAcceptedPos from the previous one is skipped, and
        // only prevPos is updated. Example: accepted 100, previous 120, new 90 gives signum(-20)
        // == signum(-10), so nothing is resized. A new position equal to an unmoved start is
        // skipped as well.
        if (Math.signum(lastAcceptedPos - prevPos) == Math.signum(newPos - lastAcceptedPos)) {
            prevPos = newPos;
            return false;
        }

        int shift = newPos - lastAcceptedPos;  //positive shift means the divider is moved to the right or down
        prevPos = newPos;

        // Only the part of the shift the subclass used moves lastAcceptedPos. A shift of 30 with
        // 10 left over advances it by 20.
        int remainedShift = resize(shift);
        if (shift == remainedShift) {
            return false;
        } else {
            lastAcceptedPos += shift - remainedShift;      //todo: check
            return true;
        }
    }

    /**
     * Resize according to resizing logic implemented in subclass
     *
     * @param shift shift for divider
     * @return remained shift (0 if all was used)
     */
    protected abstract int resize(int shift);

    /**
     * @return the array of current sizes after the last resizing
     */
    public int[] getCurrentSizes() {
        // This returns the live array that each resize updates, not a copy.
        return sizes;
    }

    public int getDividerIndex() {
        return dividerIndex;
    }

    public boolean isResizingInProcess() {
        return resizingInProcess;
    }

    /**
     * sizes is kept, so getCurrentSizes still returns the final sizes after finishing.
     */
    public void finishResizing() {
        lastAcceptedPos = -1;
        prevPos = -1;
        resizingInProcess = false;
        cells = null;
    }
}
