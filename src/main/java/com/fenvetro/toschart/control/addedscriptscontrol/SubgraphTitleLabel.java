/*
 * Renders the header cell for one subgraph in a clickable list, titled Price, Volume or Lower
 * according to the subgraph id. For subgraphs that SubgraphId does not treat as upper, it also
 * lets the user drag the header to move the subgraph through the subgraph list's TransferHandler.
 * Hovering such a header selects the subgraph and paints the header plus every item of the
 * indicator list in mouse-over colors. A nested mouse listener holds that highlight logic, and
 * updateHighlighting lets the owning list re-sync the colors with the current pointer position.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.regular.widgets.clickablelist.HighlightableCellComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentWithDnD;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

public class SubgraphTitleLabel extends JLabel implements HighlightableCellComponent {
    /**
     * Left padding in pixels, applied through an empty border.
     */
    private static final int LEFT_MARGIN = 10;

    private static final String PRICE_SUBGRAPH_TITLE =
        LocalizerHook.getString_u(
            "toschart.control.addedscriptscontrol.SubgraphTitleLabel.PriceSubgraphTitle",
            "Price");
    private static final String VOLUME_SUBGRAPH_TITLE =
        LocalizerHook.getString_u(
            "toschart.control.addedscriptscontrol.SubgraphTitleLabel.VolumeSubgraphTitle",
            "Volume");
    private static final String LOWER_SUBGRAPH_TITLE =
        LocalizerHook.getString_u(
            "toschart.control.addedscriptscontrol.SubgraphTitleLabel.LowerSubgraphTitle",
            "Lower");

    /**
     * Null for upper subgraphs, which get neither highlighting nor drag support;
     * updateHighlighting checks for this.
     */
    @Nullable
    private final Highlighter highlighter;

    public SubgraphTitleLabel(final ListComponent<MutableSubgraphModel> subgraphList,
                              ListComponentWithDnD<StudyModelItem> indicatorList,
                              final MutableSubgraphModel element,
                              ClickableListLaf laf)
    {
        super(toString(element.getId()), SwingConstants.LEFT);
        setOpaque(true);
        setForeground(laf.getBlockItemFontColor());
        setBackground(laf.getBlockCathegoryBackgroundInsertColor());
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, 0, 0));

        Font font = getFont();
        FontMetrics fontMetrics = getFontMetrics(font);
        int height = fontMetrics.getHeight();
        // Padding is twice the look-and-feel font size and is added to both dimensions. The width
        // is sized for the text VOLUME rather than for the actual title. Example: a font size of
        // 12 gives 24 pixels, so the height is 24 plus the line height.
        int insets = 2 * laf.getFontLookAndFeel().getFont().getSize();
        setPreferredSize(new Dimension(insets + fontMetrics.stringWidth("VOLUME"), insets + height));

        boolean isUpperSubgraph = SubgraphId.isUpperSubgraph(element.getId());
        // Upper subgraphs return before any drag recognizer or mouse listener is installed.
        if (isUpperSubgraph) {
            highlighter = null;
            return;
        }
        highlighter = new Highlighter(subgraphList, indicatorList, element, laf);

        DragSource ds = new DragSource();
        // The gesture is recognized on this label, but the drag is exported from subgraphList, so
        // the list's TransferHandler decides what data is moved.
        ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent dge) {
                TransferHandler transferHandler = subgraphList.getTransferHandler();
                // No drag starts when the list has no TransferHandler or the subgraph holds no
                // indicators.
                if (transferHandler == null || element.isEmpty()) {
                    return;
                }
                InputEvent triggerEvent = dge.getTriggerEvent();
                transferHandler.exportAsDrag(subgraphList, triggerEvent, TransferHandler.MOVE);
            }
        });

        addMouseListener(highlighter);
    }

    /**
     * Any id other than the price and volume ids is titled Lower.
     */
    private static String toString(SubgraphId id) {
        if (id.equals(SubgraphId.SYMBOL_ID)) {
            return PRICE_SUBGRAPH_TITLE;
        } else if (id.equals(SubgraphId.VOLUME_ID)) {
            return VOLUME_SUBGRAPH_TITLE;
        } else {
            return LOWER_SUBGRAPH_TITLE;
        }
    }

    @Override
    public void updateHighlighting() {
        if (highlighter == null) {
            return;
        }
        // getMousePosition returns null when the pointer is not over this label, which decides
        // between the two states.
        if (getMousePosition() == null) {
            highlighter.unhighlight();
        } else {
            highlighter.highlight();
        }
    }

    /**
     * Mouse listener on the title that keeps the selection and the colors of the header and the
     * indicator list in step with the hover state.
     */
    private class Highlighter extends MouseAdapter {
        private final ListComponent<MutableSubgraphModel> subgraphList;
        private final ListComponentWithDnD<StudyModelItem> indicatorList;
        private final MutableSubgraphModel element;
        private final ClickableListLaf laf;

        public Highlighter(ListComponent<MutableSubgraphModel> subgraphList,
                           ListComponentWithDnD<StudyModelItem> indicatorList,
                           MutableSubgraphModel element,
                           ClickableListLaf laf)
        {
            this.subgraphList = subgraphList;
            this.indicatorList = indicatorList;
            this.element = element;
            this.laf = laf;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            highlight();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            unhighlight();
        }

        public void highlight() {
            // Selects the subgraph even when it is empty. The cast requires the list passed to the
            // constructor to be a ListComponentWithDnD at run time, or a ClassCastException is
            // thrown.
            int selectedIndex = subgraphList.getModel().indexOf(element);
            if (selectedIndex >= 0) {
                ((ListComponentWithDnD) subgraphList).setSelectedIndex(selectedIndex);
            }

            // Empty subgraphs keep their normal colors; only the selection above is applied.
            if (element.getSize() == 0) {
                return;
            }
            SubgraphTitleLabel.this.setForeground(laf.getBlockItemFontMouseOverColor());
            SubgraphTitleLabel.this.setBackground(laf.getBlockItemMouseOverBackgroundColor());
            // Every item currently in the indicator list is recolored, not only those under the
            // pointer.
            for (Component component : indicatorList.getListItems()) {
                component.setForeground(laf.getBlockItemFontMouseOverColor());
                component.setBackground(laf.getBlockItemMouseOverBackgroundColor());
            }
        }

        public void unhighlight() {
            // An empty subgraph was never recolored, so there is nothing to restore.
            if (element.getSize() == 0) {
                return;
            }
            SubgraphTitleLabel.this.setForeground(laf.getBlockItemFontColor());
            SubgraphTitleLabel.this.setBackground(laf.getBlockCathegoryBackgroundInsertColor());
            for (Component component : indicatorList.getListItems()) {
                // Items still under the pointer are left as they are; the rest go back to the list
                // background and normal font color.
                Point mousePosition = component.getMousePosition();
                if (mousePosition == null) {
                    component.setBackground(laf.getListBackground());
                    component.setForeground(laf.getBlockItemFontColor());
                }
            }
        }
    }

}
