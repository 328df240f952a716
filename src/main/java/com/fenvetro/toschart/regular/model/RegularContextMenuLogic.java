package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuLogic;
import com.fenvetro.toschart.contextmenu.ContextMenuUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

@NonNls
public class RegularContextMenuLogic implements ContextMenuLogic {

    /**
     * Property that marks menu item that is considered default action for the context menu group,
     * which will be highlighted with bold.
     */
    private static final String DEFAULT_ACTION_PROPERTY = "DEFAULT ACTION PROPERTY";

    /**
     * Bold is applied only to marked items in the first block of the final menu, and only if they
     * are enabled and not submenus.
     */
    public static void markMenuItemAsDefaultAction(JMenuItem menuItem) {
        menuItem.putClientProperty(DEFAULT_ACTION_PROPERTY, true);
    }
    
    public static final String SYMBOL = "SYMBOL"; // just `regular` context menu 
    public static final String STUDY = "STUDY"; // study context menu for specific study
    public static final String STRATEGY = "STRATEGY"; // study context menu for specific strategy
    public static final String CORPORATE_ACTION = "CORPORATE_ACTION"; // corporate action context menu
    public static final String ACTIVE_DRAWING = "ACTIVE_DRAWING"; // group of options for already existing drawings
    public static final String PATTERN = "PATTERN"; // pattern option
    public static final String ORDER = "ORDER"; // dom order slot option
    public static final String ZERO_LINE = "ZERO_LINE"; // zero line option
    public static final String ADD_DRAWING = "ADD_DRAWING"; // drawing creation and deletion option group
    public static final String ALL_DRAWINGS = "ALL_DRAWINGS"; // drawings editing option group
    public static final String TRADING = "TRADING"; // global dom and quick trade options
    public static final String MAIN_SETTINGS = "MAIN_SETTINGS"; // global settings
    public static final String SCALING = "SCALING"; // global scaling
    /**
     * The id is "UNDO", not the constant's name; blocks must use this value to be found.
     */
    public static final String UNDO_REDO = "UNDO";

    //default item order of menu blocks
    private static final List<String> DEFAULT_MENU_ORDER = Arrays.asList(
        SCALING,
        UNDO_REDO,
        ADD_DRAWING,
        ALL_DRAWINGS,
        TRADING,
        MAIN_SETTINGS);
    
    @Override
    public List<ContextMenuBlock> apply(List<ContextMenuBlock> blocks) {
        // Groups blocks by id in first-seen order; several blocks sharing an id stay together in
        // their input order.
        Map<String, List<ContextMenuBlock>> blocksMap = blocks.stream()
            .collect(Collectors.groupingBy(ContextMenuBlock::getId, LinkedHashMap::new, Collectors.toList()));

        List<String> blockNames = chooseBlockNames(blocksMap);
        return collectMenuBlocks(blocksMap, blockNames);
    }

    /**
     * Order of entries matters: layouts of all matching ids are merged in this order, and a
     * repeated id keeps its first position.
     */
    private static final Map<String, List<String>> CUSTOM_MENUS = new LinkedHashMap<>();

