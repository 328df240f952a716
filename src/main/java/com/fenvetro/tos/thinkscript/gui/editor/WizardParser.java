/*
 * Parses a thinkScript body into a small tree of operations, function calls, unary nodes, numbers
 * and parameters, then turns that tree into a WizardModel for the condition wizard. It returns
 * null when the script's shape is beyond what the wizard can show. process parses the body and
 * rejects scripts with errors, then validates and transforms the action list and hands it to the
 * constructor. The constructor runs filterList, which walks the records and moves a shared
 * `current` cursor, partly through Context.processRecord callbacks. calcModel then reads the
 * single statement and gets each condition from processCondition, which resolves operands with
 * calcArg; function and study operands are filled from parameter leaves by applyNodesToModel.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.ValueOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WithinWizardController;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardCondition;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionListValidator;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.InspectorTransformer;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.NoCommentsFormatter;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.FundamentalVariable2FunctionCall;
import com.fenvetro.tos.thinkscript.script.transformers.OperationLinker;
import com.fenvetro.tos.thinkscript.script.tree.RootNode;
import com.fenvetro.tos.thinkscript.script.tree.TreeNode;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance holds the result of one parse: root and plotName are set while filterList runs,
 * and `current` is only meaningful during that walk.
 */
@NonNls
public class WizardParser extends EchoContext {
	private static final Logging log = Logging.getLogging(WizardParser.class);

	/**
	 * if null - parsing failed
	 * Result record tree
	 */
	@Nullable
	private final TreeNode root;

	/**
	 * All four are taken from the owner or caller in both constructors. languageStrategy resolves
	 * function records, laf supplies the font for parameter models, scriptCollection gives study
	 * bodies by name, and owner compiles studies and decides which wizard operators are allowed.
	 */
	private final LanguageStrategy languageStrategy;
	private final ThinkScriptLaf laf;
	private final ScriptCollection scriptCollection;
	private final EditScriptOwner owner;
	/**
	 * Current plot name
	 */
	private String plotName;

	/**
	 * filterList reads languageStrategy, laf and scriptCollection through its formatters, so root
	 * must be assigned after them.
	 */
	private WizardParser(ListActionRecord list, LinesHelper linesHelper, EditScriptOwner owner, ScriptCollection scriptCollection) {
		this.owner = owner;
		this.languageStrategy = owner.getLanguageStrategy();
		this.laf = owner.getLafOwner().getThinkScriptLaf();
		this.scriptCollection = scriptCollection;
		this.root = filterList(list, linesHelper);
	}

	/**
	 * Used for scripts with parse errors; root stays null, so calcModel returns null.
	 */
	private WizardParser(EditScriptOwner owner, ScriptCollection scriptCollection) {
		this.owner = owner;
		this.languageStrategy = owner.getLanguageStrategy();
		this.laf = owner.getLafOwner().getThinkScriptLaf();
		this.scriptCollection = scriptCollection;
		this.root = null;
	}

	@Nullable
	public TreeNode getRoot() {
		return root;
	}

	/**
	 * @param body             Thinkscript
	 * @return WizardParser instance with null root if script can not be shown by wizard
	 */
	@NotNull
	public static WizardParser process(String body, LinesHelper linesHelper,
									   EditScriptOwner owner, ScriptCollection scriptCollection) {
		IParsingResult context = CompileUtils.plainParse(body);

		// there are errors in script. we will not show formula in wizard
		if (!context.getErrors().isEmpty()) {
			return new WizardParser(owner, scriptCollection);
		}

		// The list is replaced by each transformer's result in turn, so filterList sees only the
		// output of OperationLinker.
		ListActionRecord list = context.getList();
		ActionListValidator.validate(list, false);
		list = FundamentalVariable2FunctionCall.transform(owner.getLanguageStrategy(), list);
		list = OperationLinker.process(list);
		return new WizardParser(list, linesHelper, owner, scriptCollection);
	}

