// Stand-in for the function calls of a script that the thinkScript editor's inspector shows.
package com.fenvetro.tos.thinkscript.script;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The calls of functions and studies in a script with their places in the text, for the inspector.
 */
public class FunctionCallStack {

    /** One call: its name, the object before its dot, its parameters, its offset and its place in the text. */
    public static class FunctionText {
        private final String onObject;
        private final String name;
        private final String body;
        private final int beginIndex;
        private final boolean study;
        private final boolean withReference;
        private int endIndex;
        private String plotName;
        private int dotIndex;
        private String offset;
        private final List<String> parameterNames = new ArrayList<>();
        private final List<String> parameterValues = new ArrayList<>();
        private final List<Integer> parameterBegins = new ArrayList<>();
        private final List<Integer> parameterEnds = new ArrayList<>();

        public FunctionText(String onObject, String name, String body, int beginIndex, boolean study,
                            boolean withReference) {
            this(onObject, name, body, beginIndex, study, withReference, beginIndex, null, -1);
        }

        public FunctionText(String onObject, String name, String body, int beginIndex, boolean study,
                            boolean withReference, int endIndex, String plotName, int dotIndex) {
            this.onObject = onObject;
            this.name = name;
            this.body = body;
            this.beginIndex = beginIndex;
            this.study = study;
            this.withReference = withReference;
            this.endIndex = endIndex;
            this.plotName = plotName;
            this.dotIndex = dotIndex;
        }

        /** A copy without parameters, to which a changed call adds its parameters. */
        public FunctionText(FunctionText other) {
            this(other.onObject, other.name, other.body, other.beginIndex, other.study, other.withReference,
                other.endIndex, other.plotName, other.dotIndex);
            this.offset = other.offset;
        }

        public void addParameter(String name, String value, int begin, int end) {
            parameterNames.add(name);
            parameterValues.add(value);
            parameterBegins.add(begin);
            parameterEnds.add(end);
        }

        /** Adds a parameter; the place of its name is not kept. */
        public void addParameter(String name, String value, int begin, int end, int nameBegin, int nameEnd) {
            addParameter(name, value, begin, end);
        }

        public String getOnObject() {
            return onObject;
        }

        public String getName() {
            return name;
        }

        /** The body of the called script when it is embedded in the text, else null. */
        public String getBody() {
            return body;
        }

        /** Whether the call is of a study (a script) rather than of a function. */
        public boolean isStudy() {
            return study;
        }

        public boolean isWithReference() {
            return withReference;
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public String getPlotName() {
            return plotName;
        }

        public void setPlotName(String plotName) {
            this.plotName = plotName;
        }

        public int getDotIndex() {
            return dotIndex;
        }

        public void setDotIndex(int dotIndex) {
            this.dotIndex = dotIndex;
        }

        /** The text of the <code>[offset]</code> after the call, or null. */
        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public List<String> takeParameterNames() {
            return Collections.unmodifiableList(parameterNames);
        }

        public List<String> takeParameterValues() {
            return Collections.unmodifiableList(parameterValues);
        }

        public List<Integer> takeParameterBegins() {
            return Collections.unmodifiableList(parameterBegins);
        }

        public List<Integer> takeParameterEnds() {
            return Collections.unmodifiableList(parameterEnds);
        }

        @Override
        public String toString() {
            return name + parameterValues;
        }
    }

    private final String scriptBody;
    private final List<FunctionText> calls = new ArrayList<>();

    public FunctionCallStack(String scriptBody) {
        this.scriptBody = scriptBody;
    }

    public String getScriptBody() {
        return scriptBody;
    }

    /** Adds a finished call. */
    public void push(FunctionText call) {
        calls.add(call);
    }

    /** The innermost call whose text holds the position, or null. */
    @Nullable
    public FunctionText findDeepestCall(int position) {
        FunctionText best = null;
        for (FunctionText call : calls) {
            if (call.beginIndex <= position && position <= call.endIndex
                && (best == null || call.endIndex - call.beginIndex < best.endIndex - best.beginIndex))
                best = call;
        }
        return best;
    }
}
