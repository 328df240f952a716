package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableComponentLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

/**
 * Analog of {@link javax.swing.JLabel}, that contains possibility
 * to be shrinked (collapsable) to some smaller exemplar(analog of "...").
 *
 * Also has a {@link #update(ChartItem, CrosshairPoint, StatusStringLaf)} method,
 * that is the core of its functionality (similar to 'check()' or 'redraw()' methods):
 *
 * for example, if concrete item is called 'Price', then its update method will get price
 * (from {@link ChartItem}) and formats it to output format and sets corresponding laf (color / font / etc).
 *
 * This component is an atomic piece of {@link StatusStringPanel},
 * and will be maintained by the shrinkable layout logic of the status string panel,
 * allowing its collapsing.
 *
 * @param <C> content component
 */
public abstract class StatusStringItem<C extends JComponent, L extends StatusStringLaf>
    implements DataBoxViewListener<L> {
    @NonNls
    public static final String DOTS_TEXT = "...";
    /**
     * Placement priorities handed to the panel together with items; it sorts by
     * Prioritized.COMPARATOR. The gaps between values leave room to insert new kinds of items.
     */
    public static final int TITLE                     = 0;
    public static final int DRAWING_HINT_WITH_SYMBOL  = 50;
    public static final int PRICE_ZOOMING             = 75;
    public static final int TIME_ZOOMING              = 100;
    public static final int DATE                      = 200;
    public static final int SYMBOL                    = 1000;
    public static final int Y_WITH_SYMBOL             = 1500;
    public static final int FPL                       = 1600;
    public static final int VOLUME                    = 1750;
    public static final int CORPORATE_ACTIONS         = 2000;
    public static final int VIDEO                     = 2250;
    public static final int OPTION                    = 2500;
    public static final int STUDY                     = 3000;
    public static final int EXIT_ORDER                = 3100;
    public static final int ENTRY_ORDER               = 3200;
    public static final int LIKEFOLIO                 = 3300;
    public static final int PATTERN                   = 3500;
    public static final int DRAWING_HINT_WITHOUT_SYMBOL  = 3750;
    public static final int Y_WITHOUT_SYMBOL          = 4000;

    private final C original;
    private final ShrinkableConstraints<?> constraints;
    private final JComponent component;
    private final DotsLogic<L> dots;
    /**
     * Padding in pixels: top 1, left 3, bottom 2, right 5.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 3, 2, 5);

    /**
     * Derivatives that overrides {@link #update(ChartItem, CrosshairPoint, StatusStringLaf)} method
     * and want to be replaced with "..." component,
     * uses this constructor.
     */
    protected StatusStringItem(C component) {
        // The content is wrapped in DotsLogic, which becomes both the component added to the
        // layout and its shrink logic.
        this.original = component;
        this.dots = new DotsLogic<L>(original);
        this.constraints = new ShrinkableConstraints<DotsLogic<L>>(dots);
        this.component = dots;
    }
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // dots is null for items built with the second constructor, so this call then does
        // nothing. Subclasses that override update should call super to get the border and the
        // dots color.
        if (dots != null) {
            dots.installLaf(laf);
        }
    }


    /**
     * Derivatives that don't want "..." functionality
     * uses this constructor.
     */
    protected StatusStringItem(C component, ShrinkableComponentLogic logic) {
        // Without dots, the content itself goes into the layout and the given logic decides its
        // states.
        this.original = component;
        this.component = component;
        this.constraints = new ShrinkableConstraints<ShrinkableComponentLogic>(logic);
        this.dots = null;
    }

    /**
     * Can be used for adding component to the shrinkable layout manager.
     */
    public final ShrinkableConstraints<?> getConstraints() {
        return constraints;
    }

    /** Returns component or its shrinkable wrapper (with "..."). */
    public final JComponent getComponent() {
        return component;
    }

    public final C getOriginal() {
        return original;
    }


// ========== Utils ==========

    public static <L extends StatusStringLaf> void decorate(JComponent expanded, L laf) {
        // Draws a 1-pixel right-hand separator in the border color, outside the padding.
        final Border insideBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, laf.getBorderColor());
        final Border compoundBorder = BorderFactory.createCompoundBorder(insideBorder, EMPTY_BORDER);
        expanded.setBorder(compoundBorder);
    }


    /**
     * This panel skins decorations of expanded mode and can replace
     * the expanded component with a "..." label when shrinked.
     */
    private static final class DotsLogic<L extends StatusStringLaf> extends JPanel implements ShrinkableComponentLogic {
        @NonNls
        private static final String EXPANDED = "EXPANDED";
        @NonNls
        private static final String SHRINKED = "SHRINKED";
        private final CardLayout cardLayout = new CardLayout();
        private final int shrinkedWidth;
        private final JComponent expanded;
        private final JLabel shrinked;

        private DotsLogic(JComponent expanded) {
            // Starts with no layout before CardLayout is set. Null foreground and background make
            // the panel take its parent's colors.
            super(null);
            setForeground(null);
            setBackground(null);
            setLayout(cardLayout);
            this.expanded = expanded;
            add(this.expanded, EXPANDED);
            shrinked = new JLabel(DOTS_TEXT);
            shrinked.setFont(shrinked.getFont().deriveFont(Font.BOLD));
            shrinked.setBackground(null);
            add(shrinked, SHRINKED);
            // Measured once, with the bold font; later font or look changes do not update this
            // width.
            shrinkedWidth = shrinked.getPreferredSize().width;
        }

        public void installLaf(L laf) {
            decorate(expanded, laf);
            shrinked.setForeground(laf.getStatusForeground());
        }

        @Override
        public int getStateWidth(Component component, int stateIndex) {
            // States: 0 is full width, 1 is the dots width but never wider than full, 2 is hidden
            // with zero width. Any other index throws.
            final int width = getPreferredSize().width;
            switch (stateIndex) {
                case 0: return width;
                case 1: return Math.min(width, shrinkedWidth);
                case 2: return 0;
            }
            throw new IllegalArgumentException("Unexpected stateIndex: " + stateIndex);
        }

        @Override
        public void setState(Component component, int stateIndex) {
            assert component == this;
            // States 1 and 2 both show the dots card; state 2 is hidden only through its zero
            // width.
            cardLayout.show(this, stateIndex == 0 ? EXPANDED : SHRINKED);
        }

        @Override
        public int getStatesCount() {
            return 3;
        }

        @Override
        public boolean hasHiddenState() {
            return true;
        }
    }
}
