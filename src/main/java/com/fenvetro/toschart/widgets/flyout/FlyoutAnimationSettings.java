package com.fenvetro.toschart.widgets.flyout;

/**
 * Settings for one segment of flyout collapsing animation.
 *
 */
public class FlyoutAnimationSettings {
	/**
	 * Default animation settings.
	 */
	public static final FlyoutAnimationSettings DEFAULT_SETTINGS = new FlyoutAnimationSettings(200, 0, 800, 1);
	/**
	 * Default animation settings for demo-mode state.
	 */
	public static final FlyoutAnimationSettings DEFAULT_DEMO_SETTINGS = new FlyoutAnimationSettings(200, 0, 2500, 2);

	/**
	 * Used twice: divided into per-step timer delays, and as the hard time limit of each period.
	 */
	private final int animationTimeMs;
	/**
	 * Initial timer delay for a period that starts while the panel is not EXPANDED.
	 */
	private final int reactionTimeMs;
	/**
	 * Initial timer delay for a period that starts while the panel is EXPANDED.
	 */
	private final int freezingTimeMs;
	/**
	 * Total number of periods. Values of 1 or less give exactly one period.
	 */
	private final int numberOfRepeats;

	/**
	 * Creates new FlyoutAnimationSettings.
	 * @param animationTimeMs time (in milliseconds) for one segment of animation - see {@link #getAnimationTimeMs()}
	 * @param reactionTimeMs  time (in milliseconds) for animation to start its work from the moment flyout mouse listener has been reacted - see {@link #getReactionTimeMs()}
	 * @param freezingTimeMs  time (in milliseconds) for one segment of freezing of animation - see {@link #getFreezingTimeMs()}
	 * @param numberOfRepeats number of repeat segments for animation - see {@link #getNumberOfRepeats()}
	 */
	public FlyoutAnimationSettings(int animationTimeMs, int reactionTimeMs, int freezingTimeMs, int numberOfRepeats) {
		// Values are not checked here. A negative time reaches Swing Timer as a delay, and Timer
		// rejects negative delays.
		this.animationTimeMs = animationTimeMs;
		this.reactionTimeMs = reactionTimeMs;
		this.freezingTimeMs = freezingTimeMs;
		this.numberOfRepeats = numberOfRepeats;
	}

	/**
	 * Time (in milliseconds) for one segment of animation
	 */
	public int getAnimationTimeMs() {
		return animationTimeMs;
	}

	/**
	 * Returns time (in milliseconds) for animation to start its work from the moment flyout mouse listener has been reacted.
	 */
	public int getReactionTimeMs() {
		return reactionTimeMs;
	}

	/**
	 * Returns time (in milliseconds) for one segment of freezing of animation - i.e. how much time flyout should stay expanded
	 * before running animation in the "collapsing" state or how much time it will stay collapsed before running animation in the
	 * "expanded" state and so on.
	 */
	public int getFreezingTimeMs() {
		return freezingTimeMs;
	}

	/**
	 * Returns number of repeat segments for animation i.e how much times will we perform flyout collapsing-expanding cases.
	 */
	public int getNumberOfRepeats() {
		return numberOfRepeats;
	}

}
