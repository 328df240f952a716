package com.fenvetro.toschart.yaxis.simplexmethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * The Simplex Method solver for linear programming problems.
 */
@NonNls
public final class SimplexMethod {

    /**
     * Default maximum number of iterations, that are performed by {@link SimplexMethod#solve(double[], List)} method.
     */
    public static final int DEFAULT_MAX_ITERATIONS = 100;
    private static final String X_LABEL_PREFIX = "x";
    private final int maxIterations;
    private final List<LinearConstraint> constraints;
    private final double[] coefficients;
    private final int numberOfVariables;
    private final int numberOfSlackVariables;
    private int numberOfArtificialVariables;
    /**
     * The main tableau, that should contain the following:
     * <ul><li>The objective function row(s)</li>
     * <li>The constraints rows</li>
     * <li>RHS column</li>
     * <li>Slack variable columns</li>
     * <li>If phase 1, artificial variable columns</li></ul>
     */
    private double[][] simplexTable;
    private final List<String> columnLabels = new ArrayList<>();
    /**
     * A map of variable indices to rows, for example, if basicVariables[0] = 2,
     * then the basic variable for row 2 is column 0.
     */
    private int[] basicVariables;
    /**
     * A map of row indices to basic variables,
     * then the "reverse" map of {@link #basicVariables}.
     */
    private int[] basicRows;
    private int iterationCount;

    /**
     * Solves the simplex problem, that consists of the system of linear constraints
     * plus the linear objective function.
     * <p>
     * Objective function has the form c_0x_0 + c_1x_1 + ... c_nx_n, that should be
     * maximized, where {c0, c1, ..., cn} is a zero-indexed double array.
     * <p>All the linear constraints are represented as {@link LinearConstraint} instances.
     * For example, constraint x + y <= 10 is represented by left-hand side (1 1), type LEQ and right-hand side 10.
     *
     * @param coefficients       a linear function to optimize
     * @param constraints        a list of linear constraints
     * @param maxIterations      the maximum number of algorithm iterations
     * @throws IllegalArgumentException if "maxIterations" param is less than 1
     * or a constraint's dimension differs from the number of coefficients
     */
    public static SimplexMethodResult solve(
            final double[] coefficients,
            final List<LinearConstraint> constraints,
            final int maxIterations) {
        if (maxIterations <= 0) {
            throw new IllegalArgumentException("maxIterations should be positive: " + maxIterations);
        }
        // Each call builds a fresh solver, because optimizing mutates the tableau, the labels and
        // the basis arrays.
        return new SimplexMethod(coefficients, constraints, maxIterations).doOptimize();
    }

    /**
     * Equivalent to
     * {@link SimplexMethod#solve(double[], List, int)} with
     * {@link SimplexMethod#DEFAULT_MAX_ITERATIONS} maximum iterations.
     */
    public static SimplexMethodResult solve(final double[] coefficients, final List<LinearConstraint> constraints) {
        return solve(coefficients, constraints, DEFAULT_MAX_ITERATIONS);
    }

    private SimplexMethod(
            final double[] coefficients,
            final List<LinearConstraint> rawConstraints,
            final int maxIterations) {
        this.maxIterations = maxIterations;
        // Dimensions are checked on the raw constraints, before normalization copies them.
        checkDimensions(coefficients, rawConstraints);
        // After normalization every right-hand side is >= 0, so the slack and artificial columns
        // give a feasible starting basis.
        this.constraints = normalize(rawConstraints);
        this.coefficients = new double[coefficients.length];
        System.arraycopy(coefficients, 0, this.coefficients, 0, coefficients.length);
        this.numberOfVariables = coefficients.length;
        // Every constraint gets one slack (LEQ) or surplus (GEQ) column, so this equals the number
        // of constraints.
        numberOfSlackVariables =
                calculateNumberOfConstraints(this.constraints, LinearConstraint.Type.LEQ) +
                        calculateNumberOfConstraints(this.constraints, LinearConstraint.Type.GEQ);
        // Only GEQ rows need an artificial variable. A nonzero count makes the solver run two
        // phases.
        this.numberOfArtificialVariables = calculateNumberOfConstraints(this.constraints, LinearConstraint.Type.GEQ);
    }

