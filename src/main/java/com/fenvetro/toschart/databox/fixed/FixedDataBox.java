/*
 * Owns the frame that shows the fixed data box: a MigLayout root panel holding a vertically
 * scrolling pane whose content is rebuilt from a FixedDataBoxModel. createFixedDataBox builds the
 * frame around the root panel, applies the background, scroll step and default size, then places
 * the window relative to its owner. reinit fills the pane with the model's upper pieces, the
 * expandable HLOC block and the lower pieces, in that order. getBounds and setBounds treat the
 * scroll pane's size as the box size and keep the root panel's preferred size equal to it plus the
 * panel's insets.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.WindowBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class FixedDataBox {

    /**
     * Default size in font-size units, converted to pixels by the look-and-feel's
     * FontSizeConverter so the default box scales with font settings.
     */
    private static final float WIDTH = 22.0f;
    private static final float HEIGHT = 25.0f;

    /**
     * Format string with one %s placeholder, filled by setTitleSymbol.
     */
    private static final String TITLE_TEMPLATE =
        LocalizerHook.getString_u("toschart.databox.fixed.FixedDataBox.TitleSymbolTemplate", "Details for %s");

    private final FixedDataBoxModel model;
    private final JPanel jPanel = new JPanel(new MigLayout("ins 0, fill"));
    /**
     * Horizontal scrolling is disabled, so content width follows the viewport and long rows are
     * limited by title trimming instead.
     */
    private final JScrollPane scrollPane = new JScrollPane(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    private final JFrame window;

    /*package*/ static FixedDataBox createFixedDataBox(Window owner, FixedDataBoxModel model, WindowBuilder windowBuilder) {
        FixedDataBox fixedDataBox = new FixedDataBox(windowBuilder, model);
        fixedDataBox.initView();
        fixedDataBox.getWindow().setLocationRelativeTo(owner);
        return fixedDataBox;
    }

    /**
     * The frame wraps jPanel while it is still empty; the scroll pane is added to it only by
     * reinit.
     */
    private FixedDataBox(WindowBuilder windowBuilder, FixedDataBoxModel model) throws HeadlessException {
        BaseIconsLookAndFeel iconsLaf = model.getContext().getLookAndFeel().getBaseIconsLookAndFeel();
        window = windowBuilder.buildFrame(jPanel, iconsLaf);
        this.model = model;
    }

    private void initView() {
        ChartLookAndFeel lookAndFeel = model.getContext().getLookAndFeel();
        jPanel.setBackground(lookAndFeel.getFixedDataBoxLaf().getFixedDataBoxBackground());

        // The window stays hidden until setVisible(true) is called.
        window.setVisible(false);

        // One scroll step equals the height of one label line plus 3 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(
            Utils.calculateStringHeight(lookAndFeel.getLabelsFont()) + 3);

        FontSizeConverter fontSizeConverter = lookAndFeel.getFontSizeConverter();
        scrollPane.setPreferredSize(new Dimension(
            fontSizeConverter.convertFontSizeToPixels(WIDTH),
            fontSizeConverter.convertFontSizeToPixels(HEIGHT)));
    }

    JFrame getWindow() {
        return window;
    }

    public void setTitleSymbol(String symbol) {
        window.setTitle(String.format(TITLE_TEMPLATE, symbol));
    }

    public void setVisible(boolean visible) {
        // Only a real change of visibility is passed to the window, so repeated calls do nothing.
        if (visible != window.isVisible()) {
            window.setVisible(visible);
        }
    }

    public void dispose() {
        window.dispose();
    }

    /**
     * The location is the frame's, but the size is the scroll pane's. Before the pane has been
     * laid out, width and height are both 0 and its preferred size is used instead.
     */
    public Rectangle getBounds() {
        Point location = window.getLocation();

        Dimension size = scrollPane.getSize();
        if (size.width + size.height == 0)
            size = scrollPane.getPreferredSize();

        return new Rectangle(location.x, location.y, size.width, size.height);
    }

    public void setBounds(Rectangle bounds) {
        // A null bounds keeps the window's current position and restores the default size
        // converted from WIDTH and HEIGHT.
        if (bounds == null) {
            final FontSizeConverter fontSizeConverter = model.getContext().getLookAndFeel().getFontSizeConverter();

            bounds = new Rectangle(
                window.getX(),
                window.getY(),
                fontSizeConverter.convertFontSizeToPixels(WIDTH),
                fontSizeConverter.convertFontSizeToPixels(HEIGHT)
            );
        }

        // Sizing goes through preferred sizes followed by pack, so the frame grows or shrinks to
        // fit the root panel.
        scrollPane.setPreferredSize(bounds.getSize());
        updateJPanelSize();

        window.setLocation(bounds.getLocation());
        window.pack();
    }

    /**
     * Drops the content only; nothing is revalidated or repainted here.
     */
    void clearView() {
        jPanel.removeAll();
    }

    /**
     * Rebuilds all content from the model. Old components are removed first, so repeated calls
     * don't stack duplicates.
     */
    public void reinit() {
        jPanel.removeAll();

        final ChartLookAndFeel lookAndFeel = model.getContext().getLookAndFeel();
        // flowy stacks the sections vertically, and hidemode 3 lets invisible sections take no
        // space.
        JPanel innerPanel = new JPanel(new MigLayout("ins 0, gap 0, fillx, flowy, hidemode 3"));
        innerPanel.setBackground(lookAndFeel.getFixedDataBoxLaf().getFixedDataBoxBackground());

        for (Prioritized<FixedDataBoxPiece<ChartLookAndFeel>> prioritizedPiece : model.getUpperPieces()) {
            JPanel piecePanel = createPanelForPiece(prioritizedPiece.getValue(), lookAndFeel);
            innerPanel.add(piecePanel, "growx");
        }

        JComponent hlocDropDown = createHlocDropDown(lookAndFeel);
        innerPanel.add(hlocDropDown, "growx");

        for (Prioritized<FixedDataBoxPiece<ChartLookAndFeel>> prioritizedPiece : model.getLowerPieces()) {
            JPanel piecePanel = createPanelForPiece(prioritizedPiece.getValue(), lookAndFeel);
            innerPanel.add(piecePanel, "growx");
        }

        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportView(innerPanel);
        // The scroll pane is added again after removeAll, and revalidate makes the new layout take
        // effect.
        jPanel.add(scrollPane, "grow");
        jPanel.revalidate();

        updateJPanelSize();
        window.repaint();
    }

    /**
     * Builds the expandable block of base-piece items. Each item becomes a two-cell row with the
     * name and the value each pushed to the right, under a header showing the subscription label.
     * The block starts expanded.
     */
    private JComponent createHlocDropDown(ChartLookAndFeel lookAndFeel) {
        JPanel indicatorPanel;
        indicatorPanel = new JPanel(null);
        indicatorPanel.setLayout(new BoxLayout(indicatorPanel, BoxLayout.Y_AXIS));
        indicatorPanel.setBackground(lookAndFeel.getFixedDataBoxLaf().getFixedDataBoxBackground());

        for (Prioritized<FixedDataBoxItem<ChartLookAndFeel>> prioritizedItem : model.getItemsForBasePiece()) {
            FixedDataBoxItem<ChartLookAndFeel> item = prioritizedItem.getValue();
            JPanel panel = new JPanel(new GridLayout(1, 2));
            // A null background makes the row take its parent's background, so it matches the data
            // box color.
            panel.setBackground(null);
            panel.add(FixedDataBox.rightAligned(item.getNameComponent()));
            panel.add(FixedDataBox.rightAligned(item.getValueComponent()));
            indicatorPanel.add(panel);
        }

        String text = Utils.buildSubscriptionLabel(model.getContext());
        JLabel titleLabel = getLabelForDescription(text);

        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(titleLabel, BorderLayout.WEST);

        DropDownPanel dropDownPanel = new DropDownPanel("", titlePanel, indicatorPanel);
        dropDownPanel.setExpanded(true);
        return dropDownPanel;
    }

    /**
     * Builds one panel for a piece: its optional title, then one two-cell name and value row per
     * item. A null title simply omits the header.
     */
    private static JPanel createPanelForPiece(FixedDataBoxPiece<ChartLookAndFeel> piece, ChartLookAndFeel laf) {
        JPanel result = new JPanel(null);
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        result.setBackground(laf.getFixedDataBoxLaf().getFixedDataBoxBackground());

        FixedDataBoxTitle title = piece.getTitle();
        if (title != null)
            result.add(title.getTitleComponent());

        for (FixedDataBoxItem<ChartLookAndFeel> item : piece.getItems()) {
            JPanel panel = new JPanel(new GridLayout(1, 2));
            panel.setBackground(null);
            panel.add(FixedDataBox.rightAligned(item.getNameComponent()));
            panel.add(FixedDataBox.rightAligned(item.getValueComponent()));
            result.add(panel);
        }

        return result;
    }

    private static JComponent rightAligned(final JComponent component) {
        final JPanel result = new JPanel(new BorderLayout());
        result.setBackground(null);
        result.add(component, BorderLayout.EAST);
        return result;
    }

    /**
     * Sets the root panel's preferred size to the scroll pane's plus the root panel's insets. For
     * example, a 200x250 pane with 1-pixel insets on every side gives 202x252.
     */
    private void updateJPanelSize() {
        Dimension preferredSize = scrollPane.getPreferredSize();
        Insets borderInsets = jPanel.getInsets();
        final int borderYInsets = borderInsets.bottom + borderInsets.top;
        final int borderXInsets = borderInsets.left + borderInsets.right;
        jPanel.setPreferredSize(new Dimension(
            preferredSize.width + borderXInsets,
            preferredSize.height + borderYInsets));
    }

    /**
     * Null text gives an empty label. Other text is cut to the maximum title length, and the label
     * is non-opaque so the header panel's background shows through.
     */
    private static JLabel getLabelForDescription(String text) {
        if (text == null)
            return new JLabel();

        text = UiUtils.trimToLength(text, FixedDataBoxProvider.FIXED_MAX_TITLE_LENGTH);
        JLabel label = new JLabel(text);
        label.setOpaque(false);
        return label;
    }
}