	/**
	 * @return model for wizard or <code>null</code> if the expression cannot be parsed by wizard editor.
	 */
	@Nullable
	public WizardModel calcModel() {
		// A null root means either parse errors or a record kind that filterList rejects.
		if (root == null)
			return null;
		List<TreeNode> children = root.children;
		// A script with no statements gives an empty AND model that still carries any declared
		// plot name.
		if (children.isEmpty()) {
			return new WizardModel(WizardModel.WizardGlobalOperator.AND, plotName);
		}

		// Several statements cannot be shown as one wizard model.
		if (children.size() > 1)
			return null;

		TreeNode stmt = children.get(0);
		assert stmt.action == Action.NEW_STATEMENT;
		List<TreeNode> nodes = stmt.children;
		// The statement must hold exactly one top-level expression.
		if (nodes.size() != 1)
			return null;
		TreeNode child = nodes.get(0);
		// A single non-operation expression, such as a lone function call or `not x`, becomes a
		// one-condition AND model; processCondition returns true on failure.
		if (!(child instanceof OperationTreeNode)) {
			WizardModel result = new WizardModel(WizardModel.WizardGlobalOperator.AND, plotName);
			if (processCondition(result, child))
				return null;
			return result;
		}

		OperationTreeNode op = (OperationTreeNode) child;

		WizardModel result = new WizardModel(WizardModel.WizardGlobalOperator.AND, plotName);
		// An Or at the top selects OR; any other operator keeps the default AND.
		if (op.operator == Operator.Or)
			result.setWizardGlobalOperator(WizardModel.WizardGlobalOperator.OR);

		// With And or Or, each direct child becomes one condition, so `a > 1 and b < 2` gives two
		// conditions under AND. A nested And inside an Or reaches processCondition as an operation
		// with no mapped operator, so the whole model becomes null.
		if (op.operator == Operator.And || op.operator == Operator.Or) {
			for (TreeNode node : op.children) {
				if (processCondition(result, node))
					return null;
			}
		} else if (processCondition(result, op))
			return null;

		return result;

	}

