/*
 * Builds a panel for picking a time in milliseconds, either with a date selector or by choosing a
 * U.S. recession from a combo box. The combo only lists recessions whose time falls inside the
 * source data's time interval. Date selector changes report the selector's current time to the
 * caller's listener. A combo pick first moves the date selector to the recession's time and then
 * reports the same way. When no recession fits the interval, the recession and "or" rows are left
 * out and only the date selector is shown.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.fred.dataprovider.Recession;
import com.fenvetro.toschart.fred.dataprovider.RecessionDataProvider;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.util.Pair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils.createDateSelector;

class IndexDatePanel extends JPanel {
	
	private static final float LEFT_INSET = 1.5f;
	private static final int HORIZONTAL_GAP = 1;
	private static final float VERTICAL_GAP = 0.5f;
	
	private static final String US_RECESSION_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.IndexDatePanel.UsRecessionLabel", "U.S. Recession:");
	private static final String OR_LABEL = getString_u("toschart.fred.ui.chart.toppanel.IndexDatePanel.OrLabel", "or");
	private final DateSelector dateSelector;
	
	public IndexDatePanel(long initialTime, FredLookAndFeel laf,
			FredSourceDataInfoProvider sourceDataInfoProvider, Consumer<Long> selectionListener) {
		super(new GridBagLayout());
		dateSelector = createDateSelector(laf.getComponentFactory(), initialTime);
		// The listener is given the selector's time, read through getSelectedTime, so it sees the
		// same value any later getSelectedTime call returns.
		dateSelector.addChangeListener(e -> selectionListener.accept(getSelectedTime()));
		Pair<Long, Long> timeInterval = sourceDataInfoProvider.getSourceDataTimeInterval();
		// Keeps a recession only when its time lies inside the interval, with both ends included:
		// for the interval [100, 200], times 100 and 200 are kept and 201 is dropped.
		Recession[] recessions = RecessionDataProvider.getRecessions().stream()
			.filter(recession -> fitsTimeInterval(timeInterval, recession.getTime()))
			.toArray(Recession[]::new);
		
		JComboBox<Recession> comboBox = new JComboBox<>(recessions);
		// Moves the date selector to the chosen recession's time before notifying, so the listener
		// and getSelectedTime both report that recession's time.
		comboBox.addActionListener(a -> {
			Recession recession = (Recession) comboBox.getSelectedItem();
			long recessionTime = recession.getTime();
			dateSelector.setTimeInMillis(recessionTime);
			selectionListener.accept(getSelectedTime());
		});
		init(comboBox, laf);
		// LEFT_INSET is relative to the font size, so the left border scales with the
		// look-and-feel's font.
		int leftInset = laf.getFontSizeConverter().convertFontSizeToPixels(LEFT_INSET);
		setBorder(new EmptyBorder(0, leftInset, 0, 0));
	}

	private static boolean fitsTimeInterval(Pair<Long, Long> timeInterval, long time) {
		// first is the start and second is the end of the interval; both bounds count as inside.
		return time >= timeInterval.first && time <= timeInterval.second;
	}

	private void init(JComboBox<Recession> comboBox, FredLookAndFeel laf) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.WEST;

		// With an empty combo, gbc stays at cell (0, 0) anchored WEST, so the date selector sits
		// alone in the first cell.
		boolean periodHasRecessions = comboBox.getModel().getSize() != 0;
		// Lays out two rows: the recession label and combo in row 0, then the "or" label and date
		// selector in row 1, column 1. Only row 0 gets a bottom inset, which separates the rows.
		if (periodHasRecessions) {
			gbc.anchor = GridBagConstraints.EAST;
			int rightInset = laf.getFontSizeConverter().convertFontSizeToPixels(HORIZONTAL_GAP);
			int bottomInset = laf.getFontSizeConverter().convertFontSizeToPixels(VERTICAL_GAP);
			gbc.insets = new Insets(0, 0, bottomInset, rightInset);
			add(new JLabel(US_RECESSION_LABEL), gbc);
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			add(comboBox, gbc);
			// Row 1 needs its own insets because row 0's bottom gap must not repeat under the date
			// selector.
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 0, rightInset);
			add(new JLabel(OR_LABEL), gbc);
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
		}
		add(dateSelector.getView(), gbc);
	}

	public long getSelectedTime() {
		return dateSelector.getTimeInMillis();
	}
}
