/*
 * Split pane that can collapse its right or bottom component and remembers that component's size,
 * measured from the far edge. After a resize, the divider moves to keep the right panel the same
 * size, while the resize weight of 1 gives spare space to the left. Hiding shrinks the divider to
 * zero width until restoreRight puts back the old divider and size.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

public class HideSplitPane extends JSplitPane {
    private boolean hiddenRight;
    private int prevDividerSize;
	/**
	 * Integer.MIN_VALUE means no size has been remembered yet.
	 */
	private int previousRightPanelSize = Integer.MIN_VALUE;
	/**
	 * Stays false until rememberRightPanelSize stores a usable size. Until then,
	 * setDividerLocation replaces the requested location with one derived from the remembered
	 * size.
	 */
	private boolean inited;

	public HideSplitPane(int orientation, boolean continuousLayout) {
        super(orientation, continuousLayout);
		setResizeWeight(1);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// With width 800 and a remembered size of 200, the divider sits at 600. After a
				// resize to 1000 it moves to 800.
				if (previousRightPanelSize == Integer.MIN_VALUE || hiddenRight)
					return;
				setRightPanelSize(previousRightPanelSize);
			}
		});
    }

	public void init(int rightPanelSize) {
		if (!hiddenRight)
			setRightPanelSize(rightPanelSize);
		// Stored even while hidden, so restoreRight uses it.
		previousRightPanelSize = rightPanelSize;
	}

    public void hideRightOnly() {
        if (hiddenRight)
            return;
	    // Saved before hiddenRight is set, while getDividerLocation still reports the real divider
	    // position.
	    rememberRightPanelSize(getDividerLocation());
        hiddenRight = true;
        Component rightComponent = getRightComponent();
        if (rightComponent != null)
            rightComponent.setVisible(false);
        prevDividerSize = getDividerSize();
        setDividerSize(0);
    }

	/**
	 * Works for vertical splits too, since takeDimension uses the height there.
	 */
	public void hideBottomOnly() {
			hideRightOnly();
    }

    public void restoreRight() {
        if (!hiddenRight)
            return;
        setDividerSize(prevDividerSize);

        Component rightComponent = getRightComponent();

        if (rightComponent != null)
            rightComponent.setVisible(true);

	    // Runs while hiddenRight is still true; setDividerLocation does not check that flag.
	    setRightPanelSize(previousRightPanelSize);
        hiddenRight = false;
    }

	public void restoreBottom() {
			restoreRight();
    }
    public int takeRightPanelSize() {
        if (!hiddenRight)
	        return takeDimension() - super.getDividerLocation();
        else
            return previousRightPanelSize;
    }

	@Override
	public void setDividerLocation(int location) {
		if (!inited && previousRightPanelSize != Integer.MIN_VALUE)
			location = takeDimension() - previousRightPanelSize;
		super.setDividerLocation(location);
		rememberRightPanelSize(location);
	}

	@Override
	public int getDividerLocation() {
		if (hiddenRight)
			return takeDimension();
		return super.getDividerLocation();
	}

	private void rememberRightPanelSize(int newDividerLocation) {
		int dimension = takeDimension();
		// Positions at 0 or at the full dimension, and any position before layout, are ignored, so
		// a collapsed divider does not overwrite the stored size. On a width of 800, a divider at
		// 600 stores 200, while one at 800 stores nothing.
		if (dimension <= 0 || dimension < prevDividerSize)
			return;
		if (newDividerLocation * dimension > 0 && newDividerLocation < dimension) {
			inited = true;
			previousRightPanelSize = dimension - newDividerLocation;
		}
	}

	private void setRightPanelSize(int rightPanelSize) {
		setDividerLocation(takeDimension() - rightPanelSize);
	}
			
	private int takeDimension() {
		if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT){
			return getWidth();
		}else{
			return getHeight();
		}
	}
}
