/*
 * Panel that pairs a slider with a button showing one icon per slider position. Moving the slider
 * swaps the icon and resizes the button to fit it.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class JSliderWithPreview extends JPanel {
	private final JSlider slider;
	private final JButton preview;

	private final List<Icon> previews;

	public JSliderWithPreview(int value, Icon[] previews, String tlcUrl, String type, String tlcName,
							  PatternsLafOwner lafOwner) {
		super(new FlowLayout(FlowLayout.LEFT));
		if (previews == null) {
			throw new NullPointerException("Preview list can't be null");
		}

		// The slider's range covers exactly the icon indexes. With 5 icons it runs from 0 to 4; an
		// empty array leaves no valid value, so JSlider throws IllegalArgumentException.
		slider = new JSlider(0, previews.length - 1, value);
		this.previews = Collections.unmodifiableList(Arrays.asList(previews));
		add(slider);

		preview = BasePatternSettingsDialog.createHintButton(tlcUrl, tlcName, type, lafOwner);
		preview.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(preview);

		slider.addChangeListener((e) -> updatePreview());
		// Called once here so the button shows the starting value's icon before any slider change.
		updatePreview();
	}

	private void updatePreview() {
		// Indexing by slider value always stays in bounds because the range matches the list; at
		// value 2 the third icon is shown.
		Icon icon = previews.get(slider.getValue());
		preview.setIcon(icon);

		Dimension iconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
		preview.setMinimumSize(iconSize);
		preview.setPreferredSize(iconSize);
	}

	public static void decorateSlider(JSlider slider, Dictionary<Integer, JComponent> labels) {
		slider.setPaintLabels(true);
		slider.setLabelTable(labels);
		// One major tick per step means one tick per icon.
		slider.setMajorTickSpacing(1);
		slider.setPaintTicks(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the slider is enabled or disabled; the preview button and the panel's own enabled
		// state are left as they are.
		slider.setEnabled(enabled);
	}

	public JSlider getSlider() {
		return slider;
	}
}