	/**
	 * Appends at most one condition for node and returns true when the node cannot be expressed,
	 * which makes calcModel drop the model. Non-operation nodes map NOT to FALSE and IS_TRUE to
	 * TRUE, or else become an AS_VALUE operand. Operation nodes need a comparison or cross
	 * operator with two operands.
	 */
	private boolean processCondition(WizardModel result, TreeNode node) {
		if (!(node instanceof OperationTreeNode)) {
			List<TreeNode> args = node.children;
			WizardThinkscriptable withinThinkscriptable = null;
			// A trailing ON_WITHIN child is read first. A within that calcArg cannot resolve is
			// left out of the condition rather than failing it.
			if (args.size() == 2 && args.get(1).action == Action.ON_WITHIN) {
				Pair<WizardOperandType, WizardThinkscriptable> withinArg = calcArg(args.get(1));
				if (withinArg != null)
					withinThinkscriptable = withinArg.getSecond();
			}
			if (node.action == Action.BEFORE_UNARY) {
				UnaryTreeNode unaryNode = (UnaryTreeNode) node;
				// A unary node takes exactly one operand, optionally followed by an ON_WITHIN
				// child.
				if (args.size() != 1 && !(args.size() == 2 && args.get(1).action == Action.ON_WITHIN))
					return true;

				Pair<WizardOperandType, WizardThinkscriptable> firstArg = calcArg(args.get(0));

				if (firstArg == null)
					return true;

				// Each mapping also requires the owner to allow the wizard operator; any other
				// unary, or a disallowed operator, rejects the node.
				if (unaryNode.unary == Unary.NOT && owner.isValidWizardOperator(WizardOperator.FALSE)) {
					result.addElement(new WizardCondition(WizardOperator.FALSE, firstArg.getFirst(), firstArg.getSecond(),
							(WizardOperandType) null, (WizardThinkscriptable) null, withinThinkscriptable));
					return false;
				}
				if (unaryNode.unary == Unary.IS_TRUE && owner.isValidWizardOperator(WizardOperator.TRUE)) {
					result.addElement(new WizardCondition(WizardOperator.TRUE, firstArg.getFirst(), firstArg.getSecond(), null, null, withinThinkscriptable));
					return false;
				}
				return true;
			} else {
				// The whole node is passed to calcArg here, so only a function call, study, number
				// or negated number survives as a plain value.
				if (owner.isValidWizardOperator(WizardOperator.AS_VALUE)) {
					Pair<WizardOperandType, WizardThinkscriptable> firstArg = calcArg(node);

					if (firstArg == null)
						return true;

					result.addElement(new WizardCondition(WizardOperator.AS_VALUE, firstArg.getFirst(), firstArg.getSecond(), null, null, null));
					return false;
				}
				return true;
			}
		} else {

			OperationTreeNode op = (OperationTreeNode) node;
			WizardOperator operator = null;
			// Only comparison and cross operators map. Any other operator, including And and Or,
			// leaves operator null and is rejected just below.
			switch (op.operator) {
				case CrossesAbove:
					operator = WizardOperator.CROSSES_ABOVE;
					break;
				case CrossesAny:
					operator = WizardOperator.CROSSES;
					break;
				case CrossesBelow:
					operator = WizardOperator.CROSSES_BELOW;
					break;
				case Equals:
					operator = WizardOperator.EQUALS;
					break;
				case NotEquals:
					operator = WizardOperator.NOT_EQUALS;
					break;
				case Less:
					operator = WizardOperator.LESS;
					break;
				case More:
					operator = WizardOperator.GREATER;
					break;
				case MoreOrEquals:
					operator = WizardOperator.GREATER_OR_EQUALS;
					break;
				case LessOrEquals:
					operator = WizardOperator.LESS_OR_EQUALS;
			}

			if (operator == null)
				return true;

			if (!owner.isValidWizardOperator(operator))
				return true;

			// Accepts children [left, right] or [left, right, ON_WITHIN]; any other count or third
			// child is rejected.
			if (op.children.size() != 2
					&& (op.children.size() != 3 || op.children.get(2).action != Action.ON_WITHIN))
				return true;

			Pair<WizardOperandType, WizardThinkscriptable> firstArg = calcArg(op.children.get(0));
			if (firstArg == null)
				return true;

			Pair<WizardOperandType, WizardThinkscriptable> secondArg = calcArg(op.children.get(1));
			if (secondArg == null)
				return true;

			WizardThinkscriptable withinThinkscriptable = null;
			// As in the unary case, a within that calcArg cannot resolve is dropped silently.
			if (op.children.size() == 3) {
				Pair<WizardOperandType, WizardThinkscriptable> withinArg = calcArg(op.children.get(2));
				if (withinArg != null)
					withinThinkscriptable = withinArg.getSecond();
			}

			WizardCondition condition = new WizardCondition(operator, firstArg.getFirst(), firstArg.getSecond(),
					secondArg.getFirst(), secondArg.getSecond(), withinThinkscriptable);

			result.addElement(condition);

			return false;
		}
	}

