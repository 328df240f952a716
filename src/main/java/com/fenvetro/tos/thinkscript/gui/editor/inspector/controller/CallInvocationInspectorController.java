/*
 * Rewrites a function call in the script text when the inspector panel changes its name,
 * parameters, plot or offset. init snapshots the pane text into body and stores the parsed call in
 * model. Each edit method splices a new call between body's text before the call's begin index and
 * its text after the call's end index. It then builds a new FunctionText with recomputed character
 * spans and passes both to reinit. reinit writes the new text to the pane with the caret at the
 * call's new end, then runs init again so that body and model describe the text just written.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.controller;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationController;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.CallInvocationInspector;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The most general context controller.
 */
public abstract class CallInvocationInspectorController<H, M extends CallInvocationModel, V extends CallInvocationInspector<H, M>>
    extends CallInvocationController<H, M, V>
    implements InspectorContextPanelController
{
    /**
     * Any character other than a letter, digit or underscore makes a name need double quotes.
     */
    private static final Pattern NEED_QUOTES = Pattern.compile("\\W");

    private FunctionCallStack.FunctionText model;
    /**
     * Script text as of the last init; the begin and end indices in model are used as positions in
     * this string.
     */
    private String body;

    private final ScriptTextPane suite;

    protected abstract boolean isOptionalParameter(String name, int index);
    protected CallInvocationInspectorController(EditScriptOwner owner, ScriptTextPane suite) {
        super(owner);
        this.suite = suite;
    }

    //================CONTEXT PANEL==============//
    @Override
    public void init(FunctionCallStack.FunctionText f) {
        init(f, false);
    }

    // init method to allow take into account only-in-put changes
    protected void init(FunctionCallStack.FunctionText f, boolean onlyInputChanged) {
        // Without this refresh, passing a call equal to model would leave body holding text older
        // than the pane's.
        body = suite.getText(); // prepare body before skip below, because all otjer methods will update body based on model
        if(f.equals(model))
            return;
        model = f;
        getView().init(f, onlyInputChanged);
    }

    public void updateLaf() {
        getView().updateLaf();
        if (model != null) {
            getView().init(model, false);
        }
    }

    /**
     * Order matters: the pane text is set first, so the init that follows snapshots the new text
     * into body.
     */
    protected void reinit(FunctionCallStack.FunctionText newFunction, String newBody, int position, boolean onlyInputChanged) {
        suite.setText(newBody, position);
        init(newFunction, onlyInputChanged);
    }

    @Override
    public void onSelectionChange(String oldVal) {
        if( model == null )
            return;
        // oldVal is the name to switch to; a case-insensitive match with the current call name
        // means nothing changes.
        final boolean isSameStudy = oldVal.equalsIgnoreCase(model.getName());
        if( isSameStudy)
            return;
        // A reference prefix already on the call is kept, and the subclass may ask for one.
        replaceStudy(oldVal, model.isWithReference() || needToBeReferenced(oldVal));
    }

    public abstract boolean needToBeReferenced(String oldVal);

    @Override
    protected void onReset() {
        super.onReset();

        if( model == null )
            return;
        final List<String> names = model.takeParameterNames();
        final int max = names.size();
        final Set<Integer> optional = new HashSet<>(max);
        // Setting the offset to "0" makes appendOffset write no bracketed offset when
        // deleteParameters rebuilds the call, which keeps only the parameters not reported as
        // optional.
        model.setOffset("0");
        for (int i = 0; i < max; i++) {
            if (isOptionalParameter(names.get(i), i))
                optional.add(i);
        }
        deleteParameters(optional, false);
    }

    protected FunctionCallStack.FunctionText getModel() {
        return model;
    }

    protected void replacePlot(boolean defaultPlot, String plotName) {
        // A default plot passes a null name, so no dot and plot name follow the closing
        // parenthesis.
        replacePlotAndOffset(defaultPlot ? null : plotName, model.getOffset());
    }

    /**
     * Writes a call holding one named parameter, for a call that has none. E.g. with the call
     * starting at 4, "x = Foo(" plus "len = 5" leaves paramEndIndex at 15, so the value 5 spans 14
     * to 15, and the closing parenthesis ends the call at 16 when no plot or offset follows.
     */
    protected void regenerateFunctionWithParameter(String parameterName, String newValue, boolean usePlot, String plotName) {
        final StringBuilder result = composeStringUntilLeftParenthesis(model);
        final StringBuilder inputName = appendParameterAssignment(result, parameterName, newValue, false);
        int paramEndIndex = result.length();
        result.append(')');

        int dotIndex = -1;
        if (usePlot) {
            dotIndex = appendPlot(plotName, result);
        }
        String offset = model.getOffset();
        appendOffset(offset, result);

        int endIndex = result.length();
        // Everything after the old call is kept unchanged after the rebuilt one.
        result.append(body.substring(model.getEndIndex()));

        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model);
        newFunction.addParameter(inputName.toString(), newValue, paramEndIndex - newValue.length(), paramEndIndex);
        newFunction.setEndIndex(endIndex);
        newFunction.setPlotName(model.getPlotName());
        newFunction.setDotIndex(dotIndex);
        newFunction.setOffset(offset);
        reinit(newFunction, result.toString(), newFunction.getEndIndex(), true);
    }

    /**
     * Inserts ", name = value" right after the last parameter, so earlier spans stay put and only
     * later positions move by the inserted length. E.g. a last parameter ending at 20 and ", n =
     * 3" (7 chars) give the new value the span 26 to 27 and shift the call end and plot dot by 7.
     */
    protected void addParameter(String parameterName, String newValue) {
        final List<Integer> endIndices = model.takeParameterEnds();
        final List<Integer> beginIndices = model.takeParameterBegins();
        final List<String> names = model.takeParameterNames();
        final List<String> values = model.takeParameterValues();

        // The call must already have a parameter; regenerateFunctionWithParameter covers the empty
        // case.
        assert !endIndices.isEmpty();
        final int size = endIndices.size();
        final int endIndex = endIndices.get(size-1);
        final StringBuilder result = new StringBuilder(body.substring(0, endIndex));

        final StringBuilder addedString = new StringBuilder();
        addedString.append(",");
        StringBuilder inputName = appendParameterAssignment(addedString, parameterName, newValue, true);
        result.append(addedString).append(body.substring(endIndex));

        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model);
        for (int i = 0; i < size; i++) {
            newFunction.addParameter(names.get(i), values.get(i), beginIndices.get(i), endIndices.get(i));
        }
        final int diff = addedString.length();
        newFunction.addParameter(inputName.toString(), newValue, endIndex + diff - newValue.length(), endIndex + diff);
        newFunction.setEndIndex(model.getEndIndex() + diff);
        newFunction.setPlotName(model.getPlotName());
        newFunction.setDotIndex(addDiff(model.getDotIndex(), diff));
        reinit(newFunction, result.toString(), newFunction.getEndIndex(), true);
    }

    /**
     * Rebuilds the whole argument list from the call's start, skipping the indices in toDelete, so
     * every span is computed afresh. Positional parameters come back in named form through
     * getParameterName. E.g. a = 1, b = 2, c = 3 with {1} deleted yields "(a = 1, c = 3)", and
     * deleting all of them leaves "()".
     */
    protected void deleteParameters(Set<Integer> toDelete, boolean onlyInputChanged) {
        final List<Integer> endIndices = model.takeParameterEnds();
        final List<String> names = model.takeParameterNames();
        final List<String> values = model.takeParameterValues();

        final StringBuilder result = composeStringUntilLeftParenthesis(model);

        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model);
        final int size = endIndices.size();
        if (size >= 1) {
            String joinExpr = ", ";
            boolean noParametersAdded = true;
            for (int i = 0; i < size; i++) {
                if (toDelete.contains(i)) {
                    continue;
                }
                noParametersAdded = false;
                String parameterName = names.get(i);
                if (parameterName == null)
                    parameterName = getParameterName(i);
                String newValue = values.get(i);
                appendParameterAssignment(result, parameterName, newValue, false);
                // endIndex is taken before the separator, so the value span ends right at the
                // value's last character.
                int endIndex = result.length();
                result.append(joinExpr);
                newFunction.addParameter(parameterName, newValue, endIndex - newValue.length(), endIndex);
            }
            // Each kept parameter is followed by ", ", so the last separator is cut; with none
            // kept, nothing was appended.
            if (!noParametersAdded) {
                int length = result.length();
                int ignoreTrailingComma = joinExpr.length();
                result.delete(length - ignoreTrailingComma, length);
            }
        }
        result.append(')');

        int dotIndex = -1;
        String plotName = model.getPlotName();
        if( plotName != null) {
            dotIndex  = appendPlot(plotName, result);
        }
        String offset = model.getOffset();
        appendOffset(offset, result);

        int endIndex = result.length();

        newFunction.setEndIndex(endIndex);
        newFunction.setPlotName(plotName);
        newFunction.setDotIndex(dotIndex);
        newFunction.setOffset(offset);

        result.append(body.substring(model.getEndIndex()));

        reinit(newFunction, result.toString(), newFunction.getEndIndex(), onlyInputChanged);
    }

    /**
     * Splices value over the span of one parameter and shifts later positions by the length
     * change. E.g. replacing "14" at 10 to 12 with "200" gives diff 1, so that parameter becomes
     * 10 to 13, and one at 15 to 17 becomes 16 to 18.
     */
    protected void replaceParameter(int index, String value) {
        final List<Integer> endIndices = model.takeParameterEnds();
        final List<Integer> beginIndices = model.takeParameterBegins();
        final List<String> names = model.takeParameterNames();
        final List<String> values = model.takeParameterValues();

        final Integer beginIndex = beginIndices.get(index);
        // A begin index of Integer.MAX_VALUE marks a parameter with no place in the text, so there
        // is nothing to splice.
        if (beginIndex == Integer.MAX_VALUE) {
            throw new IllegalStateException(index + ": not found");
        }
        final StringBuilder result = new StringBuilder(body.substring(0, beginIndex));

        result.append(value).append(body.substring(endIndices.get(index)));
        // 2. create function
        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model);
        final int oldLength = endIndices.get(index) - beginIndices.get(index);

        final int diff = value.length() - oldLength;
        for (int i = 0; i < endIndices.size(); i++) {
        	int newEnd = endIndices.get(i);
        	int newBegin = beginIndices.get(i);
            // Parameters after the edited one move entirely; the edited one keeps its begin and
            // moves only its end.
            if (index < i) {
                newBegin += diff;
            }
            if (index <= i) {
                newEnd += diff;
            }
            String newValue = values.get(i);
            if (index == i) {
                newValue = value;
            }
            String name = names.get(i);
            newFunction.addParameter(name, newValue, newBegin, newEnd);
        }

        newFunction.setEndIndex(model.getEndIndex() + diff);
        newFunction.setPlotName(model.getPlotName());
        newFunction.setDotIndex(addDiff(model.getDotIndex(), diff));

        reinit(newFunction, result.toString(), newFunction.getEndIndex(), true);
    }

    @Override
    protected void onOffsetChange(String value) {
        super.onOffsetChange(value);
        // An unchanged offset leaves the text alone.
        if (value.equals(model.getOffset())) {
            return;
        }
        replacePlotAndOffset(model.getPlotName(), value);
    }

    /**
     * Keeps the text up to the last parameter's end, or rebuilds the prefix up to "(" when there
     * are none. Everything from there to the old call end, including the old closing parenthesis,
     * plot and offset, is replaced with ")" plus the given plot and offset. Parameter spans are
     * copied unchanged.
     */
    private void replacePlotAndOffset(String plotName, String offset) {
        final List<Integer> endIndices = model.takeParameterEnds();
        final List<Integer> beginIndices = model.takeParameterBegins();
        final List<String> values = model.takeParameterValues();
        final List<String> oldNames = model.takeParameterNames();

        final int size = endIndices.size();
        final StringBuilder result;
        if (size == 0) {
            result = composeStringUntilLeftParenthesis(model);
        } else {
        	result = new StringBuilder(body.substring(0, endIndices.get(size-1)));
        }
        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model);
        for (int i = 0; i < size; i++) {
            final String parameterName = oldNames.get(i);
            final String parameterValue = values.get(i);
            newFunction.addParameter(parameterName, parameterValue, beginIndices.get(i), endIndices.get(i));
        }

        result.append(')');
        int dotIndex = -1;
        if (plotName != null) {
            dotIndex = appendPlot(plotName, result);
        }
        appendOffset(offset, result);
        int endIndex = result.length();

        newFunction.setEndIndex(endIndex);
        newFunction.setPlotName(plotName);
        newFunction.setDotIndex(dotIndex);
        newFunction.setOffset(offset);
        result.append(body.substring(model.getEndIndex()));
        reinit(newFunction, result.toString(), newFunction.getEndIndex(), true);
    }

    /**
     * Replaces the call with an empty-argument call to oldVal on the same object, dropping its
     * parameters, plot and offset from the text. The new FunctionText is built directly rather
     * than copied from model.
     */
    private void replaceStudy(String oldVal, boolean addReference) {
        final int beginIndex = model.getBeginIndex();
        final StringBuilder result = composeStringUntilLeftParenthesis(model.getOnObject(), oldVal, addReference);
        result.append(')');
        int endIndex = result.length();
        result.append(body.substring(model.getEndIndex()));
        final FunctionCallStack.FunctionText newFunction = new FunctionCallStack.FunctionText(model.getOnObject(), oldVal, null, beginIndex, true, addReference, endIndex, null, -1);
        reinit(newFunction, result.toString(), newFunction.getEndIndex(), false);
    }

    /**
     * Appends name = value, with the name quoted when needed and an optional leading space.
     * Returns the name as written, so callers record it in the same form as the text.
     */
    private static StringBuilder appendParameterAssignment(StringBuilder addedString, String parameterName, String newValue, boolean withBlank) {
        StringBuilder inputName = appendQuotedIfNeeded(parameterName, new StringBuilder());
        if (withBlank) {
            addedString.append(' ');
        }
        addedString.append(inputName).append(" = ").append(newValue);
        return inputName;
    }

    /**
     * -1 means the call has no plot, so it is not shifted.
     */
    private static int addDiff(int dotIndex, int diff) {
        return dotIndex == -1 ? -1 : dotIndex + diff;
    }


    //===========PRIVATE UTILITY METHODS===//
    private StringBuilder composeStringUntilLeftParenthesis(FunctionCallStack.FunctionText f) {
        // The object and name come from f, but the reference flag comes from model.
        return composeStringUntilLeftParenthesis(f.getOnObject(), f.getName(), model.isWithReference());
    }

    private StringBuilder composeStringUntilLeftParenthesis(String oldObject, String oldVal, boolean needReference) {
        final int beginIndex = model.getBeginIndex();
        final StringBuilder result = new StringBuilder(body.substring(0, beginIndex));

        // A reference prefix on the current call is never dropped here.
        needReference = model.isWithReference() || needReference;
        if (needReference) {
            result.append("reference ");
        }
        if (oldObject != null) {
            result.append(oldObject).append('.');
        }
        result.append(oldVal).append('(');
        return result;
    }

    /**
     * Returns the length right after the dot, which is where the plot name starts; e.g. "Foo(3)"
     * gives 7.
     */
    private static int appendPlot(String plotName, StringBuilder builder) {
    	builder.append('.');
        final int dotIndex;
        dotIndex = builder.length();
        appendQuotedIfNeeded(plotName, builder);
        return dotIndex;
    }

    private static StringBuilder appendOffset(String offset, StringBuilder builder) {
        // No bracket is written for a null, empty or "0" offset.
        if (offset != null && !"0".equals(offset)) {
        	if (offset.length() > 0)
        		builder.append('[').append(offset).append(']');
        }
        return builder;
    }

    private static StringBuilder appendQuotedIfNeeded(String plotName, StringBuilder result) {
        // A name that already contains a double quote is written as is; e.g. my plot becomes "my
        // plot" while Avg is unchanged.
        boolean needQuotes = NEED_QUOTES.matcher(plotName).find() && !plotName.contains("\"");
        if (needQuotes)
        	result.append('"');
        result.append(plotName);
        if (needQuotes)
        	result.append('"');

        return result;
    }

}
