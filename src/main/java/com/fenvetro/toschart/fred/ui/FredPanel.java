/*
 * Top-level catalogue panel that uses a card layout to switch between the first level (categories
 * and search) and a second level opened for one category. A category click on the first level
 * calls toSecondLevel with the category's id. The second level's back action calls toFirstLevel,
 * which also resets the first level to its categories card. Through Storable the panel saves
 * itself as JSON holding the selected level and the second level's column states, and applyState
 * restores it.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.awt.CardLayout;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FredPanel extends JPanel implements Storable {
    @NonNls
    private static final String SERIALIZATION_ID = "FRED_CATALOGUE";

    private final CardLayout layout = new CardLayout();
    private final SecondLevelPanel secondLevel;
    private final FirstLevelPanel firstLevel;
    /**
     * Name of the card currently shown; always one of the two FredPanelsState level constants.
     */
    private String selectedCard = FredPanelsState.FIRST_LEVEL;
    private final Gson stateEncoder = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .create();

    public FredPanel(FredPanelLafOwner lafOwner, Supplier<StubComponentProvider> stubCreator, CategoryProvider categoryProvider,
                     FredSearchEngine searchEngine, Consumer<FredInstrument> instrumentListener) {
        super(null);
        setLayout(layout);
        // stubCreator is called once per level, so each level gets its own stub provider.
        firstLevel = new FirstLevelPanel(categoryProvider, lafOwner, stubCreator.get(), this::toSecondLevel, instrumentListener, searchEngine);
        add(firstLevel, FredPanelsState.FIRST_LEVEL);
        secondLevel = new SecondLevelPanel(categoryProvider, lafOwner, stubCreator.get(), this::toFirstLevel, instrumentListener);
        add(secondLevel.getView(), FredPanelsState.SECOND_LEVEL);
        changeLevel();
    }

    public void toFirstLevel() {
        selectedCard = FredPanelsState.FIRST_LEVEL;
        // Resets the first level to its categories card, so an earlier search is not shown on
        // return.
        firstLevel.toCategories();
        changeLevel();
    }

    private void toSecondLevel(int categoryId) {
        selectedCard = FredPanelsState.SECOND_LEVEL;
        // The second level receives the new id before its card becomes visible.
        secondLevel.update(categoryId);
        changeLevel();
    }

    private void changeLevel() {
        layout.show(this, selectedCard);
    }



    public FredPanelsState getPanelsState() {
        FredPanelsState state = new FredPanelsState();
        state.setSelectedLevel(selectedCard);
        // Columns are added in the order getColumnStates yields them, and the state keeps them in
        // a set ordered by insertion.
        secondLevel.getColumnStates().forEach(state::add);
        return state;
    }

    public void initFromPanelsState(FredPanelsState state) {
        secondLevel.initFromState(state);
        // A saved second level with no columns is not restored; the first level is shown instead.
        selectedCard = state.getColumns().isEmpty() ? FredPanelsState.FIRST_LEVEL : state.getSelectedLevel();
        changeLevel();
    }

    public String getPageName() {
        FredPanelsState panelsState = getPanelsState();
        // The level is read through getPanelsState, which also collects every column state.
        boolean onFirstLevel = FredPanelsState.FIRST_LEVEL.equals(panelsState.getSelectedLevel());
        return onFirstLevel
                ? firstLevel.getSelectedState()
                : secondLevel.getCurrentCategoryName();
    }

    @Override
    public String getState() {
        return stateEncoder.toJson(getPanelsState(), FredPanelsState.class);
    }

    @Override
    public void applyState(@NotNull String state) {
        // An empty string leaves the current view unchanged.
        if (!state.isEmpty()) {
            FredPanelsState panelsState;
            try {
                panelsState = stateEncoder.fromJson(state, FredPanelsState.class);
            } catch (JsonSyntaxException jse) {
                // Malformed JSON falls back to a default state: the first level with no columns.
                panelsState = new FredPanelsState();
            }
            initFromPanelsState(panelsState);
        }
    }

    @Override
    @NotNull
    public String getId() {
        return SERIALIZATION_ID;
    }
}
