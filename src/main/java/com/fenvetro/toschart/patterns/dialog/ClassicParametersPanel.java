/*
 * Swing panel that edits the classic pattern's length range, direction, trend and breakout, each
 * row followed by a help button. The constructor lays out the rows, fills the widgets from the
 * given parameters and only then attaches the change listener. Any later spinner or radio-button
 * edit calls the listener's onChange. The owning dialog reads the current choices back through
 * applyToBuilder and pushes saved values in again through loadParameters.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.Breakout;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.Direction;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;
import com.fenvetro.toschart.patterns.model.Trend;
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

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.toschart.patterns.dialog.BasePatternSettingsDialog.createHintButton;

public class ClassicParametersPanel extends JPanel {

    private static final String FROM_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.FromLabel", "from:");
    private static final String TO_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.ToLabel", "to:");

    private static final String PATTERN_LENGTH_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.PatternLengthLabel", "Pattern length:");

    private static final String DIRECTION_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.DirectionLabel", "Direction:");

    private static final String TREND_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.TrendLabel", "Trend:");

    private static final String BREAKOUT_LABEL =
            getString_u("toschart.patterns.dialog.ClassicParametersPanel.BreakoutLabel", "Breakout:");

    /**
     * Min/max spinner pair; its bottom value becomes the builder's minimum length and its top
     * value the maximum.
     */
    private final MinMaxPairOfJSpinners<Integer> patternLength;

    /**
     * One radio group per enum, so each row shows exactly the constants of Direction, Breakout or
     * Trend.
     */
    private final EnumRadioButtonGroup<Direction> directionButtons =
            new EnumRadioButtonGroup<>(Direction.class);

    private final EnumRadioButtonGroup<Breakout> breakoutButtons =
            new EnumRadioButtonGroup<>(Breakout.class);

    private final EnumRadioButtonGroup<Trend> trendButtons =
            new EnumRadioButtonGroup<>(Trend.class);

    public ClassicParametersPanel(
            ClassicPatternParameters patternParameters,
            PatternChangeListener changeListener,
            String tlcUrl,
            PatternsLafOwner lafOwner
    ) {
        VerticalFlowPanel flowPanel = new VerticalFlowPanel(lafOwner.getFontSizeConverter());

        // The numeric bounds and flags are interpreted by MinMaxPairOfJSpinners itself; the panel
        // reads only the bottom and top values back.
        patternLength = new MinMaxPairOfJSpinners<>(1, 500, 1, 500,
                1, null, true, lafOwner);
        // The row reads "from: [min] to: [max]" followed by the help button, because the
        // two-argument createFlowLayoutPanel appends the button last.
        JPanel spinners = createFlowLayoutPanel(
                Arrays.asList(new JLabel(FROM_LABEL),
                        patternLength.getBottomComponent(),
                        new JLabel(TO_LABEL),
                        patternLength.getTopComponent()
                ),
                createHintButton(tlcUrl,
                        ClassicParameterWithHint.PATTERN_LENGTH.getTitle(),
                        "Classic-Patterns",
                        lafOwner)
        );
        flowPanel.addRow(PATTERN_LENGTH_LABEL, spinners);

        flowPanel.addRow(DIRECTION_LABEL,
                createFlowLayoutPanel(directionButtons.getButtons(),
                        createHintButton(tlcUrl,
                                ClassicParameterWithHint.DIRECTION.getTitle(),
                                "Classic-Patterns",
                                lafOwner)
                )
        );
        flowPanel.addRow(TREND_LABEL,
                createFlowLayoutPanel(trendButtons.getButtons(),
                        createHintButton(tlcUrl,
                                ClassicParameterWithHint.TREND.getTitle(),
                                "Classic-Patterns",
                                lafOwner)
                )
        );
        flowPanel.addRow(BREAKOUT_LABEL,
                createFlowLayoutPanel(breakoutButtons.getButtons(),
                        createHintButton(tlcUrl,
                        ClassicParameterWithHint.BREAKOUT.getTitle(),
                        "Classic-Patterns",
                        lafOwner)
                )
        );

        add(flowPanel);

        // Values are loaded before the listener is installed, so filling the widgets at
        // construction cannot trigger onChange.
        loadParameters(patternParameters);
        installListener(changeListener);

    }


    /**
     * One lambda of each listener type is shared by every radio button and by the spinner pair.
     * All of them forward to the same onChange with no detail about what changed.
     */
    private void installListener(PatternChangeListener listener) {
        ActionListener actionListener = e -> listener.onChange();
        for (JRadioButton radioButton : directionButtons.getButtons()) {
            radioButton.addActionListener(actionListener);
        }
        for (JRadioButton radioButton : trendButtons.getButtons()) {
            radioButton.addActionListener(actionListener);
        }
        for (JRadioButton radioButton : breakoutButtons.getButtons()) {
            radioButton.addActionListener(actionListener);
        }

        ChangeListener changeListener = e -> listener.onChange();
        patternLength.addChangeListeners(changeListener);
    }

    /**
     * Fails fast on null so that a missing model is reported here and not as a later failure
     * inside a getter call.
     */
    public void loadParameters(ClassicPatternParameters patternParameters) {
        if (patternParameters == null) {
            throw new NullPointerException("Classic Pattern parameters can't be null");
        }

        patternLength.setValues(patternParameters.getMinLength(), patternParameters.getMaxLength());

        directionButtons.setSelectedItem(patternParameters.getDirection());

        trendButtons.setSelectedItem(patternParameters.getTrend());

        breakoutButtons.setSelectedItem(patternParameters.getBreakout());
    }

    /**
     * Copies the components into a list sized one larger and adds the extra component at the end.
     * For two direction buttons plus a help button, that gives a list of three.
     */
    private static JPanel createFlowLayoutPanel(Collection<? extends JComponent> components,
                                                JComponent component) {
        List<JComponent> componentList = new ArrayList<>(components.size() + 1);
        componentList.addAll(components);
        componentList.add(component);
        return createFlowLayoutPanel(componentList);
    }

    private static JPanel createFlowLayoutPanel(Collection<? extends JComponent> components) {
        // Left alignment keeps each row's controls packed against the label side instead of
        // centred.
        JPanel flowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        components.forEach(flowLayoutPanel::add);
        return flowLayoutPanel;
    }

    /**
     * Fills only the length, direction, trend and breakout fields and returns the same builder, so
     * another panel can add its own fields before build is called.
     */
    public PatternParametersBuilder applyToBuilder(PatternParametersBuilder builder) {
        builder.withMinLength(patternLength.getBottomValue());
        builder.withMaxLength(patternLength.getTopValue());

        builder.withDirection(directionButtons.getSelectedItem());

        builder.withTrend(trendButtons.getSelectedItem());

        builder.withBreakout(breakoutButtons.getSelectedItem());

        return builder;
    }
}
