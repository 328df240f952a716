/*
 * Drives a FlyoutPanel's slide animation with a Swing Timer. Each tick moves the panel one step
 * through its FlyoutDirection, until the animation time runs out or the direction reports the end.
 * A run has up to numberOfRepeats periods. Each finished period turns COLLAPSING into COLLAPSED or
 * EXPANDING into EXPANDED and, while repeats remain, starts the opposite movement. The tick delay
 * follows the panel size and the animation time, and the initial delay depends on the state the
 * period starts from.
 */
package com.fenvetro.toschart.widgets.flyout;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

public class AnimationController {
	private static final int DEFAULT_DELAY = 30;
	private final FlyoutPanel flyoutPanel;
	private final Timer timer;
	private FlyoutAnimationSettings settings;
	/**
	 * Counts the periods finished since the last startAnimation; it is compared with
	 * numberOfRepeats.
	 */
	private int repeatesCounter;
	/**
	 * Time of the expected first tick, the start time plus the initial delay, so the animation
	 * time limit counts from when movement begins.
	 */
	private long animationStartTime;

	public AnimationController(final FlyoutPanel flyoutPanel, final FlyoutAnimationSettings settings) {
		this.flyoutPanel = flyoutPanel;
		// The listener is attached afterwards, and the delay stays 30 ms until a resize or
		// setSettings recomputes it.
		timer = new Timer(DEFAULT_DELAY, null);

		this.settings = settings;

		flyoutPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				updateDelay();
			}
		});
		timer.addActionListener(new AnimationController.AnimationListener());
	}

	public FlyoutAnimationSettings getSettings() {
		return settings;
	}

	public void setSettings(final FlyoutAnimationSettings settings) {
		this.settings = settings;
		updateDelay();
	}

	private void updateDelay() {
		Dimension size = flyoutPanel.getSize();
		// E.g. 200 ms over a 100-pixel-high vertical panel gives 20 steps of 5 pixels, so one tick
		// every 10 ms.
		int delay = flyoutPanel.getDirection().calculateAnimationDelay(size, settings.getAnimationTimeMs());
		timer.setDelay(delay);
	}

	private void updateInitialDelay() {
		// Called before the new state is set, so it sees the state the period starts from: a panel
		// at rest EXPANDED waits the freezing time, and any other state waits the reaction time.
		boolean panelShouldBeFreezed = flyoutPanel.getState() == FlyoutPanel.State.EXPANDED;
		int delay = panelShouldBeFreezed ? settings.getFreezingTimeMs() : settings.getReactionTimeMs();

		timer.setInitialDelay(delay);
	}

	private class AnimationListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Rectangle bounds = flyoutPanel.getBounds();
			FlyoutDirection direction = flyoutPanel.getDirection();
			Rectangle expandedBounds = flyoutPanel.getExpandedBounds();
			boolean isCollapsing = flyoutPanel.getState() == FlyoutPanel.State.COLLAPSING;
			long timePassed = System.currentTimeMillis() - animationStartTime;
			boolean timeIsOut = timePassed >= settings.getAnimationTimeMs();
			if (timeIsOut) {
				// once the animation time is out, place the flyout exactly at its finish location,
				// even though that can make a "jump" without animation

				flyoutPanel.setLocation(direction.calculateFinishLocation(bounds, isCollapsing));
				onAnimationPeriodFinished();
				return;
			}
			// Checked before moving, so a tick that finds the panel already at its end finishes
			// the period without moving it.
			boolean finishAnimation = direction.shouldFinishAnimation(expandedBounds, bounds, isCollapsing);
			if (finishAnimation) {
				onAnimationPeriodFinished();

			} else {
				flyoutPanel.setLocation(direction.calculateNewLocation(bounds, isCollapsing));
			}
		}

		private void onAnimationPeriodFinished() {
			// E.g. with 2 repeats, startAnimation(true) collapses the panel to COLLAPSED, then
			// expands it once, and stops after the second period.
			repeatesCounter++;
			stopAnimation();
			FlyoutPanel.State flyoutPanelState = flyoutPanel.getState();
			if (flyoutPanelState == FlyoutPanel.State.COLLAPSING) {
				flyoutPanel.setState(FlyoutPanel.State.COLLAPSED);
			}
			if (flyoutPanelState == FlyoutPanel.State.EXPANDING) {
				flyoutPanel.setState(FlyoutPanel.State.EXPANDED);
			}
			if (repeatesCounter < settings.getNumberOfRepeats()) {
				startNextAnimationPeriod(flyoutPanel.getState() == FlyoutPanel.State.EXPANDED);
			}
		}
	}

	/**
	 * @param isCollapsing TRUE if one should animate collapsing of the component and FALSE
	 *                     for expanding (i.e. animating it from full collapsed view to full expanded one)
	 */
	public void startAnimation(boolean isCollapsing) {
		this.repeatesCounter = 0;
		startNextAnimationPeriod(isCollapsing);
	}

	private void startNextAnimationPeriod(boolean isCollapsing) {
		updateInitialDelay();

		flyoutPanel.setState(isCollapsing ? FlyoutPanel.State.COLLAPSING : FlyoutPanel.State.EXPANDING);
		animationStartTime = System.currentTimeMillis() + timer.getInitialDelay();
		timer.start();
	}

	public void stopAnimation() {
		timer.stop();
	}
}
