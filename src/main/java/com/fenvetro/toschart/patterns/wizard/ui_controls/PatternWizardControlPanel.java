/*
 * Shows a CandlestickPattern as a vertical stack of rows. Each item's row is followed by the
 * comparison rows that start at that item and the extremum rows that target it. As a listener on
 * the pattern, it rebuilds every row on a structural change. An item adjustment is forwarded by
 * index to the existing row. Extremum and comparison adjustments update their existing rows in
 * place and re-key the maps, because those maps are keyed by the condition objects, which get
 * replaced.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern.PatternEvent;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.util.Pair;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class PatternWizardControlPanel extends JPanel implements ModelListener<PatternEvent> {
    /**
     * Each row's fixed height is this many font sizes.
     */
    private static final float PANEL_HEIGHT_FONT_MULTIPLIER = 3.5F;
    /**
     * The separator line under each row is this many font sizes thick.
     */
    private static final float PANEL_SEPARATOR_FONT_SIZE = 0.1F;

    private static final Logging log = Logging.getLogging(PatternWizardControlPanel.class);

    static {
        log.configureDebugEnabled(false);
    }

    private final CandlestickPattern pattern;
    private final PatternWizardLafOwner lafOwner;
    /**
     * Holds the index of the row whose mixed-candles panel should focus its total spinner when
     * built; -1 means none. It is reset to -1 once that focus request runs.
     */
    private int needFocus;
    /**
     * Keyed by the item's position in pattern.getPatternItems(), which is the index the adjustment
     * events carry.
     */
    private final Map<Integer, PatternItemControlPanel> patternItemPanels = new HashMap<>();
    /**
     * Keyed by condition value through HashMap, so lookups rely on the conditions' equals and
     * hashCode.
     */
    private final Map<ExtremumCondition, ExtremumConditionControlPanel> extremumPanels = new HashMap<>();
    private final Map<ComparisonCondition, ComparisonControlPanel> comparisonPanels = new HashMap<>();

    public PatternWizardControlPanel(final CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        super(null);
        this.lafOwner = lafOwner;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.pattern = pattern;
        this.needFocus = -1;
        // The panel registers with the pattern and then builds the initial rows.
        this.pattern.addModelListener(this);
        createPatternPanels();
    }

    @Override
    public void onModelChange(PatternEvent event) {
        event.consume(
                change -> recreatePatternPanels(),
                adjustment -> {
                    final int index = adjustment.getIndex();
                    // The pattern already holds the adjusted item at this index. This step expects
                    // a row at the same index, which holds while the rows were built from the same
                    // item list.
                    final PatternItem adjusted = pattern.getPatternItems().get(index);
                    patternItemPanels
                            .get(index)
                            .adjust(adjusted);
                    if (log.debugEnabled()) {
                        log.debug("controls: adjust #" + index);
                    }
                },
                paintingSettingsChange -> {
                    /* do nothing */
                },
                extremumAdjustment -> {
                    final Pair<ExtremumCondition, Optional<ExtremumCondition>> oldNewPair =
                            extremumAdjustment.getOldNewPair();

                    // The old key is removed first, because after the update the row is filed
                    // under the replacement condition, where later adjustments will look for it.
                    final ExtremumConditionControlPanel panel = extremumPanels.remove(oldNewPair.getFirst());

                    assert panel != null;

                    if (oldNewPair.getSecond().isPresent()) {
                        final ExtremumCondition replacement = oldNewPair.getSecond().get();
                        panel.update(replacement);
                        extremumPanels.put(replacement, panel);
                    } else {
                        // An empty replacement means the condition was removed. The row leaves the
                        // layout, and revalidate and repaint refresh the stack.
                        remove(panel);
                        revalidate();
                        repaint();
                    }
                },
                comparisonAdjustment -> {
                    final ComparisonCondition target = comparisonAdjustment.getTarget();
                    // Same re-keying as for extremum rows. The row found under the old condition
                    // is moved to the replacement.
                    final ComparisonControlPanel panel = comparisonPanels.remove(target);

                    final ComparisonCondition replacement = comparisonAdjustment.getReplacement();

                    panel.update(replacement);
                    comparisonPanels.put(replacement, panel);
                }
        );
    }

    private void createPatternPanels() {
        // The maps are cleared so that later events cannot reach rows from a previous build.
        patternItemPanels.clear();
        extremumPanels.clear();
        comparisonPanels.clear();

        final List<PatternItem> patternItems = pattern.getPatternItems();

        // With no items, no rows are added, not even for conditions.
        if (patternItems.isEmpty()) {
            return;
        }

        final Set<ComparisonCondition> comparisons = pattern.getComparisons();
        final Set<ExtremumCondition> extremumConditions = pattern.getExtremumConditions();

        final int size = patternItems.size();
        for (int i = 0; i < size; i++) {
            final PatternItem patternItem = patternItems.get(i);

            final JPanel patternItemPanel = createPatternItemPanel(patternItem, i);
            add(patternItemPanel);

            for (final ComparisonCondition comparison : comparisons) {
                // Identity comparison ties a comparison to this exact item object. Such rows
                // appear under their item in the set's iteration order.
                if (comparison.getFrom().getPatternItem() == patternItem) {
                    add(createComparisonControlPanel(comparison));
                }
            }

            for (final ExtremumCondition extremumCondition : extremumConditions) {
                if (patternItem == extremumCondition.getTarget()) {
                    add(createExtremumPanel(extremumCondition));
                }
            }
        }
    }

    private void recreatePatternPanels() {
        // All old components are removed before rebuilding, and revalidate and repaint lay out the
        // new ones.
        removeAll();
        createPatternPanels();
        revalidate();
        repaint();
    }

    private JPanel createPatternItemPanel(PatternItem patternItem, int index) {
        // One row type is picked for each item kind.
        final PatternItemControlPanel panel = patternItem.match(
                candle -> new CandleControlPanel(pattern, candle, index, lafOwner),
                mixedCandles -> new MixedCandlesControlPanel(
                        pattern,
                        mixedCandles,
                        index,
                        new MixedCandlesControlPanel.FocusCallbacks() {
                            @Override
                            public boolean needFocus() {
                                // Each callback captures its own row index, so only the row whose
                                // index equals needFocus takes focus.
                                return needFocus == index;
                            }

                            @Override
                            public void focused() {
                                needFocus = -1;
                            }
                        }, lafOwner
                ),
                trend -> new TrendControlPanel(pattern, trend, index, lafOwner)
        );
        patternItemPanels.put(index, panel);

        if (log.debugEnabled()) {
            log.debug("needFocus = " + needFocus);
        }

        restrictHeightAddBorder(panel, lafOwner);
        return panel;
    }

    private JPanel createComparisonControlPanel(final ComparisonCondition comparison) {
        final ComparisonControlPanel comparisonPanel = new ComparisonControlPanel(comparison, pattern, lafOwner);
        comparisonPanels.put(comparison, comparisonPanel);
        restrictHeightAddBorder(comparisonPanel, lafOwner);
        return comparisonPanel;
    }

    private JPanel createExtremumPanel(final ExtremumCondition highest) {
        final ExtremumConditionControlPanel extremumConditionPanel =
                new ExtremumConditionControlPanel(highest, pattern, lafOwner);
        extremumPanels.put(highest, extremumConditionPanel);
        restrictHeightAddBorder(extremumConditionPanel, lafOwner);
        return extremumConditionPanel;
    }

    /**
     * The fixed height and the bottom separator are applied the same way to item, comparison and
     * extremum rows.
     */
    private static void restrictHeightAddBorder(JComponent component, PatternWizardLafOwner lafOwner) {
        restrictHeight(component, lafOwner);
        component.setBorder(createFakeSeparatorBorder(lafOwner));
    }

    private static void restrictHeight(JComponent component, PatternWizardLafOwner lafOwner) {
        final int height = lafOwner.getFontSizeConverter().convertFontSizeToPixels(PANEL_HEIGHT_FONT_MULTIPLIER);
        // A Short.MAX_VALUE width lets the vertical BoxLayout stretch a row sideways while its
        // height stays fixed.
        final Dimension maxSize = new Dimension(Short.MAX_VALUE, height);
        final Dimension preferredSize = new Dimension(component.getPreferredSize().width, height);
        component.setMinimumSize(preferredSize);
        component.setPreferredSize(preferredSize);
        component.setMaximumSize(maxSize);
    }

    private static Border createFakeSeparatorBorder(PatternWizardLafOwner lafOwner) {
        final int width = lafOwner.getFontSizeConverter().convertFontSizeToPixels(PANEL_SEPARATOR_FONT_SIZE);
        // A matte border drawn on the bottom edge only acts as a line separating one row from the
        // next.
        return BorderFactory.createMatteBorder(
                0,
                0,
                width,
                0,
                lafOwner.getPatternWizardLaf().getSeparatorColor()
        );
    }
}