	/**
	 * Converts one operand node to a (type, model) pair, or returns null when the wizard cannot
	 * represent it. A known function called without a reference gives FUNCTION or PRICE. Any other
	 * call is looked up as a study in scriptCollection and compiled. A number or negated number
	 * gives VALUE, and an ON_WITHIN with one number child gives a within value.
	 */
	@Nullable
	private Pair<WizardOperandType, WizardThinkscriptable> calcArg(TreeNode treeNode) {
		if (treeNode.action == Action.BEFORE_FUNCTION_CALL) {
			FunctionTreeNode function = (FunctionTreeNode) treeNode;
			String name = function.name;

			FunctionImpl functionRecord = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(new VirtualToken(name));
			// A known function called with a referencing keyword still takes the study path below.
			if (functionRecord != null && !function.withReference) {
				FunctionParameterModel model = new FunctionParameterModel(functionRecord, laf.getControlsFont());
				// Parameter rows are filled from the FunctionParameterLeaf children built in
				// filterList.
				WizardParser.applyNodesToModel(model, treeNode.children);
				FunctionModel functionModel = new FunctionModel(functionRecord.getOrginalMethodName(), function.offset, model);

				// isPriceValue on the function record alone decides between PRICE and FUNCTION.
				WizardOperandType type = functionRecord.isPriceValue() ? WizardOperandType.PRICE : WizardOperandType.FUNCTION;
				return new Pair<>(type, functionModel);
			} else {
				// study
				String body = scriptCollection.getBody(name);
				// An unknown study name, or a body that the owner fails to compile, makes the
				// operand unrepresentable.
				if (body == null)
					return null;
				ScriptPublicApi script = owner.compile(new ScriptEssence(name, body));
				if (script == null)
					return null;
				StudyInputsModel model = new StudyInputsModel(script, laf.getControlsFont());

				WizardParser.applyNodesToModel(model, treeNode.children);

				// The study model keeps the indexer offset, the plot chosen through the call's
				// plot token, the reference flag and every plot name the compiled script produces.
				StudyModel<StudyInputsModel> studyModel = new StudyModel<>(name, function.offset, model, function.plotName, function.withReference,
						script.takeGenerationResult().getPlotNames());

				return new Pair<WizardOperandType, WizardThinkscriptable>(WizardOperandType.STUDY, studyModel);
			}
		} else if (treeNode.action == Action.NUMBER) {
			NumberTreeNode numberNode = (NumberTreeNode) treeNode;
			return new Pair<WizardOperandType, WizardThinkscriptable>(WizardOperandType.VALUE,
					new ValueOperandTab.NumberOperandModel(numberNode.value));
		} else if ((treeNode.action == Action.BEFORE_UNARY) &&
				(((UnaryTreeNode) treeNode).unary == Unary.MINUS)) {
			// Only unary minus over a single literal is accepted: `-5` gives VALUE -5.0, while
			// `-close` returns null.
			List<TreeNode> children = treeNode.children;
			if (children.size() != 1) {
				return null;
			} else {
				TreeNode child = children.get(0);
				if (child.action != Action.NUMBER) {
					return null;
				} else {
					return new Pair<WizardOperandType, WizardThinkscriptable>(WizardOperandType.VALUE,
							new ValueOperandTab.NumberOperandModel(-1 * ((NumberTreeNode) child).value));
				}
			}
		} else if (treeNode.action == Action.ON_WITHIN && treeNode.children.size() == 1) {
			// For example, an ON_WITHIN whose only child is the number 3 gives
			// WithinNumberOperandModel(3.0); any other child gives null.
			TreeNode child = (treeNode.children.get(0));
			if (child.action != Action.NUMBER) {
				return null;
			} else {
				return new Pair<WizardOperandType, WizardThinkscriptable>(WizardOperandType.VALUE,
						new WithinWizardController.WithinNumberOperandModel(((NumberTreeNode) child).value));
			}
		}
		return null;
	}

	/**
	 * Copies argument text into column 1 of the parameter model. It visits at most min(nodes,
	 * rows) children and stops at the first child that is not a parameter leaf. A named leaf goes
	 * to the row whose parameter name, after spaces become underscores and then a bean name,
	 * matches; an unmatched name is ignored. A positional leaf goes to row i. Example: leaves
	 * ("14", positional) and ("close", named price) over rows length and price set row 0 to 14 and
	 * the price row to close.
	 */
	private static void applyNodesToModel(ThinkScriptParameterModel<?> model, List<TreeNode> nodes) {
		for (int i = 0; i < Math.min(nodes.size(), model.getRowCount()); i++) {
			if (!(nodes.get(i) instanceof FunctionParameterLeaf))
				break;
			FunctionParameterLeaf leaf = (FunctionParameterLeaf) nodes.get(i);
			String parameterName = leaf.parameterName;
			if (parameterName != null) {
				for (int j = 0; j < model.getRowCount(); j++) {
					String fieldName = IdentifierUtils.convertUnderscoredNameToBeanName(IdentifierUtils.convertSpacesToUnderscore(model.getParameterName(j)));
					if (IdentifierUtils.isSameName(parameterName, fieldName)) {
						model.setValueAt(leaf.value, j, 1);
						break;
					}
				}
			} else model.setValueAt(leaf.value, i, 1);
		}
	}