    //menu layout mapped by block id
    static {
        //if 'ACTIVE_DRAWING' is in context menu show 'ACTIVE_DRAWING' 'ADD_DRAWING' 'ALL_DRAWINGS' 'TRADING' blocks
        CUSTOM_MENUS.put(ACTIVE_DRAWING, Arrays.asList(ACTIVE_DRAWING, ADD_DRAWING, ALL_DRAWINGS, TRADING));
        
        // ORDER is not in its own layout, so the ORDER block's items are not put in the menu; only
        // TRADING is.
        CUSTOM_MENUS.put(ORDER, Collections.singletonList(TRADING));
        
        //if 'STUDY' is in context menu show 'STUDY' 'ADD_DRAWING' 'TRADING' blocks
        CUSTOM_MENUS.put(STUDY, Arrays.asList(STUDY, ADD_DRAWING, TRADING));

        //if 'STRATEGY' is in context menu show 'STRATEGY' 'ADD_DRAWING' 'TRADING' blocks
        CUSTOM_MENUS.put(STRATEGY, Arrays.asList(STRATEGY, ADD_DRAWING, TRADING));

        //if 'PATTERN' is in context menu show 'PATTERN' 'ADD_DRAWING' 'TRADING' blocks
        CUSTOM_MENUS.put(PATTERN, Arrays.asList(PATTERN, ADD_DRAWING, TRADING));
        
        //if 'CORPORATE_ACTION' is in context menu show 'CORPORATE_ACTION' 'TRADING' blocks
        CUSTOM_MENUS.put(CORPORATE_ACTION, Arrays.asList(CORPORATE_ACTION, TRADING));

        //if 'SYMBOL' is in context menu show 'SYMBOL' 'ADD_DRAWING' 'TRADING' blocks
        CUSTOM_MENUS.put(SYMBOL, Arrays.asList(SYMBOL, ADD_DRAWING, TRADING));
        
        CUSTOM_MENUS.put(ZERO_LINE, Arrays.asList(ZERO_LINE, ADD_DRAWING, TRADING));
    }

    private static List<String> chooseBlockNames(Map<String, List<ContextMenuBlock>> blocks) {
        //choose block names
        Set<String> blockNames = new LinkedHashSet<>();
        // Becomes false as soon as any provided id is a CUSTOM_MENUS key. Provided blocks outside
        // the merged layouts are then left out.
        boolean nothingActiveUnderMouse = true;
        for (Map.Entry<String, List<String>> entry : CUSTOM_MENUS.entrySet()) {
            if (blocks.containsKey(entry.getKey())) {
                blockNames.addAll(entry.getValue());
                nothingActiveUnderMouse = false;
            }
        }
        // Example: provided ids {TRADING, X} give SCALING, UNDO, ADD_DRAWING, ALL_DRAWINGS,
        // TRADING, MAIN_SETTINGS, X. Names without a block are skipped later.
        if (nothingActiveUnderMouse) {
            //fall down to generic default menu ordering if nothing known found under mouse
            Set<String> defaultMenu = new LinkedHashSet<>();

            //default blocks come first, in their default order
            defaultMenu.addAll(DEFAULT_MENU_ORDER);

            //then all other provided blocks in their original order
            defaultMenu.addAll(blocks.keySet());
            return new ArrayList<>(defaultMenu);
        }

        //put trading at the very end
        if (blockNames.remove(TRADING)) {
            blockNames.add(TRADING);
        }

        return new ArrayList<>(blockNames);
    }
    
    private static List<ContextMenuBlock> collectMenuBlocks(Map<String, List<ContextMenuBlock>> blocks, List<String> blockNames) {
        List<ContextMenuBlock> resultBlocks = new ArrayList<>(blockNames.size());

        for (String blockName : blockNames) {
            List<ContextMenuBlock> block = blocks.get(blockName);
            // Layouts and the default order name ids that the caller may not provide; those are
            // skipped.
            if (block == null) {
                //block was not provided for this menu
                continue;
            }
            resultBlocks.addAll(block);
        }

        // An empty input gives an empty list. Otherwise only the items of the first block are
        // checked for highlighting.
        if (!resultBlocks.isEmpty()) {
            highlightDefaultActionItems(resultBlocks.get(0));
        }

        return resultBlocks;
    }

    private static void highlightDefaultActionItems(ContextMenuBlock menuBlock) {
        //need to mark default action items with bold font
        for (JMenuItem item : menuBlock.getMenuItems()) {
            // Null entries in the item list are skipped.
            if (item == null) {
                continue;
            }
            // A marked item is not bolded when it is disabled or is a submenu.
            boolean shouldHighlight = item.isEnabled() && !(item instanceof JMenu) &&
                Boolean.TRUE.equals(item.getClientProperty(DEFAULT_ACTION_PROPERTY));
            if (shouldHighlight) {
                item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
            }
        }
    }
}
