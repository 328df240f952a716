/*
 * Adds corporate actions and CNBC videos to symbol subgraphs: tooltips, painters, double-click
 * links and context menu entries. Each entry point first checks, through needCorporateActions,
 * that the subgraph holds a SYMBOL indicator, and then reads the mixin model's visibility flags.
 * Hit-testing under the pointer is delegated to static finders on CnbcPainter and
 * CorporateActionsPainter. Click and menu handling share collectAvailableActions, which merges the
 * links of every corporate action under the pointer into one action per link name.
 */
package com.fenvetro.toschart.corporateactions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.corporateactions.action.OpenLinkAction;
import com.fenvetro.toschart.corporateactions.action.OpenLinkActionName;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLafOwner;
import com.fenvetro.toschart.corporateactions.painters.CnbcPainter;
import com.fenvetro.toschart.corporateactions.painters.CorporateActionsPainter;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * SubgraphMixin displaying corporate actions (company news) on charts
 *
 * @param <I> IndicatorModel
 * @param <L> CorporateActionsLafOwner
 */
public class CorporateActionsMixin<I extends IndicatorModel, L extends CorporateActionsLafOwner>
    extends SubgraphMixin<I, L> implements ContextMenuProvider<I, L> {

    private static final String CNBC_VIDEO_TOOLTIP_PATTERN =
        LocalizerHook.getString_u("toschart.corporateactions.CorporateActionsMixin.CnbcVideoTooltipPattern",
            "Video: %1$s on %2$s"); //%1$s - title, %2$s - formatted video time

    private final CorporateActionsMixinModel model;
    private final AnchorKeyProvider anchorKeyProvider;

    /**
     * The model supplies the visibility flags that every method reads. The anchor key provider is
     * passed only to the CNBC painter and its finder.
     */
    public CorporateActionsMixin(CorporateActionsMixinModel model, AnchorKeyProvider anchorKeyProvider) {
        this.model = model;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraph, Point2D local,
        VisibleChartData visibleData, ConvertersAndFormatters converters) {
        if (!needCorporateActions(subgraph)) {
            return Collections.emptyList();
        }
        // A CNBC video under the pointer takes precedence. If videos are shown but none is hit,
        // the code falls through to the corporate actions tooltip.
        if (model.isCnbcVideoShown()) {
            Optional<ChartedVideo> cnbcVideoOpt = CnbcPainter.findActiveChartedVideo(
                lafOwner, local, visibleData, converters, anchorKeyProvider);
            //if cnbc is shown, pierced by mouse pointer and we has the data - it's cnbc tooltip; otherwise - corporate actions tooltip
            if (cnbcVideoOpt.isPresent()) {
                ChartedVideo cnbcVideo = cnbcVideoOpt.get();
                ChartFormatter timeFormatter = converters.getYFormatter(null);
                String videoTimeStr = timeFormatter.formatTime(cnbcVideo.getTime());
                // The video time is formatted by the Y formatter's formatTime.
                String tooltipStr = String.format(CNBC_VIDEO_TOOLTIP_PATTERN,
                    cnbcVideo.getTitle(), videoTimeStr);

                return Collections.singletonList(HtmlPiece.rawText(tooltipStr));
            }
        }
        if (model.isCorporateActionsShown()) {
            // Builds one tooltip piece per corporate action under the pointer, in the order the
            // finder returns them. If there are none, the list is empty.
            List<CorporateActionInfo> visibleCorporateActionInfos = CorporateActionsPainter.findCorporateActionsUnderMouse(
                lafOwner, local, visibleData, converters);
            List<HtmlPiece> tooltip = new ArrayList<>();
            for (CorporateActionInfo corporateAction : visibleCorporateActionInfos) {
                tooltip.add(corporateAction.getTooltip());
            }
            return tooltip;
        }
        return Collections.emptyList();
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> subgraph, ConvertersAndFormatters converters) {
        if (!needCorporateActions(subgraph)) {
            return Collections.emptySet();
        }
        // Adds up to two painters, each wrapped by Prioritized.create. CNBC videos get priority
        // 850 and corporate actions 600. If both flags are off, the set is empty.
        Set<Prioritized<BackgroundPainter<? super L>>> painters = new HashSet<>();
        if (model.isCnbcVideoShown()) {
            painters.add(Prioritized.create(850, new CnbcPainter(converters, anchorKeyProvider)));
        }
        if (model.isCorporateActionsShown()) {
            painters.add(Prioritized.create(600, new CorporateActionsPainter(converters)));
        }
        return Collections.unmodifiableSet(painters);
    }

    /**
     * Returns true as soon as any indicator has type SYMBOL, and false for a subgraph with no
     * indicators.
     */
    public static <I extends IndicatorModel> boolean needCorporateActions(SubgraphModel<I> subgraph) {
        for (IndicatorModel indicator : subgraph.getIndicators()) {
            IndicatorType type = indicator.getType();
            if (type == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }

    /**
     * In case of double click pierced by one or several corporate actions we're opening the first available link
     * in this order:
     * {@link com.fenvetro.toschart.corporateactions.action.OpenLinkActionName#GO_TO_SITE},
     * {@link com.fenvetro.toschart.corporateactions.action.OpenLinkActionName#LISTEN_ONLINE},
     * {@link com.fenvetro.toschart.corporateactions.action.OpenLinkActionName#READ_PRESS_RELEASE}
     */
    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<I> subgraph,
        ClickEventType eventType, MouseEvent event,
        VisibleChartData visibleChartData, ConvertersAndFormatters converters) {
        // Any click type other than a left double click yields null, meaning no action from this
        // mixin.
        if (eventType != ClickEventType.DOUBLE_LEFT_CLICK) {
            return null;
        }
        Map<OpenLinkActionName, OpenLinkAction> availableActions =
            collectAvailableActions(lafOwner, subgraph, event, visibleChartData, converters);
        if (availableActions != null && !availableActions.isEmpty()) {
            OpenLinkActionName[] actionNames = {
                OpenLinkActionName.GO_TO_SITE,
                OpenLinkActionName.LISTEN_ONLINE,
                OpenLinkActionName.READ_PRESS_RELEASE,
            };

            // Only these three names are checked, in this order. The first one present is returned
            // alone with priority 800, and any other available link names are not offered here.
            for (OpenLinkActionName actionName : actionNames) {
                Action action = availableActions.get(actionName);
                if (action != null) {
                    return new Prioritized<>(800, Collections.singletonList(action));
                }
            }
        }
        //None of the listed link actions is available
        return null;
    }

    /**
     * Returns collection of {@link JMenuItem} with available {@link OpenLinkAction}.
     */
    @Override
    public List<ContextMenuBlock> createContextMenuItems(L lafOwner, SubgraphModel<I> subgraph,
        MouseEvent e, VisibleChartData visibleChartData, ConvertersAndFormatters converters) {
        // Both null and an empty map mean there is nothing to offer, and both give an empty menu.
        Map<OpenLinkActionName, OpenLinkAction> availableActions =
            collectAvailableActions(lafOwner, subgraph, e, visibleChartData, converters);
        if (availableActions == null || availableActions.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Builds one menu item per link name in the EnumMap's enum declaration order. The
            // first item, whose key comes earliest in that order, is marked as the default action,
            // and the map is non-empty on this branch.
            List<JMenuItem> menuItems = Collections.unmodifiableList(
                availableActions.values().stream().map(JMenuItem::new).collect(Collectors.toList()));
            RegularContextMenuLogic.markMenuItemAsDefaultAction(menuItems.get(0));
            return Collections.singletonList(new SimpleContextMenuBlock("CORPORATE_ACTION", menuItems));
        }
    }

    /**
     * Returns null when the subgraph has no symbol, corporate actions are hidden, or nothing is
     * under the pointer. Otherwise it returns a possibly empty map of usable links.
     */
    private Map<OpenLinkActionName, OpenLinkAction> collectAvailableActions(L lafOwner, SubgraphModel<I> subgraph,
        MouseEvent e, VisibleChartData visibleChartData, ConvertersAndFormatters converters) {
        if (!needCorporateActions(subgraph) || !model.isCorporateActionsShown()) {
            //It's not a symbol subgraph or corporate actions are not shown
            return null;
        }
        //Collecting all links for all corporate actions under click
        Point point = e.getPoint();
        List<CorporateActionInfo> visibleCorporateActionInfos = CorporateActionsPainter.findCorporateActionsUnderMouse(
            lafOwner, point, visibleChartData, converters);
        if (visibleCorporateActionInfos.isEmpty()) {
            return null;
        }
        //Putting into map to keep one action per link name
        Map<OpenLinkActionName, OpenLinkAction> availableActions = new EnumMap<>(OpenLinkActionName.class);
        for (CorporateActionInfo corporateAction : visibleCorporateActionInfos) {
            Map<OpenLinkActionName, String> links = corporateAction.getLinks();
            for (Map.Entry<OpenLinkActionName, String> link : links.entrySet()) {
                // Null, empty and whitespace-only links are skipped, so an action whose links are
                // all blank adds nothing.
                if (link.getValue() != null && !link.getValue().trim().isEmpty()) {
                    // A later corporate action overwrites an earlier one with the same link name.
                    // For example, if two overlapping actions both have GO_TO_SITE, only the
                    // second one's link is kept.
                    availableActions.put(link.getKey(), new OpenLinkAction(link));
                }
            }
        }
        return availableActions;
    }

}