	/**
	 * Convert list to a kind of tree
	 */
	@Nullable
	private TreeNode filterList(final ListActionRecord list, final LinesHelper linesHelper) {
		// Starts the walk at a fresh root; the callbacks below add each node as a child of current
		// and usually descend into it.
		final TreeNode root = new RootNode();
		setCurrent(root);
		// element is instance of EXPR_SECOND_PART or EXPR_FIRST_PART
		final Map<ActionKey, OperationTreeNode> operations = new HashMapWithValidation<>(
				key -> ActionKey.EXPR_SECOND_PART.contains(key.getType()) || ActionKey.EXPR_FIRST_PART.contains(key.getType()));
		// The operations map is built with a predicate that accepts only expression first-part or
		// second-part keys, and functionCalls with the function-call key. afterFunctionCall and
		// PRE_OPERATION later find their nodes through these maps.
		final Map<ActionKey, FunctionTreeNode> functionCalls = new HashMapWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
		int size = list.size();
		// The index i is advanced inside the loop by the indexer and parameter cases, so records
		// they format into text are not turned into tree nodes.
		for (int i = 0; i < size; i++) {
			ActionRecord record = list.get(i);
			final ActionKey key = record.getKey();
			final Action action = record.getAction();
			// Actions fall into three groups: those dispatched to the callbacks below, kinds the
			// wizard cannot display, which abort with null, and those handled inline.
			switch (action) {
				case STATEMENT_END:
				case AFTER_FUNCTION_STATEMENT:
				case AFTER_FUNCTION_INDEXER:
				case COMMENT:
				case SYNTACTIC:
				case AFTER_PROCESSING:
				case PRE_INPUT:
				case BEFORE_ASSIGNMENT:
				case AFTER_ASSIGNMENT:
				case BEFORE_TUPLE:
				case AFTER_TUPLE:
				case BETWEEN_AFTER_FIRST:
				case BETWEEN_AFTER_SECOND:
				case BEFORE_BETWEEN:
				case NUMBER:
				case BEFORE_OPERATION:
				case BEFORE_FUNCTION_CALL:
				case BEFORE_FUNCTION_STATEMENT:
				case NEW_STATEMENT:
				case AFTER_FUNCTION_CALL:
				case AFTER_UNARY:
				case BEFORE_UNARY:
					// Each node stores the loop's `action`, which calcModel, processCondition and
					// calcArg later test to tell node kinds apart.
					Context.processRecord(record, new IContextImpl() {
						@Override
						public void addAfterUnary(Unary unary, Token isToken, Token booleanToken,
												  ActionKey key) {
							// Closing a unary climbs to the nearest BEFORE_UNARY node and then one
							// level above it, so the next node becomes its sibling rather than its
							// child.
							while (current != null && current.action != Action.BEFORE_UNARY) {
								setCurrent(current.parent);
							}
							assert current != null;
							setCurrent(current.parent);
						}

						@Override
						public void onNumber(Token token, double value, ActionKey key) {
							// The number becomes current until the enclosing operation or unary
							// closes and the cursor climbs past it.
							NumberTreeNode newNode = new NumberTreeNode(action, current, value);
							current.addChild(newNode);
							setCurrent(newNode);
						}

						@Override
						public void beforeOperation(ActionKey key) {
							// The operator is unknown at this point and is set when the matching
							// PRE_OPERATION arrives. A second node for the same key throws.
							OperationTreeNode newNode = new OperationTreeNode(action, current, null);
							current.addChild(newNode);
							setCurrent(newNode);
							assert key != null;
							if (operations.containsKey(key))
								throw new IllegalStateException();
							operations.put(key, newNode);
						}

						@Override
						public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken,
													   Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
							// A present referencing keyword sets withReference, which sends the
							// call down calcArg's study path.
							boolean withReference = referencingKeyword != null;
							FunctionTreeNode newNode = new FunctionTreeNode(action, current, functionNameToken.toString(), withReference);
							current.addChild(newNode);
							setCurrent(newNode);
							functionCalls.put(key, newNode);
						}

						@Override
						public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
							// Each statement restarts from root, so statements become siblings
							// under root and calcModel rejects more than one.
							setCurrent(root);
							TreeNode newNode = new TreeNode(action, current);
							current.addChild(newNode);
							setCurrent(newNode);
						}

						@Override
						public void beforeUnary(Token token, Unary unary, ActionKey key) {
							UnaryTreeNode newNode = new UnaryTreeNode(action, current, unary);
							current.addChild(newNode);
							setCurrent(newNode);
						}

						@Override
						public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
							TreeNode newNode = new TreeNode(action, current);
							current.addChild(newNode);
							setCurrent(newNode);
						}

						@Override
						public void afterFunctionCall(Token functionNameToken, int paramsCount,
													  Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
							// The plot token belongs to the call registered under the parent of
							// this record's key.
							FunctionTreeNode treeNode = functionCalls.get(key.getParent());
							assert treeNode != null;
							treeNode.plotName = IdentifierUtils.removeQuotes(plotToken == null ? null : plotToken.toString());
						}
					}, i);
					break;

