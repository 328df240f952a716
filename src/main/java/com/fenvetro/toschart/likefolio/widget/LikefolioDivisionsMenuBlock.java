package com.fenvetro.toschart.likefolio.widget;

import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.likefolio.api.StatsContent;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * One checkbox per division of the company, initialised from the model. The UI never lets the last
 * selected division be unchecked.
 */
public class LikefolioDivisionsMenuBlock implements ContextMenuBlock {
    @NonNls
    private static final String BLOCK_ID = "LIKEFOLIO_DIVISIONS";

    private final LikefolioModel model;
    private final StatsContent companyInfo;

    public LikefolioDivisionsMenuBlock(LikefolioModel model, StatsContent companyInfo) {
        this.model = model;
        this.companyInfo = companyInfo;
    }

    @NotNull
    @Override
    public String getId() {
        return BLOCK_ID;
    }

    @Override
    public List<JMenuItem> getMenuItems() {
        // Without company info there are no divisions to offer.
        if (companyInfo == null)
            return Collections.emptyList();

        List<JMenuItem> menuItems = new ArrayList<>();

        // Divisions
        menuItems.addAll(createDivisionsItems(companyInfo));
        return menuItems;
    }

    private List<JCheckBoxMenuItem> createDivisionsItems(StatsContent companyInfo) {
        List<JCheckBoxMenuItem> divisionItems = new ArrayList<>();
        // Shared by every listener created in this call. The same list object is handed to
        // setShownDivisions on each click.
        List<Integer> selectedDivisionIds = new ArrayList<>();
        companyInfo.getDivisionInfos().forEach(division -> {
            boolean isDivisionShown = model.isDivisionShown(division.getId());
            if (isDivisionShown)
                selectedDivisionIds.add(division.getId());
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(division.getName(), isDivisionShown);
            menuItem.addActionListener(e -> {
                // As soon as user selects the division - its id is added to the selected ids list
                // otherwise - it is removed from the list.
                // So `selectedDivisionIds` variable just reflects what divisions shall be visible after
                // user changes menu items
                if (menuItem.isSelected())
                    selectedDivisionIds.add(division.getId());
                else
                    selectedDivisionIds.remove((Integer)division.getId());

                // Then we do some post-processing in order not to deselect all items
                keepOneItemSelected(divisionItems);

                // Pass list of selected divisions to the model
                model.setShownDivisions(selectedDivisionIds);
            });
            divisionItems.add(menuItem);
        });

        // Finally we do one more post-processing so there is no case when all divisions are deselected
        keepOneItemSelected(divisionItems);

        return divisionItems;
    }

    /**
     * First re-enables every selected item through peek, which collect always runs, then disables
     * the item only when it is the sole selection.
     */
    private static void keepOneItemSelected(List<JCheckBoxMenuItem> menuItems) {
        List<JCheckBoxMenuItem> selectedItems = menuItems.stream()
                .filter(AbstractButton::isSelected)
                .peek(item -> item.setEnabled(true))
                .collect(Collectors.toList());
        // If there is only one selected toggle - disallow user to deselect it
        // Otherwise disallow nothing
        if (selectedItems.size() == 1)
            selectedItems.get(0).setEnabled(false);
    }
}
