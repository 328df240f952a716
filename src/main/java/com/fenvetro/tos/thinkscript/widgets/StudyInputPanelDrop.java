/*
 * Lays out study inputs as a grid: names from model column 0 in grid column 0, editors from the
 * subclass's StudyParameters starting at column 1, and optional hint buttons in column 2. The
 * constructor reads the script essence, checks it for a web reference hint and then runs
 * initPanel. initPanel builds the name column, then the hint buttons, then the editors. That order
 * matters, because creating the editors refreshes each row's hint button from the list the
 * previous step filled. Clicking a hint button opens either a balloon with a web link or a plain
 * hint popup.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.config.FormatStudyTableModelBase;
import com.fenvetro.tos.thinkscript.gui.HintInput;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NonNls;

/**
 * Abstract class for Edit, Properties and Inspect related panels.
 * It contains general logic of panel creation with dynamical components.
 * The content of panel is defined by model and parent implementations,
 * displays hints for input names
 */
public abstract class StudyInputPanelDrop<M extends FormatStudyTableModelBase> extends JPanel
{
	@SuppressWarnings("WeakerAccess")
	public static final int HINT_BUTTON_ADDITIONAL_SPACE = 10;
	/**
	 * Joined with the row index to name the element in the web reference, e.g. row 2 gives
	 * "input2".
	 */
	@NonNls private static final String WEB_REFERENCE_INPUT_PREFIX = "input";

	/**
	 * Converted to pixels by the font-size converter and used as the left and bottom inset of
	 * every grid cell.
	 */
	private static final float FONT_SIZE_MULTIPLIER = .4f;
	/**
	 * A scroll pane is used only when scrolling is enabled and the row count is above this value.
	 */
	private static final int MAX_SHOWN_ROWS = 5;
	private static final int SCROLL_INCREMENT = 16;

	private final M model;
	/**
	 * When refEnginePath is non-null, it holds one entry per row, with null for rows without a
	 * button, so list index equals row index. Otherwise it stays empty.
	 */
	private final ArrayList<HintButton> buttonsColumn;
	protected ThinkScriptLafOwner lafOwner;
	protected String refEnginePath;
	private final ScriptDefinition essence;
	protected boolean containsWebHint;
	protected boolean useScrollbar;
	private JPanel view;
	protected StudyParameters<M> studyParameters;

	protected StudyInputPanelDrop(M model, String title, String refEnginePath, ThinkScriptLafOwner lafOwner)
	{
		this(model, title, refEnginePath, lafOwner, false);
	}

	protected StudyInputPanelDrop(M model, String title, String refEnginePath, ThinkScriptLafOwner lafOwner,
		boolean useScrollbar)
	{
		this.model = model;
		this.lafOwner = lafOwner;
		essence = model.getEssence();
		// Computed once. It decides both which rows get a button and what a click shows.
		containsWebHint = WebReferenceHintUtilities.containsWebReferenceHint(essence);
		this.refEnginePath = refEnginePath;
		buttonsColumn = new ArrayList<>();
		this.useScrollbar = useScrollbar;
		// initPanel runs inside the constructor, so a subclass's getStudyInputEditors is called
		// before that subclass's own fields are assigned.
		initPanel(title, lafOwner.getThinkScriptLaf());
	}

	protected void initPanel(String title, ThinkScriptLaf laf)
	{
		view = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		view.setLayout(new GridBagLayout());
		FontSizeConverter converter = lafOwner.getFontSizeConverter();
		int x = converter.convertFontSizeToPixels(FONT_SIZE_MULTIPLIER);
		// For example, if the converter returns 4 px, each cell gets a 4 px gap on its left and
		// bottom.
		constraints.insets = new Insets(0, x, x, 0);

		constraints.anchor = GridBagConstraints.EAST;
		// The hint buttons must be created before the value column, because createValueColumn
		// calls updateHintButton, which reads buttonsColumn.
		createNameColumn(constraints);
		createHintButtons(constraints);
		createValueColumn();

		if (title != null && !title.isEmpty()) {
			final TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
			final Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
			view.setBorder(BorderFactory.createCompoundBorder(titledBorder, emptyBorder));
		}
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy =0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		setLayout(new GridBagLayout());
		// studyParameters was set by createValueColumn, which provides the row height. The
		// viewport is five rows tall, e.g. a 24 px row gives 120 px.
		if (useScrollbar && model.getRowCount() > MAX_SHOWN_ROWS) {
			JScrollPane scrollPane = new JScrollPane(view);
			scrollPane.getViewport().setPreferredSize(new Dimension(scrollPane.getViewport().
				getPreferredSize().width, studyParameters.getRowHeight() * 5));
			scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
			add(scrollPane, constraints);
		} else {
			add(view, constraints);
		}
	}