    private static void checkDimensions(final double[] coefficients, final List<LinearConstraint> constraints) {
        final int dim = coefficients.length;
        for (int i = 0; i < constraints.size(); i++) {
            final LinearConstraint constraint = constraints.get(i);
            if (constraint.left.length != dim) {
                final String message =
                        "Simplex method - bad input dimensions : dim (constraint #" +
                                Integer.toString(i) + ") is " +
                                constraint.left.length + ", expected " + coefficients.length;
                throw new IllegalArgumentException(message);
            }
        }
    }

    private static List<LinearConstraint> normalize(final List<LinearConstraint> constraints) {
        return constraints.stream()
                .map(LinearConstraint::normalized)
                .collect(Collectors.toList());
    }

    private static int calculateNumberOfConstraints(
            final List<LinearConstraint> constraints, final LinearConstraint.Type type) {
        int count = 0;
        for (final LinearConstraint lc : constraints) {
            if (lc.type == type) {
                count++;
            }
        }

        return count;
    }

    static double[] negate(final double[] original) {
        final double[] negated = new double[original.length];
        for (int i = 0; i < original.length; i++) {
            negated[i] = -original[i];
        }

        return negated;
    }

    private static String createXLabel(final int i) {
        return X_LABEL_PREFIX + i;
    }

    private SimplexMethodResult doOptimize() {
        // Create initial version of the tableau
        createSimplexTable();

        // With artificial variables, phase 1 has to find a feasible basis first,
        // and then go with phase 2
        if (numberOfArtificialVariables > 0) {
            final SimplexMethodResult phaseOneResult = solvePhaseOne();
            // NOT_FINISHED is the only phase-one outcome that goes on, and it is never returned
            // from solve.
            if (phaseOneResult.getType() != SimplexMethodResult.Type.NOT_FINISHED) {
                return phaseOneResult;
            }
            // Else continue to Phase 2
            dropPhaseOneObjective();
        }

        // Continue with more generic version of Simplex Algorithm
        final IterationResult ir = doIterations();
        // GOOD has no case and falls through to extracting the solution.
        switch (ir) {
            case TOO_MANY_ITERATIONS:
                return new BadResult(SimplexMethodResult.Type.TOO_MANY_ITERATIONS);
            case BAD_ROW:
                return new BadResult(SimplexMethodResult.Type.UNBOUNDED_SOLUTION);
        }

        final double[] solution = extractSolution();
        for (int i = 0; i < numberOfVariables; i++) {
            // Variables are treated as nonnegative. Values within the default eps below zero, such
            // as -5e-7, still pass.
            if (Precision.compareTo(solution[i], 0.0) < 0) {
                return new BadResult(SimplexMethodResult.Type.NO_FEASIBLE);
            }
        }

        return new Feasible(solution);
    }

    /**
     * Constructs a simplex tableau out of the objective function and constraints,
     * including the objective function row(s), slack and artificial variables.
     */
    private void createSimplexTable() {
        // Width is C + V + A + S + 1, where
        //    C - the number of objective functions
        //    V - the number of variables (this excludes RHS)
        //    A - the number of artificial variables
        //    S - the number of slack variables
        //    1 - RHS column

        width = getNumberOfObjectiveFunctions() + numberOfVariables + numberOfArtificialVariables + numberOfSlackVariables + 1;
        // Example: two variables with one LEQ and one GEQ constraint give width 2 + 2 + 1 + 2 + 1
        // = 8 (W, Z, x0, x1, s0, s1, a0, RHS) and height 2 + 2 = 4.
        height = getNumberOfObjectiveFunctions() + constraints.size();

        simplexTable = new double[height][width];

        // Fill objective function row(s)
        if (getPhase() == SimplexMethodPhase.ONE) {
            // Row 0 is the phase-one objective W, and its own column holds -1.
            simplexTable[0][0] = -1;
        }

        // Z column for objective function row
        final int zIndex = (getPhase() == SimplexMethodPhase.TWO) ? 0 : 1;
        // In phase one Z sits at row and column 1; otherwise it sits at 0.
        simplexTable[zIndex][zIndex] = 1;

        // The objective is stored negated (Z - c·x = 0), so a negative entry marks a column that
        // can still increase Z.
        fillRow(negate(coefficients), zIndex); // Objective function

        // Fill constraint rows
        int slackVar = 0;
        int artificialVar = 0;
        for (int i = 0; i < constraints.size(); i++) {
            final LinearConstraint constraint = constraints.get(i);
            final int rowIndex = getNumberOfObjectiveFunctions() + i;

            fillRow(constraint.left, rowIndex);

            // Right hand side represents the capacity
            simplexTable[rowIndex][getRhsColumnIndex()] = constraint.right;

            // Slack variable
            final double newSlackVariableEntry;
            switch (constraint.type) {
                case LEQ:
                    newSlackVariableEntry = 1;
                    break;
                case GEQ:
                    // A surplus entry of -1 cannot be basic, which is why GEQ rows also get an
                    // artificial column below.
                    newSlackVariableEntry = -1;
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "ConstraintType enum value not handled : " + constraint.type.toString());
            }

            simplexTable[rowIndex][getSlackVariableOffset() + slackVar] = newSlackVariableEntry;
            slackVar++;

            // GEQ constraints need artificial variables for phase 1
            if (constraint.type == LinearConstraint.Type.GEQ) {
                final int newArtificialVariableIndex = getArtificialVariableOffset() + artificialVar;
                // Phase one drives the sum of artificial variables to zero. After the subtraction
                // below, the RHS of row 0 is minus the sum of the GEQ right-hand sides.
                simplexTable[0][newArtificialVariableIndex] = 1;
                simplexTable[rowIndex][newArtificialVariableIndex] = 1;
                artificialVar++;

                // Make the artificial variable basic by subtracting its row from the phase one objective row
                subtractRow(0, rowIndex);
            }
        }