				case AFTER_EMBEDDING:
				case BEFORE_EMBEDDING:
				case CONST_REFERENCE:
				case INPUT_STRING:
				case INPUT_BOOLEAN:
				case INPUT_CONST:
				case STRING_DECLARATION:
				case PREDEFINED_CONSTANT_DECLARATION:
				case DECLARE:
				case REC_DECLARATION:
				case DEF_DECLARATION:
				case PROFILE_DECLARATION:
				case VARIABLE_ACCESS:
				case BEFORE_VARIABLE_INDEXER:
				case AFTER_VARIABLE_INDEXER:
				case AFTER_IF:
				case AFTER_IF_ELSE:
				case BEFORE_IF:
				case AFTER_IF_THEN:
				case INPUT_NUMBER:
				case INPUT_PRICE:
				case AFTER_BETWEEN:
				case BEFORE_IF_STATEMENT:
				case AFTER_IF_STATEMENT_THEN:
				case AFTER_IF_STATEMENT_ELSE:
				case AFTER_IF_STATEMENT:
				case BEFORE_FOLDING:
				case BEFORE_FOLDING_ACCUMULATOR_INITIAL:
				case BEFORE_FOLD_FROM:
				case BEFORE_FOLD_TO:
				case BEFORE_FOLD_WHILE:
				case BEFORE_FOLD_EXPRESSION:
				case AFTER_FOLDING:
				case INVALID:
				case BEFORE_INPUT_ENUM:
				case AFTER_INPUT_ENUM:
				case BEFORE_ENUM:
				case AFTER_ENUM:
				case ON_ENUM_VARIANT:
				case ON_ENUM_DEFAULT:
				case BEFORE_CASE:
				case AFTER_CASE:
				case BEFORE_DEFAULT:
				case AFTER_DEFAULT:
				case BEFORE_SWITCH:
				case AFTER_SWITCH:
				case AFTER_SWITCH_ARG:
				case BEFORE_SCRIPT_REFERENCE:
				case BEFORE_SCRIPT_PARAM:
				case AFTER_SCRIPT_PARAM:
				case AFTER_SCRIPT_REFERENCE:
				case AFTER_REFERENCE_INDEXER:
				case BEFORE_REFERENCE_INDEXER:
				case DEFINE_SCRIPT:
				case AFTER_FUNCTION_PARAMETER:
					return null;


				// The indexer records from i + 2 up to the computed end are formatted back to text
				// without comments and stored as the offset of the current function node,
				// replacing the default "0". This relies on current still being the node that
				// beforeFunctionCall just opened; i then jumps to the end.
				case BEFORE_FUNCTION_INDEXER: {
					// function object

					NoCommentsFormatter formatter = new NoCommentsFormatter(linesHelper, languageStrategy, scriptCollection);
					int to = WizardParser.findFunctionIndexerEnd(list, i, key);
					int from = i + 2;
					to = InspectorTransformer.calcRealToForIndexer(i, to, list);
					Context.processRecords(formatter, ThinkScriptUtils.subList(list, from, to));
					FunctionTreeNode functionTreeNode = ((FunctionTreeNode) current);
					functionTreeNode.offset = formatter.getFormattedCode().trim();
					i = to;
				}
				break;