	private void createNameColumn(GridBagConstraints constraints)
	{
		for (int row = 0; row < model.getRowCount(); row++) {
			constraints.gridx = 0;
			constraints.gridy = row;
			JLabel component = new JLabel(model.getValueAt(row, 0).toString());
			component.setHorizontalAlignment(SwingConstants.RIGHT);
			view.add(component, constraints);
		}
		// A blank label with weighty 1 below the last row absorbs spare height so the rows stay
		// packed at the top. weighty is reset so later cells that reuse these constraints do not
		// stretch.
		constraints.gridy = model.getRowCount();
		constraints.weighty = 1;
		view.add(new JLabel(""), constraints);
		constraints.weighty = 0;
	}

	private void createValueColumn()
	{
		studyParameters = getStudyInputEditors();
		// The editors are placed starting at grid column 1.
		studyParameters.initComponents(view, 1, getModel());

		for (int row = 0; row < model.getRowCount(); row++) {
			updateHintButton(row);
		}
	}

	private void createHintButtons(GridBagConstraints constraints)
	{
		// Without a reference path, no buttons are made and the list stays empty, which
		// updateHintButton treats as "no hints".
		if (refEnginePath == null)
			return;
		for (int row = 0; row < model.getRowCount(); row++) {
			HintButton button = createButtonForRow(row);
			if (button == null) {
				// The null keeps list positions aligned with model rows.
				buttonsColumn.add(null);
				continue;
			}
			int hintRow = row;
			button.addActionListener(e -> showHint(e, hintRow));
			buttonsColumn.add(button);
		}
		assert model.getRowCount() == buttonsColumn.size();
		for (int row = 0; row < model.getRowCount(); row++) {
			if (buttonsColumn.get(row) != null) {
				// These constraints still carry the EAST anchor and insets set for the name
				// column.
				constraints.gridx = 2;
				constraints.gridy = row;
				view.add(buttonsColumn.get(row), constraints);
			}
		}
	}

	private void updateHintButton(int row)
	{
		if (buttonsColumn.isEmpty())
			return;
		HintButton hintButton = buttonsColumn.get(row);
		if (hintButton == null)
			return;
		// A warning text, when present, puts the button in warning state instead of plain hint
		// state.
		String value = getModel().getWarningFor(row);
		if (value != null) {
			hintButton.warning(value);
		} else {
			hintButton.hint();
		}
	}

	protected void showHint(ActionEvent e, int row)
	{
		String parameterName = getModel().getParameterName(row);
		JComponent owner = (JComponent) e.getSource();
		// The popup anchor is the button's right edge at its vertical middle, in screen
		// coordinates.
		Point point = new Point(
			owner.getLocationOnScreen().x + owner.getWidth(),
			owner.getHeight() / 2 + owner.getLocationOnScreen().y
		);
		if (containsWebHint) {
			// The element URL is built from the essence, the reference path and the name "input"
			// plus the row index.
			String path = WebReferenceHintUtilities.composeScriptElementUrl(essence, refEnginePath,
				WEB_REFERENCE_INPUT_PREFIX + row);
			lafOwner.getComponentFactory().createBalloonPopupBuilder()
				.withOwner(owner)
				.withLink(path)
				.withHeader(parameterName)
				.withFont(lafOwner.getThinkScriptLaf().getControlsFont())
				.withPointToShow(point)
				.build()
				.show(SwingConstants.RIGHT);
		} else {
			// Without a web hint, the model's hint for this row is shown in a popup at the same
			// point.
			HintsHelper.popupHintWindow(this, point, parameterName, getModel().getHintAtRow(row), lafOwner);
		}
	}

	public int getRowCount()
	{
		return model.getRowCount();
	}

	protected abstract StudyParameters<M> getStudyInputEditors();

	protected HintButton createButtonForRow(int row)
	{
		HintInput current = getModel().getHintAtRow(row);
		// A button is made when the row has its own hint or the script has a web reference hint;
		// otherwise null is returned and that row gets no button.
		if (current == null && !containsWebHint)
			return null;
		return new HintButton(lafOwner);
	}

	public M getModel()
	{
		return model;
	}

	/** @deprecated Use getModel() */
	@Deprecated
	protected ScriptPublicApi getStudy() {
		return getModel().getStudy();
	}

	protected ThinkScriptLafOwner getLafOwner() {
		return lafOwner;
	}
}
