/*
 * Supplies a context-menu block with at most one entry, "Customize...", which opens
 * LikefolioSettingsDialog for the held stats content, model and look-and-feel owner. A new item is
 * built on each getMenuItems call, and the block adds nothing when no stats content is present.
 */
package com.fenvetro.toschart.likefolio.widget;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.likefolio.api.StatsContent;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LikefolioCustomizeMenuBlock implements ContextMenuBlock {
    /**
     * This is the fixed id returned by getId and is marked as not for translation.
     */
    @NonNls
    private static final String BLOCK_ID = "LIKEFOLIO_CUSTOMIZE";
    /**
     * The label is resolved once when the class loads.
     */
    private static final String CUSTOMIZE_ITEM_TEXT =
            LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioCustomizeMenuBlock.CustomizeMenu", "Customize...");

    private final StatsContent companyInfo;
    private final LikefolioModel model;
    private final LikefolioLafOwner lafOwner;

    public LikefolioCustomizeMenuBlock(LikefolioModel model, StatsContent companyInfo,
                                       LikefolioLafOwner lafOwner) {
        this.companyInfo = companyInfo;
        this.model = model;
        this.lafOwner = lafOwner;
    }

    @NotNull
    @Override
    public String getId() {
        return BLOCK_ID;
    }

    @Override
    public List<JMenuItem> getMenuItems() {
        List<JMenuItem> items = new ArrayList<>();
        // A null companyInfo yields an empty list, so the menu shows no entry.
        if (companyInfo != null) {
            JMenuItem customize = new JMenuItem(CUSTOMIZE_ITEM_TEXT, lafOwner.getLikefolioLaf().getCustomizeIcon());
            // The dialog receives the clicked item as the event source.
            customize.addActionListener(e -> LikefolioSettingsDialog.show(e.getSource(), companyInfo, model, lafOwner));
            items.add(customize);
        }

        return items;
    }

}