				case PRE_OPERATION: {
					// Uses the nearest registered operation for this key or an ancestor key. The
					// first operator seen fills the null operator. A different operator, as in
					// 2+3-1, wraps the last operand: after 2 and 3 under op, the cursor is on 3, a
					// new node takes 3's place with 3 as its child, and 1 is added to it, giving
					// op(2, new(3, 1)). The same operator just returns the cursor to op.
					TreeNode treeNode = WizardParser.findOperationNode(operations, key);
					OperationTreeNode operationTreeNode = (OperationTreeNode) treeNode;
					Operator actual = (Operator) record.getO();
					Operator expected = operationTreeNode.operator;
					if (expected == null) {
						setCurrent(treeNode);
						operationTreeNode.operator = actual;
					} else if (expected != actual) {
						// e.g. 2+3-1
						if (current == treeNode) {
							int len = current.children.size();
							if (len > 0) {
								setCurrent(current.children.get(len - 1));
							}
						} else {
							while (current.parent != null && current.parent != treeNode) {
								setCurrent(current.parent);
							}
						}
						assert current != null;

						OperationTreeNode newPre = new OperationTreeNode(action, current.parent, actual);
						// The cursor has no parent here, so the node cannot be rewired and the
						// script is rejected.
						if(current.parent == null) return null;
						current.parent.replaceChild(current, Collections.singleton(newPre));
						newPre.addChild(current);
						setCurrent(newPre);
					} else // equals
						setCurrent(treeNode);
				}
				break;
				// The argument's records, without a leading PRE_INPUT, are formatted into the
				// leaf's text value. The name comes from the second token of the matching
				// AFTER_FUNCTION_PARAMETER record and is null for a positional argument. The leaf
				// is added to the current function node and i jumps to that record.
				case BEFORE_FUNCTION_PARAMETER: {
					// begin of function parameter
					NoCommentsFormatter formatter = new NoCommentsFormatter(linesHelper, languageStrategy, scriptCollection);
					int j = findAfterFunctionParameter(list, i, key);
					if (j == -1)
						throw new IllegalStateException("unexpected");
					record = list.get(j);
					int from = i + 1;
					if (list.get(from).getAction() == Action.PRE_INPUT)
						from++;
					Context.processRecords(formatter, ThinkScriptUtils.subList(list, from, j));
					Token paramToken = record.getToken2();
					String paramName = IdentifierUtils.removeQuotes(paramToken == null ? null : paramToken.toString());
					current.addChild(new FunctionParameterLeaf(action, current, formatter.getFormattedCode().trim(), paramName));
					i = j;
				}
				break;
				case PLOT_DECLARAION:
					// If several plots are declared, the last one wins; calcModel passes it to
					// every model it builds.
					plotName = record.getToken().image;
					break;
				case ON_WITHIN: {
					// attach the within node to the last child
					TreeNode withinNode = new TreeNode(action, current);
					// If current has no children, the within node is attached to current itself.
					int len = current.children.size();
					if (len > 0) {
						setCurrent(current.children.get(len - 1));
					}
					current.addChild(withinNode);
					setCurrent(withinNode);
					break;
				}
				case AFTER_WITHIN:
				case AFTER_OPERATION:
					// Closing an operation or within climbs to the nearest BEFORE_OPERATION node
					// and then above it; with no such node the cursor is left null.
					while (current != null && current.action != Action.BEFORE_OPERATION)
						setCurrent(current.parent);
					if (current == null)
						break;
					setCurrent(current.parent);
					break;
				case BEFORE_WITHIN: {
					// we do have equivalent ON_WITHIN
					break;
				}

