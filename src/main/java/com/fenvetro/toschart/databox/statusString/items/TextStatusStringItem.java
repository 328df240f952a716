/*
 * Status-bar item that shows a fixed title in a JLabel, colored from a palette default or from a
 * per-item value, and able to shrink when space runs short. The title is measured into a ladder of
 * shorter texts with their pixel widths, held by the nested logic object, which the shrinkable
 * framework queries by state index to pick and apply a text. The ladder is rebuilt whenever the
 * look-and-feel changes, because the widths depend on the label's font.
 */
package com.fenvetro.toschart.databox.statusString.items;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableComponentLogic;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * StatusStringItem which represents simple text
 */
public class TextStatusStringItem<L extends StatusStringLaf & PaletteLafOwner> extends StatusStringItem<JLabel, L> {

    /**
     * Matches either a run of characters that are neither word characters nor dots, or a lowercase
     * letter or digit followed by an uppercase letter; each match marks a place where the title
     * may be cut. For "MovingAvg" the match "gA" starts at 5, so the cut keeps substring(0, 6) and
     * gives "Moving...".
     */
    private static final Pattern PATTERN = Pattern.compile("[^\\w.]+|([a-z0-9][A-Z])");

    private final ItemObjectKey<PaletteBasedColor> colorKey;
    private final PaletteBasedColor defaultColor;
    private final String originalText;
    /**
     * Last look-and-feel applied; null until the first update, so the first call always decorates.
     */
    private L laf;

    public TextStatusStringItem(String titleText, ItemObjectKey<PaletteBasedColor> colorKey, PaletteBasedColor defaultColor) {
        super(new JLabel(""), new ShrinkableLogic());
        this.colorKey = colorKey;
        this.defaultColor = defaultColor;
        originalText = titleText;
        initShrinkableConstraints();
    }

    public TextStatusStringItem(String titleText, ItemObjectKey<PaletteBasedColor> colorKey) {
        this(titleText, colorKey, null);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        JLabel textComponent = getOriginal();
        // Redecorate and remeasure only when the look-and-feel differs, since remeasuring sets the
        // label text several times.
        if (!laf.equals(this.laf)) {
            this.laf = laf;
            decorate(textComponent, laf);
            initShrinkableConstraints();
        }

        PaletteLookAndFeel paletteLookAndFeel = laf.getPaletteLookAndFeel();
        // The default color is applied first and then overridden by the item's own color when a
        // key is set and the item holds a value for it; otherwise the foreground keeps the default
        // or whatever was set earlier.
        if (defaultColor != null)
            textComponent.setForeground(defaultColor.getColor(paletteLookAndFeel));
        if (colorKey == null)
            return;
        PaletteBasedColor color = chartItem.getValue(colorKey);
        if (color == null)
            return;
        textComponent.setForeground(color.getColor(paletteLookAndFeel));
    }

    /**
     * Fills the parallel lists so that index 0 is the full title, then cut prefixes from longest
     * to shortest, then the bare ellipsis, then an empty text of width 0 as the hidden state.
     */
    private void initShrinkableConstraints() {
        ShrinkableLogic constraints = (ShrinkableLogic) getConstraints().getLogic();
        JLabel textComponent = getOriginal();
        textComponent.setText(originalText);

        constraints.texts.clear();
        constraints.widths.clear();

        constraints.texts.add(originalText);
        constraints.widths.add(textComponent.getPreferredSize().width);

        textComponent.setText("...");
        constraints.texts.add("...");
        constraints.widths.add(textComponent.getPreferredSize().width);

        Matcher matcher = PATTERN.matcher(originalText);
        while (matcher.find()) {
            int start = matcher.start();
            String newText = originalText.substring(0, start + 1) + "...";
            textComponent.setText(newText);
            int newWidth = textComponent.getPreferredSize().width;
            int lastIndex = constraints.widths.size() - 1;
            if (newWidth < constraints.widths.get(lastIndex)) // stop if text is narrower than the bare ellipsis
                break;
            if (newWidth > constraints.widths.get(0)) // skip if text is larger than original one
                continue;
            // Inserting at index 1 puts each later, longer prefix ahead of the earlier ones,
            // keeping the order from widest to narrowest.
            constraints.texts.add(1, newText);
            constraints.widths.add(1, newWidth);
        }
        constraints.texts.add("");
        constraints.widths.add(0);
    }

    /**
     * State index i means text texts[i] with width widths[i]; initShrinkableConstraints fills both
     * lists together.
     */
    private static class ShrinkableLogic implements ShrinkableComponentLogic {

        private final List<Integer> widths = new ArrayList<>(5);
        private final List<String> texts = new ArrayList<>(5);

        @Override
        public int getStateWidth(Component component, int stateIndex) {
            return widths.get(stateIndex);
        }

        @Override
        public void setState(Component component, int stateIndex) {
            ((JLabel) component).setText(texts.get(stateIndex));
        }

        @Override
        public int getStatesCount() {
            return widths.size();
        }

        @Override
        public boolean hasHiddenState() {
            return true;
        }
    }
}
