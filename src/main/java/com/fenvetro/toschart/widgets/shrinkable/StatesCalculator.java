package com.fenvetro.toschart.widgets.shrinkable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Class which calculates all possible states of components controlled by the given {@link ShrinkableLayoutLogic}.
 */
class StatesCalculator {
    /**
     * Shrunk logic which decides which component to shrink at the given step.
     */
    private final ShrinkableLayoutLogic logic;

    /**
     * A supplier which returns check sum of the container which indicates whenever it was changed.
     */
    private final IntSupplier checksumSupplier;

    /**
     * Supplier which returns constraints of components sorted by priority, null for hidden components.
     */
    private final Supplier<List<ShrinkableConstraints<?>>> constraintsSupplier;

    // Calculated states data
    private int statesCount;
    /**
     * Zero until the first validation. The null constraints check in validate forces that first
     * run.
     */
    private int checkSum;
    private List<ShrinkableConstraints<?>> constraints;
    private State lastState;
    /**
     * All-zero rates. Every walk through the states starts from here, and it is rebuilt only when
     * the number of components changes.
     */
    private State zeroState;

    // Iterative search helper data
    private StateSearchStrategy defaultSearchStrategy = SearchStrategies.LINEAR;

    StatesCalculator(ShrinkableLayoutLogic logic, IntSupplier checksumSupplier, Supplier<List<ShrinkableConstraints<?>>> constraintsSupplier) {
        this.logic = logic;
        this.checksumSupplier = checksumSupplier;
        this.constraintsSupplier = constraintsSupplier;
    }

    /**
     * Validates all internals according to the new check sum, if container was changed.
     */
    public void validate() {
        int newChecksum = checksumSupplier.getAsInt();
        if (newChecksum == checkSum && constraints != null)
            return;

        checkSum = newChecksum;
        constraints = constraintsSupplier.get();
        if (zeroState == null || zeroState.getRates().length != constraints.size())
            zeroState = new State(0, 0, new int[constraints.size()]);

        // Upper bound of the states number
        int maxPossibleStates = constraints.stream()
                .filter(Objects::nonNull)
                .mapToInt(c -> c.getLogic().getStatesCount() - 1)
                .sum() + 1;

        // If maxPossibleStates is invalid or constraints is empty treat this case as empty state
        if (maxPossibleStates <= 0 || constraints.isEmpty()) {
            statesCount = 0;
            lastState = null;

            // Invalidate all helper data.
            return;
        }

        // Construct copy of zero state and find representation of last state.
        State tmpState = zeroState.createCopy();
        // Walks as far as the logic allows to find the last reachable state, so the count is that
        // state's index + 1.
        updateStateToIndex(tmpState, Integer.MAX_VALUE);
        statesCount = tmpState.stateIndex + 1;
        // The walked copy is reset and kept as the cursor that getState moves.
        tmpState.copyFrom(zeroState);
        lastState = tmpState;

        chooseSearchStrategy();
    }

    public int getStatesCount() {
        return statesCount;
    }

    /**
     * Return the specified state.
     *
     * @param index index of state to return.
     * @return found state.
     */
    public State getState(int index) {
        if (index < 0 || index >= statesCount)
            throw new IndexOutOfBoundsException("State index is out of bounds: " + index);

        // Returns the one shared instance and moves it forward in place. It rewinds to the zero
        // state only for an earlier index. A caller must use the result before the next getState
        // call.
        updateStateToIndex(lastState, index);
        return lastState;
    }

    /**
     * Search for the first states which matched the given predicated.
     *
     * @param stateMatcher specified predicate which matches and dismatches sets of states.
     * @return first state which matches the given predicate.
     */
    public State findMatchingState(Predicate<State> stateMatcher) {
        return defaultSearchStrategy.findMatchingState(this, stateMatcher);
    }

    /**
     * Iteratively transform given state in the states array from its current value to the state of the given index.
     *
     * @param state initial state to evolve.
     * @param newIndex index of the state to evolve state.
     */
    private void updateStateToIndex(State state, int newIndex) {
        // Rewind to the zero state if the target index is behind the current one.
        if (state.stateIndex > newIndex)
            state.copyFrom(zeroState);

        // A value of -1 means the logic has no further step, so the state stays where it is.
        if (state.nextChangeCandidate == -1)
            return;

        while (state.stateIndex < newIndex) {
            // When the logic returns -1, the index is not advanced, so stateIndex stays at the
            // last state actually reached.
            state.nextChangeCandidate = logic.updateRatesArray(state.nextChangeCandidate, state.rates, constraints);

            if (state.nextChangeCandidate == -1)
                break;

            state.stateIndex++;
        }
    }

