/*
 * Walks a parsed script body and records every function call, and every access to a price
 * function, as a FunctionText in a FunctionCallStack. That stack holds names, source offsets,
 * formatted parameters and index expressions. process parses the body, drops comment records and
 * replays the records through the parser callbacks below. Each before-callback pushes state onto a
 * stack, and its matching after-callback peeks at or pops that state. The pairs must therefore
 * nest in parse order. Names declared by inputs, defs, recs and plots are collected so that
 * identifiers that shadow a price function are not reported as price functions.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.FunctionClass;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.MoveEmbeddingTokens;
import com.fenvetro.tos.thinkscript.script.transformers.ReplaceFunctionsWithReferencing;
import com.fenvetro.tos.thinkscript.script.transformers.ThinkScriptTransformer;

import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class InspectorTransformer extends MoveEmbeddingTokens {
	/**
	 * FunctionText entries for calls that are still open. An entry moves to callStack when its
	 * indexer callback finishes.
	 */
	private final Stack<FunctionCallStack.FunctionText> current = new Stack<>();
	/**
	 * The insertIndex value taken at the start of each function or price-variable indexer.
	 */
	private final Stack<Integer> st = new Stack<>();
	private final LanguageStrategy languageStrategy;
	private final ScriptCollection scriptCollection;
	private final LinesHelper linesHelper;
	/**
	 * The insertIndex value at the start of each parameter, popped in afterFunctionParameter to
	 * slice out that parameter's records.
	 */
	private final Stack<Integer> startParamOffsets = new Stack<>();
	/**
	 * Compared without regard to case, so "Close" declared as a def also hides "close".
	 */
	private final Set<String> declaredVariables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	private final FunctionCallStack callStack;

	protected InspectorTransformer(ListActionRecord list, String body, LanguageStrategy languageStrategy,
			ScriptCollection scriptCollection, LinesHelper linesHelper) {
		super(new ListScriptingException(), list, body);
		callStack = new FunctionCallStack(body);
		this.languageStrategy = languageStrategy;
		this.scriptCollection = scriptCollection;
		this.linesHelper = linesHelper;
	}

	@Override
	public void beforeFunctionCall(Token onObject, Token dot, Token token, Token ref,
			Token bracket1, ActionKey implicitName, boolean settleError) {
		super.beforeFunctionCall(onObject, dot, token, ref, bracket1, implicitName, settleError);

		boolean withReference = ref != null;
		// The reported begin offset starts at the reference token if there is one, else at the
		// object before the dot, else at the function name.
		Token start;
		if (withReference) {
			start = ref;
		} else if (onObject != null) {
			start = onObject;
		} else {
			start = token;
		}
		String body = null;
		ThinkScriptTransformer.EmbeddedStudyText sourceCode = getSourceCode(token, scriptCollection);
		String name = token.image;
		// With no embedded source, or one without a real offset, the displayed name is the name
		// resolved from the collection. For calls that are not references, the built-in function's
		// original method name is used when a record exists.
		if (sourceCode == null || sourceCode.getFrom() == ThinkScriptTransformer.EmbeddedStudyText.NO_OFFSET) {
			String realName = scriptCollection.getRealName(token.image);
			if (realName != null) {
				name = realName;
			}

			if (!withReference) {
				FunctionImpl record = languageStrategy.getFunctionProvider()
						.getFunctionRecordIfExists(token);
				if (record != null) {
					name = record.getOrginalMethodName();
				}
			}
		} else {
			// Embedded scripts carry their full source, prefixed by the sources of earlier
			// embeddings.
			body = getPreviousEmbeddingSources(token, sourceCode) + sourceCode.getScriptBody();
		}

		boolean r = ReplaceFunctionsWithReferencing.isReference(token, withReference, languageStrategy,
				scriptCollection, this);
		String onObj = onObject == null ? null : onObject.image;
		FunctionCallStack.FunctionText text = new FunctionCallStack.FunctionText(onObj, name, body,
				linesHelper.getBeginIndex(start), r, withReference);
		current.push(text);
	}

	protected void onDefineScript(Token from, Token to, Token embeddingName, String embeddedScript,
			Token keyword) {
		defineScript(embeddingName, from, embeddedScript);
	}

	protected void copy() {
		doAdd(currentActionRecord());
	}

	@Override
	public void beforeFunctionParameter(Token function, int count, Token comma, Token ident,
			Token equation, Token value, ActionKey implicitName, boolean errorCall) {
		super.beforeFunctionParameter(function, count, comma, ident, equation, value, implicitName, errorCall);
		// Marks where this parameter's records begin in target.
		startParamOffsets.push(insertIndex);
	}

	@Override
	public void afterFunctionParameter(Token function, int count, Token ident, ActionKey implicitName) {
		int index = startParamOffsets.pop();
		// A PRE_INPUT record at the start is left out of the parameter text.
		if (target.get(index).getAction() == IContext.Action.PRE_INPUT) {
			index++;
		}
		// Everything from the marked start to the current end of target is this parameter. It is
		// formatted without comments to get its code and offsets.
		ListActionRecord sub = ThinkScriptUtils.subList(target, index, target.size());
		NoCommentsFormatter context = new NoCommentsFormatter(linesHelper, languageStrategy, scriptCollection);
		Context.processRecords(context, sub);
		// A positional parameter is added with a null name.
		current.peek().addParameter(ident == null ? null : ident.image,
				context.getFormattedCode(),
				context.getBeginOffset(), context.getEndOffset(),
				linesHelper.getBeginIndex(ident), linesHelper.getEndIndex(ident));
		// super runs only after target has been sliced, so the slice holds the records as they
		// stood before super ran.
		super.afterFunctionParameter(function, count, ident, implicitName);
	}

	@Override
	public void afterFunctionCall(Token token, int size, Token close_bracket, Token dot,
			Token plot_name, ActionKey implicitName, boolean settleError) {
		super.afterFunctionCall(token, size, close_bracket, dot, plot_name, implicitName, settleError);
		Token endToken;
		// The end offset reaches the plot name when one follows, otherwise the closing bracket,
		// otherwise the name token.
		if (plot_name != null) {
			endToken = plot_name;
		} else if (close_bracket != null) {
			endToken = close_bracket;
		} else {
			endToken = token;
		}

		// Peek rather than pop: the entry stays open until afterFunctionIndexer.
		FunctionCallStack.FunctionText peek = current.peek();
		peek.setEndIndex(linesHelper.getEndIndex(endToken));
		peek.setPlotName(plot_name == null ? null : plot_name.image);
		// -1 means the call had no dot.
		peek.setDotIndex(dot == null ? -1 : linesHelper.getBeginIndex(dot));
	}

	@Override
	public void beforeFunctionIndexer(Token token, ActionKey implicitName) {
		super.beforeFunctionIndexer(token, implicitName);
		st.push(insertIndex);
	}

	@Override
	public void afterFunctionIndexer(Token token, boolean isError, ActionKey implicitName,
			Token end) {
		super.afterFunctionIndexer(token, isError, implicitName, end);
		FunctionCallStack.FunctionText pop = current.pop();
		int from;
		// If the record two from the end is AFTER_FUNCTION_CALL, no index expression follows the
		// call. The entry is stored without an offset.
		int to = target.size() - 2;
		if (target.get(to).getAction() == IContext.Action.AFTER_FUNCTION_CALL) {
			callStack.push(pop);
			return;
		} else {
			// The +1 skips the record at the saved start index, so the slice begins just after it.
			from = st.pop() + 1;
			to = calcRealToForIndexer(from, to, target);
			ListActionRecord sub = ThinkScriptUtils.subList(target, from, to);
			NoCommentsFormatter context = new NoCommentsFormatter(linesHelper, languageStrategy, scriptCollection);
			Context.processRecords(context, sub);
			pop.setOffset(context.getFormattedCode().trim());
			pop.setEndIndex(linesHelper.getEndIndex(end));
			callStack.push(pop);
		}
	}

	/**
	 * Returns the exclusive end of an indexer's contents. It first steps back one from the given
	 * end, then keeps stepping back over SYNTACTIC records of the listed kinds. For example, with
	 * from=5 and to=9, if records 8 and 7 are such tokens and record 6 is not, the loop stops at 6
	 * and 7 is returned. If every record down to from is skipped, from is returned and the range
	 * is empty.
	 */
	public static int calcRealToForIndexer(int from, int to, ListActionRecord list) {
		to--;
		for (; to >= from; to--) {
			ActionRecord rec = list.get(to);
			if (rec.getAction() != IContext.Action.SYNTACTIC) {
				break;
			}

			// skip trailing syntactic tokens of these parser kinds
			Token token = rec.getToken();
			if (token == null
					|| (token.getKind() != 39
					&& token.getKind() != 38
					&& token.getKind() != 50
					&& token.getKind() != 17)) {
				break;
			}
		}

		return to + 1;
	}

	@Override
	public void onInputString(Token ident, Token value, StringType stringType, ActionKey implicitName) {
		super.onInputString(ident, value, stringType, implicitName);
		// ENUM string inputs are the only input strings not recorded as declared names.
		if (stringType == StringType.ENUM) {
			return;
		}

		addVariable(ident);
	}

	@Override
	public void beforeInputEnum(Token ident, ActionKey key, Token targetType) {
		super.beforeInputEnum(ident, key, targetType);
		addVariable(ident);
	}

	@Override
	public void onInputBoolean(Token ident, Token value, ActionKey implicitName) {
		super.onInputBoolean(ident, value, implicitName);
		addVariable(ident);

	}

	@Override
	public void onPredefinedConstInput(Token ident, Token pricebase, Token withDot,
			Token third) {
		super.onPredefinedConstInput(ident, pricebase, withDot, third);

		addVariable(ident);
	}

	@Override
	public void onInputPlot(Token ident, Token pricebase) {
		super.onInputPlot(ident, pricebase);
		addVariable(ident);
	}

	@Override
	public void onDefDeclaration(Token ident, Token value, ActionKey key,
			Double valueNumber, boolean negative, ExpressionStateKey errorKey) {
		super.onDefDeclaration(ident, value, key, valueNumber, negative, errorKey);
		addVariable(ident);
	}

	@Override
	public void onRecDeclaration(Token rec, Token ident, Double valueNumber,
			Boolean negative, ExpressionStateKey errorKey) {
		super.onRecDeclaration(rec, ident, valueNumber, negative, errorKey);
		addVariable(ident);
	}

	@Override
	public void onInputDeclaration(Token ident, double valueNumber, boolean negative,
			Token rootIdent, Token value) {
		super.onInputDeclaration(ident, valueNumber, negative, rootIdent, value);
		addVariable(ident);
	}

	@Override
	public void onPlotDeclaration(Token ident, Token value, ActionKey key,
			ExpressionStateKey error) {
		super.onPlotDeclaration(ident, value, key, error);
		addVariable(ident);
	}

	@Override
	public void onVariableAccess(Token ident, ActionKey implicitName) {
		super.onVariableAccess(ident, implicitName);
		// Only identifiers that resolve to a price function, and are not declared in the script,
		// are tracked. Every other variable access is ignored here.
		if (!isPriceFunction(ident)) {
			return;
		}

		int beginIndex = linesHelper.getBeginIndex(ident);
		int endIndex = linesHelper.getEndIndex(ident);
		FunctionCallStack.FunctionText text =
				new FunctionCallStack.FunctionText(null, ident.image, null, beginIndex, false, false, endIndex, null, -1);
		current.push(text);
	}

	@Override
	public void beforeSwitch(ActionKey key, Token token, Token bracket1, Token ident,
			ActionKey implicitName) {
		super.beforeSwitch(key, token, bracket1, ident, implicitName);

		if (!isPriceFunction(ident)) {
			return;
		}

		// Pushes the INVALID marker so that afterVariableIndexer pops it and skips recording.
		current.push(INVALID);
	}

	@Override
	public void beforeVariableIndexer(Token token,
			ActionKey implicitName) {
		super.beforeVariableIndexer(token, implicitName);

		if (!isPriceFunction(token)) {
			return;
		}

		st.push(insertIndex);
	}

	@Override
	public void afterVariableIndexer(Token token, boolean isError, ActionKey implicitName,
			Token end) {
		super.afterVariableIndexer(token, isError, implicitName, end);
		if (!isPriceFunction(token)) {
			return;
		}

		if (current.isEmpty()) {
			// A price-variable indexer must follow an access that pushed an entry. The exception
			// carries the identifier's text.
			throw new IllegalStateException(token.image);
		}

		FunctionCallStack.FunctionText pop = current.pop();
		if (pop == INVALID) {
			return;
		}

		int from;
		int to = target.size() - 2;
		// The record two from the end being VARIABLE_ACCESS means there is no index expression, so
		// the entry is stored as it is.
		if (target.get(to).getAction() == IContext.Action.VARIABLE_ACCESS) {
			callStack.push(pop);
			return;
		} else {
			from = st.pop() + 1;
			to = calcRealToForIndexer(from, to, target);
			ListActionRecord sub = ThinkScriptUtils.subList(target, from, to);
			NoCommentsFormatter fmt = new NoCommentsFormatter(linesHelper, languageStrategy, scriptCollection);
			Context.processRecords(fmt, sub);
			pop.setOffset(fmt.getFormattedCode().trim());
			pop.setEndIndex(linesHelper.getEndIndex(end));
			callStack.push(pop);
		}
	}

	/**
	 * The marker pushed for a switch on a price function. It is compared by identity in
	 * afterVariableIndexer.
	 */
	private static final FunctionCallStack.FunctionText INVALID = null;

	private void addVariable(Token ident) {
		declaredVariables.add(ident.image);
	}

	private boolean isPriceFunction(Token ident) {
		// A declared name shadows a built-in price function of the same name.
		if (declaredVariables.contains(ident.image)) {
			return false;
		}

		FunctionImpl func = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(ident);
		return FunctionClass.isPriceFunction(func);
	}

	public static FunctionCallStack process(String body, LanguageStrategy languageStrategy,
			ScriptCollection scriptCollection, LinesHelper linesHelper) {
		IParsingResult result = CompileUtils.plainParse(body);
		ListActionRecord list = result.getList();
		// Comment records are removed first, so the formatted parameter and index text contains no
		// comments.
		list = removeCommentsFromList(list);
		InspectorTransformer transformer = new InspectorTransformer(list, body, languageStrategy,
				scriptCollection, linesHelper);
		transformer.process();
		// The collected call entries, in the order their outer callbacks finished.
		return transformer.callStack;
	}

	private static ListActionRecord removeCommentsFromList(ListActionRecord list) {
		ArrayListActionRecord result = new ArrayListActionRecord(list.size());
		for (ActionRecord rec : list) {
			if (rec.getAction() == IContext.Action.COMMENT) {
				continue;
			}
			result.add(rec);
		}
		return result;
	}

}
