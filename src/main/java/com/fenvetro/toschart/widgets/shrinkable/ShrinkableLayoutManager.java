package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.ToIntBiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Layout manager which takes width constraints into account and alters widths of controls on the given container.
 *
 * Unlike default Java layout managers this class doesn't perform live resizing of component but calculate all
 * required sizes step by step during {@link ShrinkableLayoutManager#layoutContainer(Container)} method call.
 *
 * Every component have unique set of states to demonstrate in focused container width order dictated by
 * {@link ShrinkableLayoutLogic}.
 */
public class ShrinkableLayoutManager implements LayoutManager2 {
    /**
     * Components added without constraints, or with null constraints, get this. Its logic is not
     * shrinkable.
     */
    public static final ShrinkableConstraints<ShrinkableComponentLogic> DEFAULT_CONSTRAINTS = new ShrinkableConstraints<>(NotShrinkableLogic.INSTANCE);

    /**
     * Components in the order they were added. Size sums walk this list.
     */
    private final List<ComponentInfo> components = new ArrayList<>();
    /**
     * The same entries ordered by ShrinkableConstraints.COMPARATOR. Rates arrays are indexed by
     * position in this list, and each entry's sortedIndex must equal its position here.
     */
    private final List<ComponentInfo> sortedComponents = new ArrayList<>();

    /**
     * Stores which component of this layout manager should be resized for container to fill all the space.
     */
    private final Set<Component> glues = new HashSet<>();
    private final VerticalAlignment verticalAlignment;

    /**
     * Helper class which holds pre-calculated ways to reduce the width of the given components group.
     */
    private final StatesCalculator statesCalculator;

    public ShrinkableLayoutManager() {
        this(DefaultShrinkableLayoutLogic.EVENLY);
    }

    public ShrinkableLayoutManager(ShrinkableLayoutLogic logic) {
        this(logic, VerticalAlignment.CENTER);
    }

    public ShrinkableLayoutManager(ShrinkableLayoutLogic logic, VerticalAlignment verticalAlignment) {
        // The calculator pulls the checksum and the sorted constraints from this manager whenever
        // it validates, so it always sees the current visibility.
        statesCalculator = new StatesCalculator(logic, this::calculateChecksum, this::calculateSortedConstraints);
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public void addLayoutComponent(String name, Component target) {
        // The name is ignored. Components added this way always get DEFAULT_CONSTRAINTS.
        synchronized (target.getTreeLock()) {
            add(target, DEFAULT_CONSTRAINTS);
        }
    }

    @Override
    public void addLayoutComponent(Component target, Object constraints) {
        synchronized (target.getTreeLock()) {
            ShrinkableConstraints<ShrinkableComponentLogic> actualConstraints = DEFAULT_CONSTRAINTS;
            // The assert only runs with assertions enabled. Otherwise any non-null object goes
            // straight to the unchecked cast.
            assert constraints == null || constraints instanceof ShrinkableConstraints<?>;

            if (constraints != null) {
                actualConstraints = (ShrinkableConstraints<ShrinkableComponentLogic>) constraints;
            }
            add(target, actualConstraints);
        }
    }

    /**
     * Keeps sortedComponents ordered while inserting, and shifts sortedIndex for every entry that
     * moves right.
     */
    private void add(Component component, ShrinkableConstraints<? extends ShrinkableComponentLogic> constraints) {
        if (constraints.getLogic() instanceof GlueShrinkableLogic)
            glues.add(component);

        ComponentInfo info = new ComponentInfo(component, constraints);
        int insertionPos = sortedComponents.size();

        // Walks back from the end and stops at the first entry the new one strictly exceeds. An
        // entry that compares equal is passed over, so among equal constraints a later-added
        // component lands before earlier ones.
        for (int i = sortedComponents.size() - 1; i >= 0; i--) {
            ComponentInfo existingInfo = sortedComponents.get(i);

            // Check if we have found correct place
            if (info.compareTo(existingInfo) > 0)
                break;

            // This entry moves one slot right once the new one is inserted before it.
            existingInfo.sortedIndex++;
            insertionPos = i;
        }

        info.sortedIndex = insertionPos;
        components.add(info);
        sortedComponents.add(insertionPos, info);
    }

    @Override
    public void removeLayoutComponent(Component target) {
        // Matches by identity. Entries after the removed one shift left, so their sortedIndex
        // drops by one to keep the invariant.
        synchronized (target.getTreeLock()) {
            glues.remove(target);
            components.removeIf(info -> info.getComponent() == target);

            int indexToRemove = -1;
            for (int i = 0; i < sortedComponents.size(); i++) {
                if (indexToRemove < 0 && sortedComponents.get(i).getComponent() == target)
                    indexToRemove = i;
                else if (indexToRemove >= 0)
                    sortedComponents.get(i).sortedIndex--;
            }

            if (indexToRemove >= 0)
                sortedComponents.remove(indexToRemove);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // State 0 of each component, the unshrunk width.
            return calculateSizeForFunction(target, (component, logic) -> logic.getStateWidth(component, 0));
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // The last state of each component, the most shrunk width. Math.max keeps the index at
            // 0 for a logic that reports no states.
            return calculateSizeForFunction(target, (component, logic) -> logic.getStateWidth(component, Math.max(0, logic.getStatesCount() - 1)));
        }
    }

    /**
     * Sums the widths of visible components and takes the tallest preferred height, then adds the
     * container insets. Hidden components count for nothing.
     */
    private Dimension calculateSizeForFunction(Container target, ToIntBiFunction<Component, ShrinkableComponentLogic> componentWidthFunction) {
        int width = 0;
        int height = 0;

        for (ComponentInfo componentInfo: components) {
            Component component = componentInfo.getComponent();
            if (!component.isVisible())
                continue;

            width += componentWidthFunction.applyAsInt(component, componentInfo.getConstraint().getLogic());
            height = Math.max(height, component.getPreferredSize().height);
        }

        Insets insets = target.getInsets();
        return new Dimension(insets.left + width + insets.right, insets.bottom + height + insets.top);
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            // The space left for components after the left and right insets.
            int parentWidth = target.getSize().width - target.getInsets().left - target.getInsets().right;
            // Validates before searching so the states reflect current visibility and state
            // counts.
            statesCalculator.validate();

            // Search for the first configuration which fits in the available space
            StatesCalculator.State state = statesCalculator.findMatchingState(s -> calculateSize(parentWidth, s.getRates()).isPresent());
            applyRates(target, state.getRates());
        }
    }

    /**
     * Helper function that shrinks the given component and set it's size.
     *
     * @param componentInfo target component info.
     * @param rate state index to apply to the component.
     * @param componentParentHeight height of the component.
     */
    private static void shrinkAndSize(ComponentInfo componentInfo, int rate, int componentParentHeight) {
        ShrinkableComponentLogic logic = componentInfo.getConstraint().getLogic();
        Component component = componentInfo.getComponent();

        // The state is applied before its width is read and the size is set.
        logic.setState(component, rate);
        int stateWidth = logic.getStateWidth(component, rate);
        component.setSize(stateWidth, componentParentHeight);
    }

    private Dimension calculateSize(int... rates) {
        // With Integer.MAX_VALUE as the bound, the width check can never fail, so the Optional is
        // always present here.
        return calculateSize(Integer.MAX_VALUE, rates).orElseThrow(IllegalStateException::new);
    }

    /**
     * Function which calculates components size after applying the given set of rates.
     * If calculation of results exceeds the max width return an empty result.
     *
     * @param maxWidth maximum allowed width.
     * @param rates set of rates indices for components.
     * @return the size of the visible components, or an empty result if it exceeds the max width.
     */
    private Optional<Dimension> calculateSize(int maxWidth, int... rates) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < components.size(); i++) {
            ComponentInfo info = components.get(i);
            Component component = info.getComponent();
            if (!component.isVisible())
                continue;

            ShrinkableConstraints<? extends ShrinkableComponentLogic> constraints = info.getConstraint();
            // Rates follow sortedComponents order while this loop follows add order, so the lookup
            // goes through sortedIndex.
            int rate = rates[info.sortedIndex];
            width += constraints.getLogic().getStateWidth(component, rate);
            height = Math.max(height, component.getPreferredSize().height);

            // Stops early as soon as the running width passes the limit.
            if (width > maxWidth)
                return Optional.empty();
        }

        return Optional.of(new Dimension(width, height));
    }

    private int[] calcYValues(List<Component> components, int targetHeight, int topInset, int bottomInset) {
        int[] ys = new int[components.size()];
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);

            switch (verticalAlignment) {
                case TOP:
                case FILL:
                    ys[i] = topInset;
                    break;
                case CENTER:
                    // Centers on preferred height within the inner height. For example, height 30,
                    // insets 2 and 2, preferred 20 gives 2 + (30 - 4 - 20) / 2 = 5.
                    ys[i] = topInset + (targetHeight - topInset - bottomInset - component.getPreferredSize().height) / 2;
                    break;
                case BOTTOM:
                    // For example, height 30, preferred 20 and bottom inset 2 give y = 8.
                    ys[i] = targetHeight - component.getPreferredSize().height - bottomInset;
                    break;
            }
        }

        return ys;
    }

    private void applyRates(Container target, int... rates) {
        synchronized (target.getTreeLock()) {
            // Components are resized first, so the getWidth() calls below see the new widths.
            shrinkAndSizeComponents(target, rates);

            List<Component> visibleComponents = new ArrayList<>();
            int totalComponentsWidth = 0;

            // Collects visible children in container order. This is the left-to-right placement
            // order.
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component component = target.getComponent(i);
                if (component.isVisible()) {
                    visibleComponents.add(component);
                    totalComponentsWidth += component.getWidth();
                }
            }

            Insets targetInsets = target.getInsets();
            int[] yValues = calcYValues(visibleComponents, target.getHeight(), targetInsets.top, targetInsets.bottom);

            // Glues are sized before alignment, so the x positions of later components include the
            // new glue widths.
            int glueWidth = calculateGlueWidth(target, totalComponentsWidth);
            for (Component glue: glues)
                glue.setSize(glueWidth, glue.getPreferredSize().height);
            alignComponents(visibleComponents, targetInsets.left, yValues);
        }
    }

    private void shrinkAndSizeComponents(Container container, int... rates) {
        // Rate i belongs to sortedComponents entry i. The rates come from constraints sized to
        // sortedComponents.
        for (int i = 0; i < rates.length; i++) {
            int rate = rates[i];

            ComponentInfo componentInfo = sortedComponents.get(i);
            Component component = componentInfo.getComponent();

            int availableHeight = container.getHeight() - container.getInsets().bottom - container.getInsets().top;
            // FILL stretches to the inner height. Other alignments use preferred height, capped at
            // the inner height.
            int height = (verticalAlignment == VerticalAlignment.FILL) ? availableHeight : Math.min(availableHeight, component.getPreferredSize().height);
            shrinkAndSize(componentInfo, rate, height);
        }
    }

    private int calculateGlueWidth(Container container, int totalComponentsWidth) {
        int visibleGlues = (int) glues.stream().filter(Component::isVisible).count();
        if (visibleGlues == 0)
            return 0;

        Insets insets = container.getInsets();
        // Free width is split evenly between visible glues, and integer division drops the remainder. For
        // example, 101 free pixels over 2 glues give 50 each.
        return (container.getWidth() - totalComponentsWidth - insets.left - insets.right) / visibleGlues;
    }

    private static void alignComponents(List<Component> components, int leftInset, int... y) {
        // There must be one y coordinate per visible component.
        if (components.size() != y.length)
            throw new IllegalStateException("Number of components and coordinates doesn't match");

        // Packs components left to right with no gaps, starting at the left inset.
        int x = leftInset;
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            component.setLocation(x, y[i]);
            x += component.getWidth();
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // The maximum equals the preferred size, so the container never asks for more than the
            // unshrunk width.
            return preferredLayoutSize(target);
        }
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
        // Recomputes the states only if the checksum shows the components changed.
        statesCalculator.validate();
    }

    /**
     * Return the total number of states of the layout.
     *
     * @return total number of states.
     */
    public int getStatesCount() {
        statesCalculator.validate();
        return statesCalculator.getStatesCount();
    }

    /**
     * Return the width of a component for a specific state of this layout manager.
     *
     * @param stateIndex the index of the state.
     * @return return the width of the component for a state with the specified index.
     */
    public int getStateWidth(Container target, int stateIndex) {
        // Returns only the summed content width, with no insets. The target is not used.
        return calculateSize(convertToRates(stateIndex)).width;
    }

    /**
     * Set the specific state of this layout manager by resizing components inside the given container.
     *
     * @param target the container to be resized.
     * @param stateIndex the index of the state.
     */
    protected void setState(Container target, int stateIndex) {
        synchronized (target.getTreeLock()) {
            applyRates(target, convertToRates(stateIndex));
        }
    }

    private int[] convertToRates(int stateIndex) {
        statesCalculator.validate();
        return statesCalculator.getState(stateIndex).getRates();
    }

    /**
     * Combines visible components in sorted order with their state counts. Hiding or showing a
     * component, or a change in its logic's state count, changes the result and triggers
     * recalculation.
     */
    private int calculateChecksum() {
        int result = 1;

        for (int i = 0; i < sortedComponents.size(); i++) {
            ComponentInfo componentInfo = sortedComponents.get(i);
            Component component = componentInfo.getComponent();
            if (!component.isVisible())
                continue;

            result = 31 * result + component.hashCode();
            result = 31 * result + componentInfo.getConstraint().getLogic().getStatesCount();
        }

        return result;
    }

    private List<ShrinkableConstraints<?>> calculateSortedConstraints() {
        // Hidden components map to null rather than being dropped, so list positions still match
        // sortedIndex and rate positions.
        return sortedComponents.stream()
                .map(c -> c.getComponent().isVisible() ? c.getConstraint() : null)
                .collect(Collectors.toList());
    }

    /**
     * Internal class that represents a tuple of component and its constraints.
     */
    private static class ComponentInfo implements Comparable<ComponentInfo> {
        private final Component component;
        private final ShrinkableConstraints<? extends ShrinkableComponentLogic> constraint;
        /**
         * Position of this entry in sortedComponents, kept up to date by add and remove.
         */
        private int sortedIndex;

        private ComponentInfo(Component component, ShrinkableConstraints<? extends ShrinkableComponentLogic> constraint) {
            this.component = component;
            this.constraint = constraint;
        }

        public Component getComponent() {
            return component;
        }

        public ShrinkableConstraints<? extends ShrinkableComponentLogic> getConstraint() {
            return constraint;
        }

        @Override
        public int compareTo(@NotNull ShrinkableLayoutManager.ComponentInfo o) {
            return ShrinkableConstraints.COMPARATOR.compare(constraint, o.constraint);
        }
    }
}