				default:
					// Any action not listed above throws rather than being skipped.
					throw new IllegalStateException("Unexpected record with action: " + record.getAction());
			}
		}


		// Operation nodes that never received an operator are removed from the tree: their single
		// operand, with an optional trailing within, takes their place in the parent. Any other
		// shape rejects the script.
		for (TreeNode operation : operations.values()) {
			OperationTreeNode op = (OperationTreeNode) operation;
			if (op.operator != null)
				continue;

			// operator not specified
			if(op.children.size() != 1 && (op.children.size() != 2 || op.children.get(1).action != Action.ON_WITHIN)) {
				return null;
			}
			op.parent.replaceChild(op, Collections.unmodifiableCollection(op.children));
		}
		return root;
	}

	/**
	 * Find index of AFTER_FUNCTION_INDEXER record corresponding to record with given <code>index</code>
	 *
	 * @param list  list of action records
	 * @param index index of BEFORE_FUNCTION_INDEXER in list
	 */
	private static int findFunctionIndexerEnd(ListActionRecord list, int index, ActionKey key) {
		int size = list.size();
		ActionKey functionCall = key.getParent();
		HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, functionCall);
		ActionRecord candidate = list.get(index);
		while (index + 1 < size) {
			if (candidate.getAction() == Action.AFTER_FUNCTION_INDEXER &&
					candidate.getKey().getParent().getParent() == functionCall)
				// found
				break;
			// next candidate
			index++;
			candidate = list.get(index);
		}
		if (index + 1 == size)
			throw new IllegalStateException("Unexpected 2");
		return index;
	}

	/**
	 * Find index of AFTER_FUNCTION_PARAMETER corresponding record with given <code>index</code>
	 *
	 * @param list  list of action records
	 * @param index index of BEFORE_FUNCTION_PARAMETER in list
	 */
	private static int findAfterFunctionParameter(ListActionRecord list, int index, ActionKey key) {
		int size = list.size();
		ActionRecord candidate = list.get(index);
		while (index+1 < size) {
			if (candidate.getAction() == Action.AFTER_FUNCTION_PARAMETER &&
					candidate.getKey().getParent() == key) // must be child of key
				// found
				break;
			// next candidate
			index++;
			candidate = list.get(index);
		}
		if (index + 1 == size) {
			throw new IllegalStateException("function parameter end not found");
		}
		return index;
	}

	@NotNull
	private static TreeNode findOperationNode(Map<ActionKey, OperationTreeNode> operations, ActionKey key) {
		ActionKey k = key;
		TreeNode treeNode;
		do {
			treeNode = operations.get(k);
			k = k.getParent();
		} while (treeNode == null && k != null);
		assert treeNode != null;
		return treeNode;
	}

	/**
	 * Cursor that marks where the next node is attached; shared by filterList and its anonymous
	 * callbacks.
	 */
	private TreeNode current;

	private void setCurrent(TreeNode current) {
		this.current = current;
	}


	/**
	 * Tree node
	 */
	private static class OperationTreeNode extends TreeNode {
		/**
		 * Operator, or null if undefined
		 */
		Operator operator;

		public OperationTreeNode(Action action, TreeNode parent, Operator operator) {
			super(action, parent);
			this.operator = operator;
		}

		@Override
		public String toString() {
			return super.toString() + " " + operator;
		}
	}


	// not empty
	private static class FunctionTreeNode extends TreeNode {
		/**
		 * offset stays "0" unless an indexer supplies text; plotName is set by afterFunctionCall
		 * and may be null; withReference selects the study path in calcArg.
		 */
		final String name;
		String offset = "0";
		String plotName;
		boolean withReference;

		public FunctionTreeNode(Action action, TreeNode parent, String name, boolean withReference) {
			super(action, parent);
			this.name = name;
			this.withReference = withReference;
		}

		@Override
		public String toString() {
			return super.toString() + " " + name;
		}
	}

	/**
	 * Just function parameter
	 */
	private static class FunctionParameterLeaf extends TreeNode {

		/**
		 * value is the argument's formatted source text, trimmed; parameterName is null for
		 * positional arguments, which applyNodesToModel then places by index.
		 */
		private final String value;
		private final String parameterName;

		public FunctionParameterLeaf(Action action, TreeNode parent, String value, String parameterName) {
			super(action, parent);
			this.value = value;
			this.parameterName = parameterName;
		}

		@Override
		public String toString() {
			return "=>" + parameterName + " = " + value;
		}
	}

	/**
	 * Unary operator node
	 */
	private static class UnaryTreeNode extends TreeNode {
		final Unary unary;

		public UnaryTreeNode(Action action, TreeNode parent, @NotNull Unary unary) {
			super(action, parent);
			this.unary = unary;
		}

	}

	/**
	 * Number operand node
	 */
	private static class NumberTreeNode extends TreeNode {
		/**
		 * Boxed value that calcArg copies into number models, negated when under a unary minus.
		 */
		final Double value;

		public NumberTreeNode(Action action, TreeNode parent, Double value) {
			super(action, parent);
			this.value = value;
		}

		@Override
		public String toString() {
			return "=>" + value;
		}
	}
}
