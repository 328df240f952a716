package com.fenvetro.toschart.widgets.flyout;

/**
 * Set of settings that can be set to the flyout panels for animation issues.
 *
 */
public class AnimationSettings {

	/**
	 * Used while the panel is not in demo mode.
	 */
	private final FlyoutAnimationSettings flyoutAnimationSettings;
	/**
	 * Used in demo mode. It is kept separate so demo timing can differ without changing the
	 * regular timing.
	 */
	private final FlyoutAnimationSettings demoFlyoutAnimationSettings;

	public AnimationSettings() {
		// Regular mode gets one 200 ms period. Demo mode gets two periods with a 2500 ms freeze
		// between them.
		this(FlyoutAnimationSettings.DEFAULT_SETTINGS, FlyoutAnimationSettings.DEFAULT_DEMO_SETTINGS);
	}

	public AnimationSettings(FlyoutAnimationSettings flyoutAnimationSettings,
			FlyoutAnimationSettings demoFlyoutAnimationSettings) {

		this.flyoutAnimationSettings = flyoutAnimationSettings;
		this.demoFlyoutAnimationSettings = demoFlyoutAnimationSettings;
	}

	/**
	 * Settings that will be applied for regular - not-in-demo-mode - state.
	 */
	public FlyoutAnimationSettings getFlyoutAnimationSettings() {
		return flyoutAnimationSettings;
	}

	/**
	 * Settings that will be applied to the flyout in the demo-mode state.
	 */
	public FlyoutAnimationSettings getDemoFlyoutAnimationSettings() {
		return demoFlyoutAnimationSettings;
	}
}
