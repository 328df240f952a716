/*
 * Lays out the components of a container top to bottom at full width, with a font-scaled gap
 * between neighbours and an optional fixed gap reserved at the bottom. It reads the components
 * straight from the parent on every call and keeps no per-component state. The preferred and
 * minimum sizes come from one helper that sums heights and takes the widest width.
 */
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.function.Function;

/**
 * Layout which stacks subgraphs vertically:
 *  - every subgraph except the last one gets 15% of the available height
 *  - the last subgraph gets the rest of the component area
 */
public class FitAllLayout implements LayoutManager {

    /**
     * Gap between stacked subgraphs in font-size units; the constructor converts it to pixels
     * once.
     */
    private static final float GAP_BETWEEN_SUBGRAPHS_SIZE = 0.2f;
    private static final float PLOTS_AND_HLOCS_SUBGRAPH_WEIGHT = 0.15f;

    private final int gap;
    /**
     * Pixels kept free below the last component; they are subtracted from the usable height and
     * added to the computed sizes.
     */
    private final int bottomGap;

    public FitAllLayout(FontSizeConverter fontSizeConverter) {
        // Used by FitAllContainerFactory, so that container has no bottom gap.
        this(0, fontSizeConverter);
    }

    public FitAllLayout(int bottomGap, FontSizeConverter fontSizeConverter) {
        this.bottomGap = bottomGap;
        this.gap = fontSizeConverter.convertFontSizeToPixels(GAP_BETWEEN_SUBGRAPHS_SIZE);
    }

    /**
     * The layout reads components from the parent each time, so there is nothing to register or
     * remove.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
        // empty
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // empty
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return calcDimension(parent, Component::getPreferredSize);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return calcDimension(parent, Component::getMinimumSize);
    }

    /**
     * Adds up the chosen size of each component and then the gaps. For example, three components
     * of preferred heights 50, 60 and 70, with a 4 px gap and no bottom gap, give 180 + 2 * 4 =
     * 188.
     */
    private Dimension calcDimension(Container parent, Function<Component, Dimension> dimensionExtractor) {
        int height = 0;
        int width = 0;

        for (Component component : parent.getComponents()) {
            Dimension dimension = dimensionExtractor.apply(component);
            height += dimension.height;
            width = Math.max(width, dimension.width);
        }

        // add gaps
        height += (parent.getComponentCount() - 1) * gap + bottomGap;

        return new Dimension(width, height);
    }

    @Override
    public void layoutContainer(Container parent) {
        // An empty container is left alone; the code below needs at least one component for the
        // last-index lookup.
        if (parent.getComponentCount() == 0) {
            return;
        }

        int containerWidth = parent.getWidth();
        int availableHeight = parent.getHeight() - bottomGap;

        int lastComponentIndex = parent.getComponentCount() - 1;
        int y = 0;

        for (int i = 0; i < lastComponentIndex; i++) {
            // The cast truncates, so every upper component gets the same whole-pixel height, and
            // the rounding loss goes to the last component.
            int height = (int) (PLOTS_AND_HLOCS_SUBGRAPH_WEIGHT * availableHeight);

            // Worked case: height 400, no bottom gap, 3 components, 4 px gap. The first two get 60
            // px each at y = 0 and y = 64, and the last starts at y = 128 with 400 - 128 = 272 px.
            parent.getComponent(i).setBounds(0, y, containerWidth, height);
            y += height + gap;
        }

        // last one gets all available space
        parent.getComponent(lastComponentIndex).setBounds(
                0, y,
                containerWidth, availableHeight - y
        );
    }

}
