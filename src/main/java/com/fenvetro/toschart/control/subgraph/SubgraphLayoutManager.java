package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.view.multipanel.resizer.CellInfo;
import com.fenvetro.toschart.view.multipanel.resizer.MultiResizer;
import com.fenvetro.toschart.view.multipanel.resizer.Resizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * <tt>SubgraphLayoutManager</tt> is a <tt>LayoutManager</tt> that arranges components within
 * a <tt>SubgraphMultiPane</tt> container. Components are layed out in a single column lying from the top
 * to the bottom (from <tt>y=0</tt> to <tt>y=height</tt>) with horizontal gap. Every component occupies
 * the whole width of the container. <br/>
 * Container is divided in vertical splits - one split per component. Component is located within the split.
 * Every split can contain only one component. 
 * <p> 
 * The following rules should be considered while chart layout is performed:
 * <li> 1. For every subgraph specific <b>weight</b> is set: 1f - for subgraphs, 
 * {@link ChartBehaviour#getBaseSubgraphHeightCoefficient()} - for base subgraph. <b>Weight</b>
 * is used for height distribution: larger weight means  larger height.
 * <li> 2. Minimal subgraph height corresponds to the height that should be set to the subgraph with the minimal 
 * subgraph <b>weight</b> ( {@link SubgraphLayoutManager#getDefaultHeight(SubGraph, double, ChartBehaviour)} 
 * or {@link ChartBehaviour#getMinimalSubgraphHeight()} ). Heights of all other subgraphs should be 
 * calculated according to their <b>weights</b>, using minimal height as base.
 * <li> 3. Divider size is set to {@link SubgraphMultiPane#SPLITTER_HEIGHT}.
 * <li> 4. If resizing was performed by user, all heights are set as stated by user.
 * <li> 5. If size of container was changed or incorrect layout was calculated
 * (for example, due to pixel rounding there's one pixel rest or user resized different charts), height is distributed 
 * according to subgraphs weights. If one of subgraphs will have height less than minimal value <br/>
 * max(DefaultHeight,MinimalSubgraphHeight), its height should be set to minimal value and remain one
 * redistributed between subgraphs with height more than minimal. If there will be subgraphs left with height 
 * less than minimal (to big delta in case of too small container), one of minimal subgraphs should be hidden and
 * whole process restarted. It can be repeated as many times as necessary.
 * <li> 6. After each layout performed - except that performed by user - the exclamation panel should be
 * updated, because not all subgraphs may be visible.
 * <li> 7. If resizing process was invoked by user and during this process one of subgraph reaches its minimal
 * height and user continue to resize it, the other subgraph will be shrinked, according to their weights 
 * (value corresponding to rest of movement will be used).
 * <li> 8. If resizing occurs, the height diff is distributed proportional to subgraphs heights:
 * if subgraph is bigger - it loses more, if it's smaller - it loses less.
 * <li> 9. If new chart was added to the pane, it's height is set to minimal value, all other charts shrink
 * according to their weights. This happen despite pane height, which means that if pane height is
 * smaller than needed for all subgraphs, some of them should be hidden.
 * <li> 10. If container has height less than some minimal, the base subgraph should be shown, other charts
 * are hidden.
 * <li> 11. If preview mode is invoked, only two charts should be shown, that's the
 * reason why it should be handled specially.
 * </p>
 *
 */
public class SubgraphLayoutManager implements LayoutManager2 {
    private static final Logging log = Logging.getLogging(SubgraphLayoutManager.class);
    private static final int DIFF_EPSILON = 5;

    private final ChartContext context;
    private final Comparator<SubGraph> subgraphHeightAscComparator = new SubgraphHeightAscendingComparator();
    private final Rectangle bounds = new Rectangle();
    private final int dividerSize;
    private final Resizer resizer;
    private final ChartBehaviour behaviour;
    private final SubgraphMultiPane subgraphMultiPane;
    /**
     * Set by invalidateLayout and addLayoutComponent, and cleared after each layout pass, so the
     * next validateLayout redistributes even a small gap.
     */
    boolean revalidateLayout;

    static {
        // Debug output is off, so the debug-only branches, validateSizes included, do not run
        // unless it is enabled again.
        log.configureDebugEnabled(false);
    }

    public SubgraphLayoutManager(ChartContext context, ChartBehaviour behaviour, SubgraphMultiPane subgraphMultiPane) {
        this.context = context;
        this.behaviour = behaviour;
        this.subgraphMultiPane = subgraphMultiPane;
        resizer = new MultiResizer();
        dividerSize = SubgraphMultiPane.SPLITTER_HEIGHT;
    }

    /**
     * Sets bounds of the target component. 
     * @see LayoutManager2#layoutContainer(Container)
     * @see SubgraphLayoutManager#validateLayout()
     * @param bounds new bounds
     */
    private void setBounds(Rectangle bounds) {
        // Equal bounds mean no resize, so the current heights are kept.
        if (this.bounds.equals(bounds)) {
            return;
        }
        int delta = bounds.height - getHeight();
        this.bounds.setBounds(bounds);
        if (log.debugEnabled()) {
            log.debug("New bounds setted! Height: " + bounds.height + "; delta: " + delta);
        }
        // Moving from zero height to a real one gives no meaningful delta, so the gap is measured
        // against the subgraphs' own heights instead.
        if (delta == bounds.height) { // previous height was zero
            layoutOnResize(calculateHeightDiff());
        } else {
            layoutOnResize(delta);
        }
        // Any pending revalidation was covered by the layout just done.
        revalidateLayout = false;
    }

    /**
     * Returns actual height of the drawing bounds. Height can be 0 - this means that pane layout
     * was not performed yet.
     * @return actual height
     */
    private int getHeight() {
        return bounds.height;
    }

    /**
     * Checks wheter current position is correct, and if not - correcting it.
     * Works only for non-zero bounds.
     */
    private void validateLayout() {
        if (getHeight() == 0) {
            return;
        }
        int heightDiff = calculateHeightDiff();
        // Gaps of up to DIFF_EPSILON pixels are tolerated unless revalidateLayout forces a
        // relayout. Without the tolerance, rounding leftovers would cause a redistribution on
        // every layout pass.
        if (revalidateLayout || Math.abs(heightDiff) > DIFF_EPSILON) {
            layoutOnResize(heightDiff);
        }
        revalidateLayout = false;
    }

    private List<SubGraph> getVisibleSubgraphs() {
        return getSortedVisibleSubgraphs(null);
    }

    private List<SubGraph> getSortedVisibleSubgraphs(Comparator<SubGraph> comparator) {
        if (getSubgraphs().isEmpty()) {
            return Collections.emptyList();
        }
        List<SubGraph> result = new ArrayList<SubGraph>(getSubgraphs().size());
        for (SubGraph subgraph : getSubgraphs()) {
            if (subgraph.isVisible()) {
                result.add(subgraph);
            }
        }
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    private SubGraph getBaseSubgraph() {
        return context.getBaseSubgraph().getView();
    }

    /**
     * Returns minimapl chart height (e.g. it should be allowed to set chart height this value, and anything biggest).
     * @return minimal chart height
     */
    public static int getMinChartHeight(ChartBehaviour behaviour) {
        // Example: a minimal height of 60 with coefficient 1.5 gives 90.
        return round(behaviour.getMinimalSubgraphHeight() * behaviour.getBaseSubgraphHeightCoefficient());
    }

    /**
     * Returns minimal <b>pane</b> height (panel, where all subgraphs are located).
     * If pane has height less that returned one, only one chart can be shown.
     */
    private int getMinLayoutHeight() {
        // The minimum for the base subgraph depends on whether its model is hidden. Text height is
        // added on top; below this total only one subgraph fits.
        int result = getBaseSubgraph().getModel().isHidden() 
        	? behaviour.getMinimalSubgraphHeight() : getMinChartHeight(behaviour);
        return result + Utils.getTextHeight(context);
    }

    /**
     * Processes resizing, that was already started earlier.
     * @see MultiResizer#processResizing(int)
     * @param mousePos mouse coordinates (X for columns, Y for rows)
     */
    public void processResizing(int mousePos) {
        // Heights are applied only when the resizer reports a change.
        if (resizer.processResizing(mousePos)) {
            applySizesToSubgraphs(resizer.getCurrentSizes());
        }
    }

    /**
     * Starts resizing process.
     * @see MultiResizer#startResizing(CellInfo[], int, int)
     * @param index index of resized cell
     * @param mousePos mouse coordinate (X - for columns, Y - for rows)
     */
    public void startResizing(int index, int mousePos) {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        CellInfo[] cells = new CellInfo[visibleSubgraphs.size()];
        for (int i = 0; i < visibleSubgraphs.size(); i++) {
            SubGraph subgraph = visibleSubgraphs.get(i);
            // Cells are built in natural visible order, so index and the sizes returned by the
            // resizer refer to that order.
            cells[i] = new CellInfo(subgraph.getHeight(), getMinSubgraphHeight(subgraph, behaviour));
        }
        resizer.startResizing(cells, index, mousePos);
    }

    /**
     * Finishes resizing process.
     * @see MultiResizer#finishResizing()
     */
    public void finishResizing() {
        resizer.finishResizing();
    }

    /**
     * Returns maximum sub-graph count, that can be shown.
     * @return max available visible chart count
     */
    public int getMaxVisibleSubgraphCount() {
        if (context.isPreviewMode()) { // preview mode - always 2 subgraphs
            return 2;
        }
        if (getHeight() < getMinLayoutHeight()) {
            return 1;
        }
        double baseSubgraphCorrection = getBaseSubgraph().getModel().isHidden() 
        		? 0 : behaviour.getBaseSubgraphHeightCoefficient() - 1;
        double minimalSubgraphHeight = behaviour.getMinimalSubgraphHeight();
        // The base subgraph counts as coefficient units of minimal height, so its extra units are
        // subtracted. Example: height 500, minimal 100, coefficient 2: (int)(5 - 1) = 4. With a
        // 4-pixel divider the second pass gives (500 - 12) / 100 - 1 = 3.88, which is 3.
        int countWithoutDividers = (int) (getHeight() / minimalSubgraphHeight - baseSubgraphCorrection);
        // Zero or one subgraph needs no divider, so that count is returned unchanged. It can be 0
        // or less for a very low pane.
        if (countWithoutDividers <= 1) {
        	return countWithoutDividers;
        }
        double countWithDividers = (getHeight() - (countWithoutDividers - 1) * dividerSize) / minimalSubgraphHeight;
        return (int) (countWithDividers - baseSubgraphCorrection);
    }

    private List<SubGraph> getSubgraphs() {
        return subgraphMultiPane.getSubgraphs();
    }

    /**
     * Sets heights for <b>visible</b> subgraphs
     * @param sizes new heights, one per visible subgraph in natural order
     */
    private void applySizesToSubgraphs(int... sizes) {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        assert sizes.length == visibleSubgraphs.size();
        for (int i = 0; i < sizes.length; i++) {
            setSubgraphHeight(visibleSubgraphs.get(i), sizes[i]);
        }
    }

    private void fireLayoutChanged() {
        context.getEventManager()
        	.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.LAYOUT_CHANGED));
    }

    /**
     * Counts available size at the present moment (this value is calculated according to our rules:
     * it is EXCLUDING DIVIDERS size.
     * Works only for non-zero height.
     * @param visibleSubgraphs list of the visible subgraphs
     * @return available size (excluding dividers)
     */
    private int countAvailableSize(List<SubGraph> visibleSubgraphs) {
        return getHeight() - calculateTotalDividersSize(visibleSubgraphs.size(), dividerSize);
    }

    private static int getDefaultHeight(SubGraph subgraph, double unitSize, ChartBehaviour behaviour) {
        return round(unitSize * getSubgraphWeight(subgraph, behaviour));
    }

    /**
     * Sets single subgraph height. Position may be incorrect, but will be corrected during next 
     * {@link SubgraphLayoutManager#validateLayout()} procedure.
     */
    private void setSubgraphHeight(SubGraph subgraph, int height) {
        subgraph.setSize(new Dimension(bounds.width, height));
    }

    /**
     * Checks wheither heights of all visible subgraphs are default. 
     * Works for non-zero height only.
     *
     * @return <b>true</b> if heights are default and <b>false</b> otherwise.
     */
    public boolean isDefaultSizes() {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        double totalWeight = countTotalWeight(visibleSubgraphs);
        int availableSize = countAvailableSize(visibleSubgraphs);
        // Example: 400 px available, three visible subgraphs and base coefficient 2 give a total
        // weight of 4 and a unit of 100. The base subgraph then gets 200 and each of the others
        // 100.
        double unitSize = availableSize / totalWeight;
        boolean defaultSizes = true;
        for (SubGraph subgraph : visibleSubgraphs) {
            // A difference of up to 3 px per subgraph still counts as default, which allows for
            // rounding.
            defaultSizes &= Math.abs(subgraph.getHeight() - getDefaultHeight(subgraph, unitSize, behaviour)) <= 3;
        }
        return defaultSizes;
    }

    /**
     * Sets default sizes to the visible subgraphs. Works only for non-zero height.
     */
    public void resetSizesToDefault() {
        // Returning early avoids firing LAYOUT_CHANGED when nothing would change.
        if (isDefaultSizes()) {
            return;
        }
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        double totalWeight = countTotalWeight(visibleSubgraphs);
        int availableSize = countAvailableSize(visibleSubgraphs);
        double unitSize = availableSize / totalWeight;
        for (SubGraph subgraph : visibleSubgraphs) {
            setSubgraphHeight(subgraph, getDefaultHeight(subgraph, unitSize, behaviour));
        }
        fireLayoutChanged();
    }

    private double countTotalWeight(List<SubGraph> visibleSubgraphs) {
        SubGraph baseSubgraph = getBaseSubgraph();
        // The base subgraph adds coefficient - 1 extra units unless its model is hidden. Every
        // other visible subgraph weighs 1.
        return baseSubgraph.getModel().isHidden() 
        		? visibleSubgraphs.size() : visibleSubgraphs.size() + behaviour.getBaseSubgraphHeightCoefficient() - 1;
    }

    private boolean showAsManyGraphsAsPossible() {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        int subgraphsDelta = getMaxVisibleSubgraphCount() - visibleSubgraphs.size();
        if (log.debugEnabled()) {
            String messageTemplate = "Show as many graphs as possible: visibleSubCount = %d";
            log.debug(String.format(messageTemplate, visibleSubgraphs.size()));
        }
        // More subgraphs are shown only if there is room and the model holds subgraphs that are
        // not visible. True is returned even when no candidate was found.
        if (subgraphsDelta > 0 && context.getChartModel().getSubgraphModels().values().size() > visibleSubgraphs.size()) {
            // Restored subgraphs start at the smallest weighted height of the subgraphs whose
            // models are not hidden.
            int height = getMinimalVisibleSubgraphHeight();
            for (; subgraphsDelta > 0; subgraphsDelta--) {
                SubGraph candidateForShow = getCandidateForShow();
                if (candidateForShow == null) {
                    break;
                }
                setSubgraphHeight(candidateForShow, height);
                candidateForShow.setVisible(true);
                if (log.debugEnabled()) {
                    log.debug("Subgraph restored from hidden state: " + candidateForShow);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Performs layout update when size of the drawing bounds is changed.
     *
     * @param sizeDelta delta of unpresented size - may be not zero, zero or in case the layout should be updated
     * due to other reasons (e.g. subgraph height is less than needed).
     */
    private void layoutOnResize(int sizeDelta) {
        // When the pane grows, hidden subgraphs are shown again first. The delta is then
        // recomputed because the restored subgraphs already took part of the new space.
        if (sizeDelta > 0 && showAsManyGraphsAsPossible()) {
            sizeDelta = calculateHeightDiff();
        }
        while (true) {
            List<SubGraph> visibleSubgraphs = getSortedVisibleSubgraphs(subgraphHeightAscComparator);
            // With a single visible subgraph there is nothing to distribute, so it takes the whole
            // delta without any minimum check.
            if (visibleSubgraphs.size() == 1) {
                context.getExclamation().updateMessages();
                SubGraph subgraph = visibleSubgraphs.get(0);
                setSubgraphHeight(subgraph, round(subgraph.getHeight() + sizeDelta));
                return;
            }
            int totalHeight = calculateSubgraphsHeight(visibleSubgraphs);
            boolean repeat = false;
            int expectedNextTotalHeight = round(totalHeight + sizeDelta);
            int[] temporarySizes = new int[visibleSubgraphs.size()];
            List<SubGraph> visibleSubGraphInNaturalOrder = getVisibleSubgraphs();
            int indexOfHighest = 0;
            for (SubGraph subgraph : visibleSubgraphs) {
                int heightBeforeResize = subgraph.getHeight();
                // here we have "ideal" height, which is NOT rounded
                double unitDelta = (double) heightBeforeResize / totalHeight * sizeDelta;
                double newHeight = subgraph.getHeight() + unitDelta;
                double remainedDelta = 0;
                int minHeight = getMinSubgraphHeight(subgraph, behaviour);
                if (newHeight < minHeight) {
                    remainedDelta = newHeight - minHeight;
                    newHeight = minHeight;
                }
                // here we have height, which was rounded
                int roundedHeight = round(newHeight);
                int i = visibleSubGraphInNaturalOrder.indexOf(subgraph);
                // Sizes are stored in natural order because applySizesToSubgraphs maps them onto
                // getVisibleSubgraphs() by index.
                temporarySizes[i] = roundedHeight;
                sizeDelta -= unitDelta;
                totalHeight -= heightBeforeResize;
                sizeDelta += remainedDelta;
                if (roundedHeight > temporarySizes[indexOfHighest]) {
                    indexOfHighest = i;
                }
            }
            // For the last subgraph the share equals the whole remaining delta, so sizeDelta only
            // stays non-zero when even that subgraph hit its minimum. The space cannot be found,
            // so one subgraph is hidden and the loop starts again with the delta recomputed for
            // the reduced set.
            if (!TosMath.isZero(sizeDelta)) {
                repeat = true;
                if (log.debugEnabled()) {
                    log.debug("Not all of sizeDelta was used. Remained delta: " + sizeDelta);
                    log.debug("One of minimal subgraphs will be hidden");
                }
                SubGraph candidateForHide = getCandidateForHide();
                candidateForHide.setVisible(false);
                sizeDelta =  calculateHeightDiff();
            }
            if (!repeat) {
                int actualNextTotalHeight = 0;
                for (int newSize : temporarySizes) {
                    actualNextTotalHeight += newSize;
                }
                // The rounding rest from the per-subgraph rounding goes to the tallest result, so
                // the heights sum exactly to the expected total.
                if (actualNextTotalHeight != expectedNextTotalHeight) {
                    temporarySizes[indexOfHighest] += expectedNextTotalHeight - actualNextTotalHeight;
                }
                applySizesToSubgraphs(temporarySizes);
                context.getExclamation().updateMessages();
                if (log.debugEnabled()) {
                    validateSizes();
                }
                return;
            }
        }
    }

    /**
     * Calculates delta between expected sum of the heights of the <b>visible</b>
     * subgraphs and their real heights. Works only for non-zero total height ({@link SubgraphLayoutManager#getHeight()} > 0).
     * @return delta between current and expected heights
     */
    private int calculateHeightDiff() {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        int subgraphsHeight = calculateSubgraphsHeight(visibleSubgraphs);
        int expectedHeight = countAvailableSize(visibleSubgraphs);
        // A positive result means unused space; a negative one means the subgraphs overflow the
        // available height.
        return expectedHeight - subgraphsHeight;
    }

    /**
     * Validates height distribution, and logs protocol.
     * Works only for non-zero total height ({@link SubgraphLayoutManager#getHeight()} > 0).
     */
    private void validateSizes() {
        List<SubGraph> visibleSubgraphs = getVisibleSubgraphs();
        int subgraphsHeight = 0;
        for (SubGraph subgraph : visibleSubgraphs) {
            subgraphsHeight += subgraph.getHeight();
        }
        int expectedHeight = countAvailableSize(visibleSubgraphs);
        log.debug("Validation: expected = " + expectedHeight + "; real = " + subgraphsHeight
                + "; diff = " + (expectedHeight - subgraphsHeight));
    }

    /**
     * Returns first hidden subgraph (other than the base one), which has a base indicator not hidden in Z.
     * If there are no such subgraphs - returns null.
     *
     * @return reference to the subgraph, that should be shown next.
     */
    private SubGraph getCandidateForShow() {
        List<SubGraph> subGraphs = getSubgraphs();
        // Subgraphs are shown again top-down in list order, while getCandidateForHide hides
        // bottom-up, so the lowest ones are the first to disappear.
        for (SubGraph subgraph : subGraphs) {
            Indicator baseIndicator = subgraph.getModel().getBaseIndicator();
            if (!subgraph.isVisible() && subgraph != getBaseSubgraph()
                    && baseIndicator != null && !baseIndicator.isHiddenZ()) {
                return subgraph;
            }
        }
        return null;
    }

    /**
     * Returns last visible subgraph for hide. The base chart will <b>never</b> be hidden (but may be shown).
     */
    private SubGraph getCandidateForHide() {
        // Searches from the end, skipping the base subgraph. Returns null when only the base
        // subgraph is visible.
        for (int i = getSubgraphs().size() - 1; i >= 0; i--) {
            SubGraph subgraph = getSubgraphs().get(i);
            if (subgraph.isVisible() && subgraph != getBaseSubgraph()) {
                return subgraph;
            }
        }
        return null;
    }

    /**
     * Returns minimal weighted height among subgraphs whose models are not hidden. If there are no
     * such subgraphs - 0 is returned.
     * @return minimal weighted height among non-hidden subgraphs
     */
    private int getMinimalVisibleSubgraphHeight() {
        int min = Integer.MAX_VALUE;
        for (SubGraph subgraph : getSubgraphs()) {
            if (subgraph.getModel().isHidden()) {
                continue;
            }
            int height = getSubgraphWeightedHeight(subgraph, behaviour);
            if (height < min) {
                min = height;
            }
        }
        // 0 means there was no subgraph whose model is not hidden.
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /**
     * Returns absolute minimal subgraph height.
     */
    private static int getMinSubgraphHeight(SubGraph subgraph, ChartBehaviour behaviour) {
        // Truncated rather than rounded. Example: minimal 50 with coefficient 1.5 gives 75.
        return (int) (behaviour.getMinimalSubgraphHeight() * getSubgraphWeight(subgraph, behaviour));
    }

    private static double getSubgraphWeight(SubGraph subgraph, ChartBehaviour behaviour) {
        return subgraph.getModel().isPriceSubgraph() 
        		? behaviour.getBaseSubgraphHeightCoefficient() : 1;
    }

    /**
     * Returns height, which already considers subgraph <b>weight</b>.
     * @param subgraph subgraph, which height should be returned
     * @return calculated height for subgraph according to subgraph.
     */
    private static int getSubgraphWeightedHeight(SubGraph subgraph, ChartBehaviour behaviour) {
        // Dividing by the weight puts price and other subgraphs on the same scale, so they can be
        // compared.
        return round(subgraph.getHeight() / getSubgraphWeight(subgraph, behaviour));
    }

    private static int round(double value) {
        return (int) Math.round(value);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        // The preferred size is always the container's current size.
        return new Dimension(parent.getWidth(), parent.getHeight());
    }

    public Dimension minimumLayoutSize(Container parent) {
        return null;
    }

    /**
     * Lays out visible subgraphs and dividers of the target pane.
     * @param target - value that should be laid out
     */
    public void layoutContainer(Container target) {
        // skip layout if the chart is already closed
        if (context.getEventManager().getChart().isClosed()) { 
            return;
        }
        // This manager keeps its state for one pane and cannot lay out any other container.
        if (target != subgraphMultiPane) {
            throw new IllegalArgumentException("Wrong container for layout");
        }
        List<SubGraph> subgraphs = getSubgraphs();
        if (subgraphs.isEmpty()) {
            return;
        }

        // load new sizes if it is needed
        Rectangle targetBounds = target.getBounds();
        // An empty rectangle would store a zero height, which the height calculations here do not
        // work with.
        if (targetBounds.isEmpty()) {
            return;
        }
        setBounds(targetBounds);
        // During a user drag the resizer owns the heights, so correcting them here would fight the
        // mouse.
        if (!resizer.isResizingInProcess()) {
            validateLayout();
        }

        // perform actual layout
        int yOffset = 0;
        int xOffset = target.getX();
        int dividerOffset = context.isLeftAxisVisible() 
            	? Utils.getYAxisWidth(context, false) + xOffset : xOffset;
        List<? extends Component> dividers = subgraphMultiPane.getDividers();
        // hide all dividers
        for (Component divider : dividers) {
            divider.setSize(0, 0);
        }
        int subgraphAmount = subgraphs.size();
        ListIterator<SubGraph> subgraphIterator = subgraphs.listIterator(subgraphAmount);
        int lastVisibleSubgraphIndex = subgraphAmount - 1;
        // Walks back from the end past hidden subgraphs to find the last visible one, which gets
        // no divider below it.
        while (subgraphIterator.hasPrevious() && !subgraphIterator.previous().isVisible()) {
            lastVisibleSubgraphIndex--;
        }
        int indicatorPanelWidth = 0;

        for (int i = 0; i < subgraphAmount; i++) {
            SubGraph subgraph = subgraphs.get(i);
            if (subgraph.isVisible()) {
                boolean isLastSubgraph = i >= lastVisibleSubgraphIndex;
                // The last visible subgraph stretches to the bottom edge, absorbing rounding
                // leftovers from the stored heights.
                int height = isLastSubgraph ? getHeight() - yOffset : subgraph.getHeight(); // adjust for rounding
                subgraph.setBounds(xOffset, yOffset, targetBounds.width, height);
                // works fine with IndicatorPanel: causes paint and updates YAxis
                subgraph.validate();
                yOffset += subgraph.getHeight();
                int width = subgraph.getIndicatorPanel().getWidth();
                if (indicatorPanelWidth == 0) {
                    indicatorPanelWidth = width;
                }
                // Every visible subgraph is expected to have the same indicator panel width,
                // because a single pixel amount is set from it below.
                assert (width == indicatorPanelWidth);
                if (isLastSubgraph) {
                    break;
                }
                // Divider i sits directly below subgraph i, so the divider list is indexed like
                // the subgraph list. Dividers after hidden subgraphs keep the zero size set above.
                dividers.get(i).setBounds(dividerOffset, yOffset, width, SubgraphMultiPane.SPLITTER_HEIGHT);
                yOffset += SubgraphMultiPane.SPLITTER_HEIGHT;
            }
        }
        context.getBaseModel().setPixelAmount(indicatorPanelWidth);
    }

    /**
     * Invoked when new subgraph is added to the master.
     * If the newly added subgraph is lower than its absolute minimal height, it gets the minimal visible height
     * and the layout is marked for revalidation.
     * @param comp reference to the added subgraph
     * @param constraints - constraints (not used)
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (!(comp instanceof SubGraph)) {
            return;
        }
        SubGraph subGraph = (SubGraph) comp;
        int absoluteMinSubgraphHeight = getMinSubgraphHeight(subGraph, behaviour);
        int minVisibleHeight = getMinimalVisibleSubgraphHeight(); // may be absoluteMinSubgraphHeight
        // Zero means no subgraph has a model that is not hidden, so the subgraph's own absolute
        // minimum is used.
        if (minVisibleHeight == 0) {
            minVisibleHeight = absoluteMinSubgraphHeight;
        }

        // A subgraph that already has a usable height keeps it. Only a new or too-small one is
        // given the smallest weighted height among shown subgraphs, and a relayout is forced.
        if (subGraph.getHeight() >= absoluteMinSubgraphHeight) {
            // looks like sizes is already set
            return;
        }
    	
        revalidateLayout = true;
        
        // will set height of the newly added subgraph
        subGraph.setSize(new Dimension(1, minVisibleHeight));
    }

    public Dimension maximumLayoutSize(Container target) {
        return null;
    }

    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    public void invalidateLayout(Container target) {
        revalidateLayout = true;
    }

    private static int calculateTotalDividersSize(int visibleSubgraphsCount, int dividerSize) {
        // n visible subgraphs need n - 1 dividers; zero or one need none.
        return visibleSubgraphsCount < 2 ? 0 : (visibleSubgraphsCount - 1) * dividerSize;
    }

    private static int calculateSubgraphsHeight(List<SubGraph> subgraphs) {
        int totalHeight = 0;
        for (SubGraph subgraph : subgraphs) {
            totalHeight += subgraph.getHeight();
        }
        return totalHeight;
    }

    private class SubgraphHeightAscendingComparator implements Comparator<SubGraph> {
        /**
         * Orders by weighted height, so the base subgraph is compared by its units rather than its
         * pixels.
         */
        public int compare(SubGraph subgraph1, SubGraph subgraph2) {
            int height1 = getSubgraphWeightedHeight(subgraph1, behaviour);
            int height2 = getSubgraphWeightedHeight(subgraph2, behaviour);
            if (height1 == height2) {
                return 0;
            } else {
                return height1 < height2 ? -1 : 1;
            }
        }
    }
}