    private void chooseSearchStrategy() {
        // Small state sets are scanned linearly. From 8 states up, binary search is used.
        if (statesCount >= 8)
            defaultSearchStrategy = SearchStrategies.BINARY;
        else
            defaultSearchStrategy = SearchStrategies.LINEAR;
    }

    /**
     *  Mutable state of components shrinking.
     */
    static class State {
        /** State index corresponding to current rates values. */
        private int stateIndex;

        /** If not less than 0 points to component index which could be reduced for this state. */
        private int nextChangeCandidate;

        /** Resize ratios. */
        private final int[] rates;

        State(int stateIndex, int nextChangeCandidate, int[] rates) {
            this.stateIndex = stateIndex;
            this.nextChangeCandidate = nextChangeCandidate;
            this.rates = rates;
        }

        /**
         * Copy all state data to current instance, rates are copied into the existing {@link #rates} array.
         *
         * @param src state which data to copy.
         */
        void copyFrom(State src) {
            if (src.getRates().length != rates.length)
                throw new IllegalArgumentException("Given state has different rates array length!");

            stateIndex = src.stateIndex;
            nextChangeCandidate = src.nextChangeCandidate;
            System.arraycopy(src.rates, 0, rates, 0, src.rates.length);
        }

        /**
         * Create a copy of the current state. Rates array is also copied.
         *
         * @return a copy of the current state.
         */
        State createCopy() {
            return new State(stateIndex, nextChangeCandidate, Arrays.copyOf(rates, rates.length));
        }

        /**
         * Return the index of the state.
         *
         * @return the index of the state.
         */
        public int getStateIndex() {
            return stateIndex;
        }

        /**
         * Return the next position of the shrinkable rates array.
         *
         * @return the next position of the shrinkable rates array.
         */
        public int getNextChangeCandidate() {
            return nextChangeCandidate;
        }

        /**
         * Return the rates of the layout.
         *
         * @return the rates of the layout.
         */
        public  int[] getRates() {
            return rates;
        }
    }

    interface StateSearchStrategy {
        State findMatchingState(StatesCalculator calculator, Predicate<State> stateMatcher);
    }

    enum SearchStrategies implements StateSearchStrategy {
        LINEAR {
            @Override
            public State findMatchingState(StatesCalculator statesCalculator, Predicate<State> stateMatcher) {
                State state = null;

                for (int i = 0; i < statesCalculator.getStatesCount(); i++) {
                    state = statesCalculator.getState(i);
                    // Stops at the first state that fits, or at the last reachable one even if it
                    // doesn't fit.
                    if (state.getNextChangeCandidate() != -1 && !stateMatcher.test(state))
                        continue; // Continue the search

                    break;
                }

                return state != null ? state : statesCalculator.getState(0);
            }
        },

        BINARY {
            @Override
            public State findMatchingState(StatesCalculator statesCalculator, Predicate<State> stateMatcher) {
                int low = 0;
                // Binary search relies on matching being monotonic: once a state fits, every later
                // state fits too.
                int high = statesCalculator.getStatesCount() - 1;

                State state = statesCalculator.getState(0);
                // If no state fits, the last and most shrunk state is used.
                int lastMatchedIndex = high;

                if (stateMatcher.test(state))
                    return state; // The unshrunk state fits, use it

                while (low <= high) {
                    // The unsigned shift halves the sum without overflow.
                    int mid = (low + high) >>> 1;
                    state = statesCalculator.getState(mid);

                    if (stateMatcher.test(state)) {
                        // If state matched keep search for the start
                        if (state.getNextChangeCandidate() == -1)
                            mid = state.getStateIndex(); // Clamp to the last reachable state
                        high = mid - 1;
                        lastMatchedIndex = mid;
                    } else {
                        // Continue the search
                        if (state.getNextChangeCandidate() == -1) {
                            // The last reachable state still doesn't fit. It is used because
                            // nothing further exists.
                            lastMatchedIndex = state.getStateIndex(); // No more states, use the last one
                            break;
                        }

                        low = mid + 1;
                    }
                }

                return statesCalculator.getState(lastMatchedIndex);
            }
        };
    }
}