        // Initialize basic variables
        initializeBasicVariables(getSlackVariableOffset());

        // Labels follow the same column order as the tableau and must stay in step with it,
        // because extractSolution finds variables by label.
        initializeColumnLabels();
    }

    private SimplexMethodResult solvePhaseOne() {
        assert getPhase() == SimplexMethodPhase.ONE;

        // Pivots here are chosen from row 0, the W row, but they also update the Z row, so Z is
        // ready for phase two.
        final IterationResult ir = doIterations();
        switch (ir) {
            case TOO_MANY_ITERATIONS:
                return new BadResult(SimplexMethodResult.Type.TOO_MANY_ITERATIONS);
            case BAD_ROW:
                return new BadResult(SimplexMethodResult.Type.UNBOUNDED_SOLUTION);
            default:
                // Continue to phase 2 if possible
                if (!Precision.equals(simplexTable[0][getRhsColumnIndex()], 0.0)) {
                    // The phase one objective must reach 0, otherwise there is no feasible solution
                    return new BadResult(SimplexMethodResult.Type.NO_FEASIBLE);
                } else {
                    // A feasible basis was found, so we can continue to phase 2
                    return new BadResult(SimplexMethodResult.Type.NOT_FINISHED);
                }
        }
    }

    private void dropPhaseOneObjective() {
        assert getPhase() == SimplexMethodPhase.ONE;

        // Only one objective function is left in the tableau now, so the W column goes
        final SortedSet<Integer> columnsToDrop = new TreeSet<>();
        columnsToDrop.add(0);

        // Drop all columns with positive entries in the phase one objective row
        for (int i = getNumberOfObjectiveFunctions(); i < getArtificialVariableOffset(); i++) {
            // At the phase-one optimum a positive entry means raising that variable would make the
            // artificial sum positive. It is therefore zero in every feasible solution, and its
            // column can go.
            final double entry = simplexTable[0][i];
            if (Precision.compareTo(entry, 0) > 0) {
                columnsToDrop.add(i);
            }
        }

        // Drop all artificial variable columns that are not basic
        for (int i = 0; i < numberOfArtificialVariables; i++) {
            final int columnIndex = getArtificialVariableOffset() + i;
            // Basic artificial columns are kept; after a successful phase one they sit at zero.
            if (getBasicRow(columnIndex) == -1) {
                columnsToDrop.add(columnIndex);
            }
        }

        // Must run after the loops above, which read the artificial offset. dropColumns sets the
        // artificial count to 0 and so switches to phase two.
        simplexTable = dropColumns(columnsToDrop);

        // Runs after the drop, so the scan starts at column 1, just after Z, and may pick up x
        // columns.
        initializeBasicVariables(getNumberOfObjectiveFunctions());
    }

    private IterationResult doIterations() {
        // The counter restarts for each phase, so maxIterations limits phase one and phase two
        // separately.
        iterationCount = 0;
        while (!isOptimal()) {
            final IterationResult ir = doIteration();
            if (ir != IterationResult.GOOD) {
                return ir;
            }
        }
        return IterationResult.GOOD;
    }

    private double[] extractSolution() {
        final Set<Integer> usedBasicRows = new HashSet<>();
        final double[] result = new double[numberOfVariables];
        for (int i = 0; i < result.length; i++) {
            // Looked up by label because phase one may have dropped this variable's column; such a
            // variable is 0.
            final int colIndex = columnLabels.indexOf(createXLabel(i));
            if (colIndex < 0) {
                result[i] = 0;
                continue;
            }
            final int basicRow = getBasicRow(colIndex);
            // Row 0 is the objective function row
            if (basicRow == 0 || usedBasicRows.contains(basicRow)) {
                // If multiple variables can take a given value then pick the first and set the rest equal to 0
                result[i] = 0;
            } else {
                usedBasicRows.add(basicRow);
                // A nonbasic variable (-1) is 0.
                result[i] = (basicRow == -1) ? 0 : simplexTable[basicRow][getRhsColumnIndex()];
            }
        }

        return result;
    }

    /**
     * Solution is optimal when all the objective function-related row(s)
     * coefficients (excluding the RHS coefficient) are all non-negative.
     */
    private boolean isOptimal() {
        for (int i = getNumberOfObjectiveFunctions(); i < width - 1; i++) {
            final double entry = simplexTable[0][i];
            // Entries above -1e-6 count as nonnegative, so rounding noise does not cause extra
            // pivots.
            if (Precision.compareTo(entry, 0) < 0) {
                return false;
            }
        }

        return true;
    }

    private IterationResult doIteration() {
        iterationCount++;

        // The counter is incremented before the > check, so each phase gets at most maxIterations
        // pivots.
        if (iterationCount > maxIterations) {
            return IterationResult.TOO_MANY_ITERATIONS;
        }

        final int pivotColumnIndex = findPivotColumnIndex();
        // isOptimal has just found an entry at or below -1e-6, and the strict scan below finds
        // that entry too.
        if (pivotColumnIndex == -1) {
            throw new IllegalStateException("Could not find pivot column. This should not happen.");
        }

        final int pivotRowIndex = findPivotRowIndex(pivotColumnIndex);
        if (pivotRowIndex == -1) {
            return IterationResult.BAD_ROW;
        }

        pivotOperations(pivotRowIndex, pivotColumnIndex);

        return IterationResult.GOOD;
    }

    private int findPivotColumnIndex() {
        // First criterion: Select the most negative entry
        // in the objective function row
        double min = 0;
        int columnIndex = -1;
        for (int i = getNumberOfObjectiveFunctions(); i < getRhsColumnIndex(); i++) {
            final double entry = simplexTable[0][i];
            // Strict < keeps the lowest index among equally negative entries, and starting from 0
            // admits only negative ones.
            if (entry < min) {
                min = entry;
                columnIndex = i;
            }
        }

        return columnIndex;
    }

    private int findPivotRowIndex(final int pivotColumnIndex) {
        final List<Integer> minRatioPositions = calculateMinimalRhsToPivotCandidateRatios(pivotColumnIndex);

        // If unbounded solution no pivot row
        if (minRatioPositions.isEmpty()) {
            return -1;
        }

        if (minRatioPositions.size() > 1) {
            // Minimum Ratio Test:
            // If there's a tie, before selecting the pivot row
            // check if any of these modifications would be applicable:
            // 1) If there's a row with art var having value 1
            //    and that row is the basic row of the art var column, then use that row
            //    for pivoting
            if (numberOfArtificialVariables > 0) {
                for (final Integer integer : minRatioPositions) {
                    final int rowIndex = integer;

                    for (int i = 0; i < numberOfArtificialVariables; i++) {
                        final int columnIndex = getArtificialVariableOffset() + i;
                        final double entry = simplexTable[rowIndex][columnIndex];
                        // This rescans the column instead of reading basicVariables. Picking such
                        // a row pivots an artificial variable out of the basis.
                        final int basicRowIndex = findBasicRow(columnIndex);
                        if (Precision.equalsUlps(entry, 1) && rowIndex == basicRowIndex) {
                            return rowIndex;
                        }
                    }
                }
            }

            // 2) Otherwise take the row whose basic variable has the smallest index
            int minRowIndex = -1;
            // width exceeds every column index, so the first tied row always sets minRowIndex.
            int minIndex = width;
            for (final Integer row : minRatioPositions) {
                // Ties go to the row whose basic column has the smallest index, so the same
                // tableau always picks the same row.
                final int basicVar = getBasicVariable(row);
                if (basicVar < minIndex) {
                    minIndex = basicVar;
                    minRowIndex = row;
                }

            }

            return minRowIndex;
        }

        return minRatioPositions.get(0);
    }

    private List<Integer> calculateMinimalRhsToPivotCandidateRatios(final int pivotColumnIndex) {
        final List<Integer> minRatioPositions = new ArrayList<>();
        double minRatio = Double.MAX_VALUE;

        // Second criterion: (Minimum Ratio Test)
        // Select the row(s) with the smallest ratio |RHS / pivot entry| among rows with
        // positive entry in the column selected earlier (pivot column).
        for (int i = getNumberOfObjectiveFunctions(); i < height; i++) {
            final double rhs = simplexTable[i][getRhsColumnIndex()];
            final double pivotCandidateEntry = simplexTable[i][pivotColumnIndex];

            // Entries within 1e-10 of zero are not used as pivots.
            if (Precision.compareTo(pivotCandidateEntry, 0.0, Precision.DEFAULT_CUTOFF) > 0) {
                // abs keeps a slightly negative RHS from yielding a negative ratio that would win.
                final double ratio = Math.abs(rhs / pivotCandidateEntry);

                // Ties need exact equality; ratios that differ only by rounding are not tied.
                final int cmp = Double.compare(ratio, minRatio);
                if (cmp == 0) {
                    minRatioPositions.add(i);
                } else if (cmp < 0) {
                    minRatio = ratio;
                    minRatioPositions.clear();
                    minRatioPositions.add(i);
                }
            }
        }

        // Empty when no row qualifies, which the caller reports as unbounded.
        return minRatioPositions;
    }

    private void pivotOperations(final int pivotRowIndex, final int pivotColumnIndex) {
        final double pivotVal = simplexTable[pivotRowIndex][pivotColumnIndex];
        // Dividing first makes the pivot 1, so each other row subtracts the pivot row times its
        // own entry in the pivot column.
        divideRow(pivotRowIndex, pivotVal);
        assert Precision.equals(simplexTable[pivotRowIndex][pivotColumnIndex], 1.0);

        // All rows are updated, objective rows included.
        for (int i = 0; i < height; i++) {
            if (i != pivotRowIndex) {
                final double multiplier = simplexTable[i][pivotColumnIndex];
                if (multiplier != 0.0) {
                    subtractRowWithMultiplier(i, pivotRowIndex, multiplier);
                }
            }
        }

        // Reflect pivot in basicVariables
        final int previousBasicVariable = getBasicVariable(pivotRowIndex);
        // The variable that was basic in the pivot row leaves the basis, and the pivot column
        // enters.
        basicVariables[previousBasicVariable] = -1;
        basicVariables[pivotColumnIndex] = pivotRowIndex;
        basicRows[pivotRowIndex] = pivotColumnIndex;
    }

    /**
     * Check if the given column is a basic one:
     * it should have exactly 1 non-zero entry, and be +1.0.
     *
     * @return row index, if there is a basic variable for a given column
     * or -1 otherwise.
     */
    private int findBasicRow(final int columnIndex) {
        int rowIndex = -1;

        for (int i = 0; i < height; i++) {
            final double entry = simplexTable[i][columnIndex];

            // The first entry within 10 ulps of 1 is taken. A second such entry, or any entry more
            // than 10 ulps from 0, means the column is not basic. Near zero this is strict: 1e-20
            // does not count as zero. An all-zero column gives -1.
            if (rowIndex == -1 && Precision.equalsUlps(entry, 1.0)) {
                rowIndex = i;
            } else if (!Precision.equalsUlps(entry, 0.0)) {
                return -1;
            }
        }

        return rowIndex;
    }

    private double[][] dropColumns(final SortedSet<Integer> columnsToDrop) {
        // Row 0, the W row, is always removed, so the new table is one row shorter.
        final int newHeight = height - 1;
        final int newWidth = width - columnsToDrop.size();

        final double[][] newSimplexTable = new double[newHeight][newWidth];
        for (int i = 1; i < height; i++) { // Exclude W row
            int columnIndex = 0;
            for (int j = 0; j < width; j++) {

                if (!columnsToDrop.contains(j)) {
                    newSimplexTable[i - 1][columnIndex] = simplexTable[i][j];
                    columnIndex++;
                }
            }
        }

        width = newWidth;
        height = newHeight;
        final Integer[] drop = columnsToDrop.toArray(new Integer[columnsToDrop.size()]);
        // Labels are removed from the highest index down, so each removal leaves the lower
        // positions unchanged.
        for (int i = drop.length - 1; i >= 0; i--) {
            columnLabels.remove(drop[i].intValue());
        }

        // With this at 0, getNumberOfObjectiveFunctions returns 1 and getPhase reports TWO from
        // now on.
        numberOfArtificialVariables = 0;

        return newSimplexTable;
    }

    private void initializeBasicVariables(final int startColumn) {
        basicVariables = new int[width - 1];
        // Rows with no basic column keep 0 here, because only basicVariables is filled with -1.
        basicRows = new int[height];
        Arrays.fill(basicVariables, -1);

        // Initialize basic rows and variables
        // If there's identity matrix in tableau, it becomes a set of basic variables
        for (int i = startColumn; i < width - 1; i++) {
            final int rowIndex = findBasicRow(i);
            if (rowIndex != -1) {
                basicVariables[i] = rowIndex;
                basicRows[rowIndex] = i;
            }
        }
    }

    private void initializeColumnLabels() {
        if (getPhase() == SimplexMethodPhase.ONE) {
            columnLabels.add("W");
        }
        columnLabels.add("Z");
        for (int i = 0; i < numberOfVariables; i++) {
            columnLabels.add(createXLabel(i));
        }
        for (int i = 0; i < numberOfSlackVariables; i++) {
            columnLabels.add("s" + i);
        }
        for (int i = 0; i < numberOfArtificialVariables; i++) {
            columnLabels.add("a" + i);
        }
        columnLabels.add("RHS");
    }

    private enum SimplexMethodPhase {
        ONE,
        TWO
    }

    /**
     * Set in createSimplexTable and shrunk in dropColumns.
     */
    private int height;
    private int width;

    private SimplexMethodPhase getPhase() {
        // The phase is derived from the artificial count alone.
        switch (getNumberOfObjectiveFunctions()) {
            case 1:
                assert numberOfArtificialVariables == 0;
                return SimplexMethodPhase.TWO;
            case 2:
                assert numberOfArtificialVariables > 0;
                return SimplexMethodPhase.ONE;
            default:
                throw new IllegalStateException("Shouldn't be more than two objective functions");
        }
    }

    private int getBasicRow(final int columnIndex) {
        return basicVariables[columnIndex];
    }

    private int getBasicVariable(final int rowIndex) {
        return basicRows[rowIndex];
    }

    private void fillRow(final double[] src, final int rowIndex) {
        // Copies exactly numberOfVariables values, placed just after the objective columns.
        System.arraycopy(src, 0, simplexTable[rowIndex], getNumberOfObjectiveFunctions(), numberOfVariables);
    }

    private void subtractRowWithMultiplier(
            final int minuendIndex, final int subtrahendIndex, final double multiplier) {
        for (int i = 0; i < width; i++) {
            simplexTable[minuendIndex][i] -= multiplier * simplexTable[subtrahendIndex][i];
        }
    }

    private void subtractRow(final int minuendIndex, final int subtrahendIndex) {
        for (int i = 0; i < width; i++) {
            simplexTable[minuendIndex][i] -= simplexTable[subtrahendIndex][i];
        }
    }

    private void divideRow(final int rowIndex, final double divisor) {
        for (int i = 0; i < width; i++) {
            simplexTable[rowIndex][i] /= divisor;
        }
    }

    private int getNumberOfObjectiveFunctions() {
        // 2 in phase one (W and Z), 1 in phase two.
        return (this.numberOfArtificialVariables > 0) ? 2 : 1;
    }

    private int getRhsColumnIndex() {
        return width - 1;
    }

    private int getSlackVariableOffset() {
        return getNumberOfObjectiveFunctions() + numberOfVariables;
    }

    private int getArtificialVariableOffset() {
        return getNumberOfObjectiveFunctions() + numberOfVariables + numberOfSlackVariables;
    }

    private enum IterationResult {
        BAD_ROW,
        GOOD,
        TOO_MANY_ITERATIONS
    }

}
