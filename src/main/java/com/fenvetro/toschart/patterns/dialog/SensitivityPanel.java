/*
 * Panel of sensitivity sliders for classic pattern parameters: an overall signal-level slider from
 * 0 to 5 with weak and strong end captions, plus five individual sliders. The overall slider
 * drives the five in lock-step until the Fine-tune checkbox is selected, after which the five
 * slider rows are enabled instead of it. loadParameters picks the mode from the incoming values,
 * the change listener is attached to the five sliders only after that first load, and
 * applyToBuilder copies the five slider values into a parameters builder.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.laf.SensitivityIconsSequence;
import com.fenvetro.toschart.patterns.laf.SensitivityPanelLaf;
import com.fenvetro.toschart.patterns.model.ClassicPatternParameters;
import com.fenvetro.toschart.patterns.model.PatternParametersBuilder;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class SensitivityPanel extends JPanel {

    public static final int MIN_SENSITIVITY = 0;
    public static final int MAX_SENSITIVITY = 5;

    /**
     * Passed to decorateSlider for every slider; it holds captions only for the two end values 0
     * and 5.
     */
    private static final Dictionary<Integer, JComponent> SLIDER_LABELS = new Hashtable<>(2);

    private static final String WEAK_LABEL =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.WeakLabel", "weak");
    private static final String STRONG_LABEL =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.StrongLabel", "strong");
    private static final String FINE_TUNE_CHECKBOX =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.FineTuneCheckbox", "Fine-tune");
    private static final String OVERALL_SIGNAL_LEVEL_LABEL =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.OverallSignalLevelLabel", "Overall signal level:");
    private static final String SIGNAL_LEVEL_SLIDER_TOOLTIP =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.SignalLevelSliderTooltip",
            "Move this slider to adjust all the five settings simultaneously");
    private static final String FINE_TUNE_CHECKBOX_TOOLTIP =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.FineTuneCheckboxTooltip",
            "Select to move the sliders below independently");
    private static final String INITIAL_TREND_SLIDER_TEXT =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.InitialTrendSliderText", "Initial trend:");
    private static final String BREAKOUT_STRENGTH_SLIDER_TEXT =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.BreakoutStrengthSliderText", "Breakout strength:");
    private static final String VOLUME_INCREASE_SLIDER_TEXT =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.VolumeIncreaseSliderText", "Volume increase:");
    private static final String UNIFORMITY_SLIDER_TEXT =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.UniformitySliderText", "Uniformity:");
    private static final String CLARITY_SLIDER_TEXT =
        LocalizerHook.getString_u("toschart.patterns.dialog.SensitivityPanel.ClaritySliderText", "Clarity:");

    static {
        SLIDER_LABELS.put(MIN_SENSITIVITY, new JLabel(WEAK_LABEL));
        SLIDER_LABELS.put(MAX_SENSITIVITY, new JLabel(STRONG_LABEL));
    }

    private final VerticalFlowPanel flowPanel;
    private final JSlider initialTrendSlider;
    private final JSlider breakoutStrengthSlider;
    private final JSlider volumeIncreaseSlider;
    private final JSlider claritySlider;
    private final JSlider uniformitySlider;
    /**
     * Starts at 3, the same value the five sliders are created with, so the two levels agree
     * before loadParameters runs.
     */
    private final JSlider signalLevelSlider = new JSlider(MIN_SENSITIVITY, MAX_SENSITIVITY, 3);
    private final JCheckBox fineTuneCheckBox = new JCheckBox(FINE_TUNE_CHECKBOX);

    /**
     * upperComponents holds only the overall slider and lowerComponents holds the five slider
     * wrappers; updateSliderEnablement sets the two groups to opposite states, while the checkbox
     * belongs to neither and stays enabled.
     */
    private final List<Component> upperComponents = new ArrayList<>();
    private final List<Component> lowerComponents = new ArrayList<>();

    public SensitivityPanel(ClassicPatternParameters initialPatternParameters, PatternChangeListener changeListener,
        String tlcUrl, PatternsLafOwner lafOwner) {

        JPanel upperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel overallSignalLevelLabel = new JLabel(OVERALL_SIGNAL_LEVEL_LABEL, SwingConstants.TRAILING);

        flowPanel = new VerticalFlowPanel(lafOwner.getFontSizeConverter());

        JSliderWithPreview.decorateSlider(signalLevelSlider, SLIDER_LABELS);
        // Moving the overall slider rewrites all five sliders. Once installListener has run, each
        // slider whose value actually changes fires changeListener, so moving from 3 to 4 with all
        // five at 3 gives five onChange calls.
        signalLevelSlider.addChangeListener(e -> setValueToSliders(signalLevelSlider.getValue()));
        upperComponents.add(signalLevelSlider);
        upperPanel.add(signalLevelSlider);
        // Clearing Fine-tune discards the individual values by resetting all five sliders to the
        // overall level before disabling them; selecting it keeps the values and just enables the
        // sliders.
        fineTuneCheckBox.addActionListener(e -> {
            boolean selected = fineTuneCheckBox.isSelected();
            if (!selected) {
                setValueToSliders(signalLevelSlider.getValue());
            }
            updateSliderEnablement(selected);

        });
        upperPanel.add(fineTuneCheckBox);

        signalLevelSlider.setToolTipText(SIGNAL_LEVEL_SLIDER_TOOLTIP);
        fineTuneCheckBox.setToolTipText(FINE_TUNE_CHECKBOX_TOOLTIP);

        flowPanel.addRow(overallSignalLevelLabel, upperPanel);

        SensitivityPanelLaf panelLaf = lafOwner.getSensitivityPanelLaf();
        initialTrendSlider = addSliderWithPreview(INITIAL_TREND_SLIDER_TEXT,
            3, panelLaf.getInitialTrendIconsSequence(),
            tlcUrl, ClassicParameterWithHint.INITIAL_TREND.getTitle(), lafOwner);

        breakoutStrengthSlider = addSliderWithPreview(BREAKOUT_STRENGTH_SLIDER_TEXT,
            3, panelLaf.getBreakoutStrengthIconsSequence(),
            tlcUrl, ClassicParameterWithHint.BREAKOUT_STRENGTH.getTitle(), lafOwner);

        volumeIncreaseSlider = addSliderWithPreview(VOLUME_INCREASE_SLIDER_TEXT,
            3, panelLaf.getVolumeIncreaseIconsSequence(),
            tlcUrl, ClassicParameterWithHint.VOLUME_INCREASE.getTitle(), lafOwner);

        uniformitySlider = addSliderWithPreview(UNIFORMITY_SLIDER_TEXT,
            3, panelLaf.getUniformityIconsSequence(),
            tlcUrl, ClassicParameterWithHint.UNIFORMITY.getTitle(), lafOwner);

        claritySlider = addSliderWithPreview(CLARITY_SLIDER_TEXT,
            3, panelLaf.getClarityIconsSequence(),
            tlcUrl, ClassicParameterWithHint.CLARITY.getTitle(), lafOwner);
        add(flowPanel);
        // Loading happens before installListener so that setting the initial values does not
        // report a change to the caller.
        loadParameters(initialPatternParameters);
        installListener(changeListener);
    }

    private void installListener(PatternChangeListener changeListener) {
        ChangeListener listener = e -> changeListener.onChange();
        initialTrendSlider.addChangeListener(listener);
        breakoutStrengthSlider.addChangeListener(listener);
        volumeIncreaseSlider.addChangeListener(listener);
        uniformitySlider.addChangeListener(listener);
        claritySlider.addChangeListener(listener);
    }

    /**
     * Fine-tune mode is chosen whenever any of the five values differs from initialTrend. Values
     * 2,2,2,2,2 set the overall slider to 2 and clear the checkbox, while 2,3,2,2,2 load each
     * slider separately and select it.
     */
    public void loadParameters(ClassicPatternParameters initialPatternParameters) {
        if (initialPatternParameters == null) {
            throw new NullPointerException("Classic Pattern parameters can't be null");
        }
        final int initialTrend = initialPatternParameters.getInitialTrend();
        final int breakoutStrength = initialPatternParameters.getBreakoutStrength();
        final int volumeIncrease = initialPatternParameters.getVolumeIncrease();
        final int uniformity = initialPatternParameters.getUniformity();
        final int clarity = initialPatternParameters.getClarity();

        boolean fineTune = initialTrend != breakoutStrength ||
            initialTrend != volumeIncrease || initialTrend != uniformity || initialTrend != clarity;
        if (fineTune) {
            initialTrendSlider.setValue(initialTrend);
            breakoutStrengthSlider.setValue(breakoutStrength);
            volumeIncreaseSlider.setValue(volumeIncrease);
            uniformitySlider.setValue(uniformity);
            claritySlider.setValue(clarity);
        } else {
            // Uniform values are set on the overall slider and copied to the five sliders, even
            // when the overall slider already holds that value.
            signalLevelSlider.setValue(initialTrend);
            // JSlider's default model fires no change event when the value is unchanged, so the
            // overall slider's listener cannot be relied on to copy the value.
            setValueToSliders(initialTrend);
        }

        // setSelected does not fire the checkbox's action listener, so enablement is updated
        // explicitly here.
        fineTuneCheckBox.setSelected(fineTune);
        updateSliderEnablement(fineTune);
    }

    /**
     * With fineTune true the overall slider is disabled and the five wrappers are enabled; with
     * false it is the reverse.
     */
    private void updateSliderEnablement(boolean fineTune) {
        for (Component component : upperComponents) {
            component.setEnabled(!fineTune);
        }
        for (Component component : lowerComponents) {
            component.setEnabled(fineTune);
        }
    }

    private void setValueToSliders(int value) {
        initialTrendSlider.setValue(value);
        breakoutStrengthSlider.setValue(value);
        volumeIncreaseSlider.setValue(value);
        uniformitySlider.setValue(value);
        claritySlider.setValue(value);
    }



    private JSlider addSliderWithPreview(String label, int currentSensitivity,
         SensitivityIconsSequence iconSequence, String tlcUrl, String itemName, PatternsLafOwner lafOwner) {
        // Each slider starts at currentSensitivity, which every caller here passes as 3, and
        // loadParameters then overwrites it; the wrapper also gets the base URL, the classic
        // patterns type and the parameter title for its preview.
        JSliderWithPreview sliderWithPreview = new JSliderWithPreview(
            currentSensitivity, iconSequence.getIcons(), tlcUrl, PatternWebReferenceUtil.CLASSIC_PATTERNS, itemName, lafOwner);
        JSliderWithPreview.decorateSlider(sliderWithPreview.getSlider(), SLIDER_LABELS);
        // The wrapper, not the inner slider, is registered for enablement, while the inner slider
        // is returned because values and listeners are handled on it.
        lowerComponents.add(sliderWithPreview);
        flowPanel.addRow(new JLabel(label, SwingConstants.TRAILING), sliderWithPreview);
        return sliderWithPreview.getSlider();
    }

    /**
     * Only the five individual sliders are read, not the overall slider; outside fine-tune mode
     * this gives the same result because the five then hold its value. The same builder is
     * returned for chaining.
     */
    public PatternParametersBuilder applyToBuilder(PatternParametersBuilder builder) {
        builder.withInitialTrend(initialTrendSlider.getValue());
        builder.withBreakoutStrength(breakoutStrengthSlider.getValue());
        builder.withVolumeIncrease(volumeIncreaseSlider.getValue());
        builder.withUniformity(uniformitySlider.getValue());
        builder.withClarity(claritySlider.getValue());
        return builder;
    }
}
