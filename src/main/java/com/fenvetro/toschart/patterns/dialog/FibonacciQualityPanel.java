/*
 * Quality tab of the Fibonacci settings dialog: three sliders for time symmetry, price symmetry
 * and clarity, each with a preview icon that follows its value. addSliderWithPreview builds each
 * slider and also adds its row to the flow panel, so the order of calls in the constructor is the
 * row order. As in the parameters panel, values are loaded before the listeners are attached.
 * After that, every slider change calls onChange, and applyToBuilder copies the three slider
 * values into a builder.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.FibonacciQualityPanelLaf;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.laf.SensitivityIconsSequence;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParametersBuilder;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class FibonacciQualityPanel extends JPanel {
	public static final int MIN_SENSITIVITY = 0;
	/**
	 * Shared by every slider in every instance: each key is a slider value, and its label is drawn
	 * at that position.
	 */
	private static final Dictionary<Integer, JComponent> SLIDER_LABELS = new Hashtable<>(2);

	private static final String WEAK_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciQualityPanel.WeakLabel",
		"weak");
	private static final String STRONG_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciQualityPanel.StrongLabel",
		"strong");

	private static final String TIME_SYMMETRY_SLIDER_TEXT = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciQualityPanel.TimeSymmetrySliderText",
			"Time Symmetry:");
	private static final String PRICE_SYMMETRY_SLIDER_TEXT = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciQualityPanel.PriceSymmetrySliderText",
			"Price Symmetry:");
	private static final String CLARITY_SLIDER_TEXT = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciQualityPanel.ClaritySliderText",
			"Clarity:");

	static {
		SLIDER_LABELS.put(MIN_SENSITIVITY, new JLabel(WEAK_LABEL));
		// 9 marks the strong end. JSliderWithPreview sets each slider's maximum to its icon count
		// minus one, so this label sits at the far end only when a sequence has ten icons.
		SLIDER_LABELS.put(9, new JLabel(STRONG_LABEL));
	}

	private final VerticalFlowPanel flowPanel;
	private final List<Component> components = new ArrayList<>();

	private final JSlider timeSymmetrySlider;
	private final JSlider priceSymmetrySlider;
	private final JSlider claritySlider;

	public FibonacciQualityPanel(FibonacciPatternParameters param, PatternChangeListener changeListener,
						 String tlcUrl, PatternsLafOwner lafOwner) {
		flowPanel = new VerticalFlowPanel(lafOwner.getFontSizeConverter());

		FibonacciQualityPanelLaf laf = lafOwner.getFibonacciQualityPanelLaf();

		// 3 is only the starting value before loadParameters replaces it. Even so, JSlider throws
		// IllegalArgumentException unless the icon sequence has at least four icons, so that 3
		// falls within 0 to length minus 1.
		timeSymmetrySlider = addSliderWithPreview(TIME_SYMMETRY_SLIDER_TEXT, 3,
				laf.getTimeSymmetryIconsSequence(), tlcUrl, FibonacciParameterWithHint.TIME_SYMMETRY.getTitle(), lafOwner);

		priceSymmetrySlider = addSliderWithPreview(PRICE_SYMMETRY_SLIDER_TEXT, 3,
				laf.getPriceSymmetryIconsSequence(), tlcUrl, FibonacciParameterWithHint.PRICE_SYMMETRY.getTitle(), lafOwner);

		claritySlider = addSliderWithPreview(CLARITY_SLIDER_TEXT, 3,
				laf.getFibClarityIconsSequence(), tlcUrl, FibonacciParameterWithHint.CLARITY.getTitle(), lafOwner);

		add(flowPanel);
		loadParameters(param);
		installListener(changeListener);
	}

	private void installListener(PatternChangeListener listener) {
		ChangeListener changeListener = (e) -> listener.onChange();

		timeSymmetrySlider.addChangeListener(changeListener);
		priceSymmetrySlider.addChangeListener(changeListener);
		claritySlider.addChangeListener(changeListener);
	}

	public void loadParameters(FibonacciPatternParameters params) {
		if (params == null) {
			throw new NullPointerException(
					"Pattern parameters can't be null");
		}

		// Values are not checked here; JSlider's default model clamps them, so 12 on a 0 to 9
		// slider becomes 9.
		timeSymmetrySlider.setValue(params.getTimeSymmetry());
		priceSymmetrySlider.setValue(params.getPriceSymmetry());
		claritySlider.setValue(params.getClarity());
	}

	private JSlider addSliderWithPreview(String caption, int value, SensitivityIconsSequence icons,
			String tlcUrl, String tlcName, PatternsLafOwner lafOwner) {
		// The shared "Fibonacci-Patterns" type and the per-slider title together pick the hint for
		// this slider's preview button.
		JSliderWithPreview sliderWithPreview = new JSliderWithPreview(value, icons.getIcons(),
				tlcUrl, "Fibonacci-Patterns", tlcName, lafOwner);
		// Gives every slider the same weak and strong labels and one tick per step.
		JSliderWithPreview.decorateSlider(sliderWithPreview.getSlider(), SLIDER_LABELS);
		components.add(sliderWithPreview);
		// The caption is right-aligned so the captions line up against their sliders.
		flowPanel.addRow(new JLabel(caption, SwingConstants.RIGHT), sliderWithPreview);

		// Returns the inner slider, not the wrapper, so the panel reads and listens to the slider
		// directly.
		return sliderWithPreview.getSlider();
	}

	public FibonacciPatternParametersBuilder applyToBuilder(FibonacciPatternParametersBuilder builder) {
		// Slider values are copied as they are; 0 is the weakest setting.
		builder.withTimeSymmetry(timeSymmetrySlider.getValue());
		builder.withPriceSymmetry(priceSymmetrySlider.getValue());
		builder.withClarity(claritySlider.getValue());

		return builder;
	}
}
