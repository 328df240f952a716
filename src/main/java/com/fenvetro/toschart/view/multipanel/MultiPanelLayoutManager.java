/*
 * Stacks the container's children from top to bottom at full width. Each child gets its minimum
 * height plus a share of the leftover height in proportion to its weight. The manager keeps its
 * own parallel lists of components and constraints in add order, which MultiPanel relies on when
 * it re-adds children to change weights. When the panel is too short, trailing children get zero
 * size, and children that cannot be last are dropped from the end.
 */
package com.fenvetro.toschart.view.multipanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

public class MultiPanelLayoutManager implements LayoutManager2 {

    private static final MultiPanelLayoutConstraints DEFAULT =
            new MultiPanelLayoutConstraints(0, true);

    /**
     * This list runs parallel to allConstraints: index i in both describes the same child, in the
     * order the children were added.
     */
    private final List<Component> components = new ArrayList<>();
    private final List<MultiPanelLayoutConstraints> allConstraints = new ArrayList<>();

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        synchronized (comp.getTreeLock()) {
            if (constraints == null) {
                constraints = DEFAULT;
            }
            assert constraints.getClass().isAssignableFrom(MultiPanelLayoutConstraints.class);
            components.add(comp);
            MultiPanelLayoutConstraints layoutConstraints = (MultiPanelLayoutConstraints) constraints;
            allConstraints.add(layoutConstraints);
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    @Override
    public void invalidateLayout(Container target) {

    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, DEFAULT);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            int index = components.indexOf(comp);
            components.remove(index);
            allConstraints.remove(index);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // The preferred size is the same as the minimum size.
        return minimumLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Minimum heights are summed only down to the first child that may be last. With
        // MultiPanel that is component 0, so the minimum asks for room for the first subgraph
        // alone.
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            for (int i = 0; i < components.size(); i++) {
                MultiPanelLayoutConstraints constraints = allConstraints.get(i);
                Component component = components.get(i);
                Dimension minimumSize = component.getMinimumSize();
                width = Math.max(width, minimumSize.width);
                height += minimumSize.height;
                if (constraints.isCanBeLast()) {
                    break;
                }
            }
            return new Dimension(width, height);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int parentHeight = parent.getHeight();

            int height = 0;
            int index = 0;
            double allWeights = 0;

            int size = components.size();
            if (size == 0) {
                return;
            }
            // The first pass takes children while their summed minimum heights still fit, adding
            // up their minimums and weights. It stops just after the child that reaches or
            // overflows the panel height, or at the end of the list.
            for (; index < size && height < parentHeight; index++) {
                Component component = components.get(index);
                Dimension minimumSize = component.getMinimumSize();
                height += minimumSize.height;

                MultiPanelLayoutConstraints constraints = allConstraints.get(index);
                allWeights += constraints.getWeight();
            }

            //cancel all minimum sizes that are non-canBeLast
            for (index = Math.max(0, Math.min(index - 1, size - 1)); index >= 0; index--) {
                MultiPanelLayoutConstraints constraints = allConstraints.get(index);
                if (constraints.isCanBeLast()) {
                    break;
                }
                Component component = components.get(index);
                height -= component.getMinimumSize().height;
            }

            // step is the spare height per unit of weight. It goes negative when the taken
            // minimums exceed the panel, which shrinks weighted children below their minimum. It
            // stays 0 when all weights are zero.
            double step = 0;
            if (allWeights != 0) {
                step = (parentHeight - height) / allWeights;
            }

            int y = 0;
            int parentWidth = parent.getWidth();
            for (int i = 0; i < index; i++) {
                Component component = components.get(i);
                MultiPanelLayoutConstraints constraints = allConstraints.get(i);
                component.setLocation(0, y);
                // The cast truncates, so rounding losses collect in the last shown child, which
                // gets whatever height remains.
                int componentHeight = (int) (component.getMinimumSize().height + step * constraints.getWeight());
                y += componentHeight;
                component.setSize(parentWidth, componentHeight);
            }
            Component component = components.get(index);
            component.setLocation(0, y);
            component.setSize(parentWidth, parentHeight - y);

            // Children after the last shown one collapse to zero size. The mouse listener treats
            // zero height as hidden.
            for (int i = index + 1; i < size; i++) {
                components.get(i).setSize(0, 0);
            }
        }
    }
}
