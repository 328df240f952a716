/*
 * Parameters tab of the Fibonacci settings dialog: a min/max spinner pair for pattern length and a
 * radio group for direction, each row ending in a hint button. The constructor lays out the rows,
 * loads the given parameters and only then attaches the change listener, so every later edit
 * reports onChange. loadParameters pushes a parameters object into the controls. applyToBuilder
 * copies the current control values into a builder, setting only min length, max length and
 * direction.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParametersBuilder;
import com.fenvetro.toschart.widgets.EnumRadioButtonGroup;
import com.fenvetro.toschart.widgets.MinMaxPairOfJSpinners;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

public class FibonacciParametersPanel extends JPanel {
	private static final String FROM_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParametersPanel.FromLabel",
		"from:");
	private static final String TO_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParametersPanel.ToLabel",
		"to:");
	private static final String PATTERN_LENGTH_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParametersPanel.PatternLengthLabel",
		"Pattern length:");
	private static final String DIRECTION_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciParametersPanel.DirectionLabel",
		"Direction:");

	private final MinMaxPairOfJSpinners<Integer> patternLength;
	private final EnumRadioButtonGroup<Direction> directionButtons = new EnumRadioButtonGroup<>(Direction.class);

	public FibonacciParametersPanel(FibonacciPatternParameters patternParameters, PatternChangeListener changeListener,
								String tlcUrl, PatternsLafOwner lafOwner) {
		VerticalFlowPanel flowPanel = new VerticalFlowPanel(lafOwner.getFontSizeConverter());

		// Starts from the given min and max; the other literal arguments configure the spinner
		// pair itself and are passed through as they are.
		patternLength = new MinMaxPairOfJSpinners<>(
				patternParameters.getMinLength(),
				patternParameters.getMaxLength(),
				10, 500, 1,
				null, true, lafOwner
		);

		// The row reads "from: [min] to: [max]" and then the hint button. The bottom component
		// holds the minimum and the top component the maximum, which matches the getters used in
		// applyToBuilder.
		JPanel spinners = createFlowLayoutPanel(Arrays.asList(new JLabel(FROM_LABEL),
				patternLength.getBottomComponent(),
				new JLabel(TO_LABEL),
				patternLength.getTopComponent()), BasePatternSettingsDialog.createHintButton(tlcUrl,
				FibonacciParameterWithHint.PATTERN_LENGTH.getTitle(), "Fibonacci-Patterns",
				lafOwner));
		flowPanel.addRow(PATTERN_LENGTH_LABEL, spinners);
		flowPanel.addRow(DIRECTION_LABEL, createFlowLayoutPanel(directionButtons.getButtons(),
				BasePatternSettingsDialog.createHintButton(tlcUrl, FibonacciParameterWithHint.DIRECTION.getTitle(),
						"Fibonacci-Patterns", lafOwner)));

		add(flowPanel);
		// Loading comes before installListener, so filling in the initial values does not call
		// onChange during construction.
		loadParameters(patternParameters);
		installListener(changeListener);
	}

	private void installListener(PatternChangeListener listener) {
		// Both listeners just forward to onChange and ignore the event, so the callee has to read
		// the controls again to learn what changed.
		ActionListener actionListener = (e) -> listener.onChange();
		for (JRadioButton radioButton : directionButtons.getButtons()) {
			radioButton.addActionListener(actionListener);
		}
		ChangeListener changeListener = (e) -> listener.onChange();
		patternLength.addChangeListeners(changeListener);
	}

	public void loadParameters(FibonacciPatternParameters patternParameters) {
		// Fails at once with a clear message instead of a bare NullPointerException from the first
		// getter.
		if (patternParameters == null) {
			throw new NullPointerException(
					"Pattern parameters can't be null");
		}

		patternLength.setValues(
				patternParameters.getMinLength(), patternParameters.getMaxLength());
		directionButtons.setSelectedItem(patternParameters.getDirection());
	}

	private static JPanel createFlowLayoutPanel(Collection<? extends JComponent> components) {
		JPanel flowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		components.forEach(flowLayoutPanel::add);
		return flowLayoutPanel;
	}

	/**
	 * Builds a new list sized for one extra item, so the caller's collection is left unchanged and
	 * the extra component (the hint button here) ends up last in the row.
	 */
	private static JPanel createFlowLayoutPanel(Collection<? extends JComponent> components, JComponent component) {
		List<JComponent> componentList = new ArrayList<>(components.size() + 1);

		componentList.addAll(components);
		componentList.add(component);
		return createFlowLayoutPanel(componentList);
	}

	/**
	 * Returns the same builder for chaining. Builder fields not set here, such as the quality
	 * values, keep whatever they already held.
	 */
	public FibonacciPatternParametersBuilder applyToBuilder(FibonacciPatternParametersBuilder builder) {
		builder.withMinLength(patternLength.getBottomValue());
		builder.withMaxLength(patternLength.getTopValue());
		builder.withDirection(directionButtons.getSelectedItem());

		return builder;
	}
}
