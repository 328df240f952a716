// Stand-in for the plain (event-recording) parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.IContext.Action;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Records the events of a script for the editor (colouring, inspector, formatting): statements, declarations,
 * inputs, numbers, variables, constants, calls with their parameters, operators and the other syntactic tokens,
 * and comments. The errors are those of {@link ScriptParser}.
 */
public final class PlainParser implements TosScriptConstants {

    /** A call being recorded: its name, key and parameter count. */
    private static final class Call {
        final Token onObject;
        final Token dot;
        final Token name;
        final ActionKey key;
        final boolean statement;
        final int depth;
        int params;
        Token paramStart;
        ActionKey paramKey;

        Call(Token onObject, Token dot, Token name, ActionKey key, boolean statement, int depth) {
            this.onObject = onObject;
            this.dot = dot;
            this.name = name;
            this.key = key;
            this.statement = statement;
            this.depth = depth;
        }
    }

    private final List<Token> tokens;
    private final ArrayListActionRecord list = new ArrayListActionRecord();
    private final Deque<Call> calls = new ArrayDeque<>();
    /** Open indexers: name token, key, whether of a call, bracket depth. */
    private final Deque<Object[]> indexers = new ArrayDeque<>();
    private ActionKey statementKey;
    private int pos;
    private int depth;
    private boolean statementStart = true;

    private PlainParser(List<Token> tokens) {
        this.tokens = tokens;
    }

    /** The events and errors of the text. */
    public static IParsingResult parse(String text) {
        ListScriptingException errors;
        ListActionRecord list;
        try {
            PlainParser parser = new PlainParser(ScriptLexer.tokenize(text));
            parser.run();
            list = parser.list;
            errors = ScriptParser.compile("plain", text, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION).errors;
        } catch (TokenMgrError e) {
            list = new ArrayListActionRecord();
            errors = ListScriptingException.singletonList(new ScriptingException(e.getMessage(), null));
        }
        ListScriptingException resultErrors = errors;
        ListActionRecord resultList = list;
        return new IParsingResult() {
            @Override
            public ListScriptingException getErrors() {
                return resultErrors;
            }

            @Override
            public ListActionRecord getList() {
                return resultList;
            }
        };
    }

    private void add(Action action, Token token, Token token2, Object o, Object... args) {
        addKeyed(action, statementKey, token, token2, o, args);
    }

    private void addKeyed(Action action, ActionKey key, Token token, Token token2, Object o, Object... args) {
        list.add(new ActionRecord(action, key, token, token2, o, args));
    }

    /** An expression being recorded: where its events begin, its key, and its operation once an operator is met. */
    private static final class Expression {
        final int start;
        final ActionKey key;
        final int depth;
        ActionKey operation;

        Expression(int start, ActionKey key, int depth) {
            this.start = start;
            this.key = key;
            this.depth = depth;
        }
    }

    private final Deque<Expression> expressions = new ArrayDeque<>();

    /** An expression begins after the events recorded so far. */
    private void beginExpression(ActionKey key) {
        expressions.push(new Expression(list.size(), key, depth));
    }

    /** The expression ends: an operation in it is closed. */
    private void endExpression() {
        Expression e = expressions.poll();
        if (e != null && e.operation != null)
            addKeyed(Action.AFTER_OPERATION, e.operation, null, null, null);
    }

    /**
     * An operator of the innermost expression: the first one opens the expression's operation (its event goes
     * before the expression's first event); the operator's event is keyed under the operation.
     */
    private void operation(Token t, IContext.Operator op, Token[] tokens) {
        Expression e = expressions.peek();
        if (e == null || e.depth != depth) {
            // an expression the parse did not open (e.g. in a condition): it begins with the operand before
            expressions.push(new Expression(Math.max(0, list.size() - 1), statementKey, depth));
            e = expressions.peek();
        }
        if (e.operation == null) {
            e.operation = new ActionKeyImpl(e.key, "EXPR_FIRST");
            list.insert(e.start, new ActionRecord(Action.BEFORE_OPERATION, e.operation, t, null, null, e.operation));
        }
        ActionKey key = new ActionKeyImpl(e.operation, "EXPR_SECOND");
        addKeyed(Action.PRE_OPERATION, key, t, null, op, key, op, tokens);
    }

    private Token peek(int ahead) {
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private static boolean is(Token t, String op) {
        return t.kind == OPERATOR && t.image.equals(op);
    }

    private void comments(Token t) {
        Token first = t.specialToken;
        Deque<Token> chain = new ArrayDeque<>();
        for (Token c = first; c != null; c = c.specialToken)
            chain.push(c);
        for (Token c : chain)
            add(Action.COMMENT, c, null, null, c);
    }

    private void run() {
        while (pos < tokens.size()) {
            Token t = tokens.get(pos);
            comments(t);
            if (t.kind == EOF)
                return;
            if (statementStart) {
                statementKey = new ActionKeyImpl(null, "STATEMENT");
                expressions.clear();
                add(Action.NEW_STATEMENT, t, null, null, false, statementKey);
                statementStart = false;
            }
            pos++;
            switch (t.kind) {
                case DEF:
                case PLOT:
                case REC:
                    declaration(t);
                    break;
                case INPUT:
                    input(t);
                    break;
                case DECLARE:
                    if (peek(0).kind == IDENTIFIER) {
                        add(Action.DECLARE, t, peek(0), null, t, peek(0), false);
                        pos++;
                    } else {
                        add(Action.SYNTACTIC, t, null, null, t);
                    }
                    break;
                case IF:
                    add(Action.BEFORE_IF, t, null, null, t, statementKey);
                    break;
                case THEN:
                    add(Action.AFTER_IF_THEN, t, null, null, t, statementKey);
                    break;
                case ELSE:
                    add(Action.AFTER_IF_ELSE, t, null, null, t, statementKey);
                    break;
                case NUMBER:
                    add(Action.NUMBER, t, null, null, t, Double.parseDouble(t.image), statementKey);
                    break;
                case IDENTIFIER:
                    name(t);
                    break;
                case AND:
                case OR:
                case CROSSES:
                    operator(t);
                    break;
                case OPERATOR:
                    punctuation(t);
                    break;
                default:
                    add(Action.SYNTACTIC, t, null, null, t);
                    break;
            }
        }
    }

    private void declaration(Token keyword) {
        Token name = peek(0);
        if (name.kind != IDENTIFIER) {
            add(Action.SYNTACTIC, keyword, null, null, keyword);
            return;
        }
        pos++;
        ExpressionStateKey stateKey = new ExpressionStateKey(statementKey);
        if (keyword.kind == PLOT)
            add(Action.PLOT_DECLARAION, name, keyword, null, name, keyword, statementKey, stateKey);
        else if (keyword.kind == REC)
            add(Action.REC_DECLARATION, name, keyword, null, keyword, name, null, false, stateKey);
        else
            add(Action.DEF_DECLARATION, name, keyword, null, name, keyword, statementKey, null, false, stateKey);
        if (is(peek(0), "=")) {
            Token eq = peek(0);
            pos++;
            add(Action.BEFORE_ASSIGNMENT, name, eq, null, name, eq, true, statementKey);
            beginExpression(statementKey);
        }
    }

    private void input(Token keyword) {
        Token name = peek(0);
        Token eq = peek(1);
        if (name.kind != IDENTIFIER || !is(eq, "=")) {
            add(Action.SYNTACTIC, keyword, null, null, keyword);
            return;
        }
        pos += 2;
        add(Action.PRE_INPUT, name, keyword, null, keyword, name, eq);
        Token v = peek(0);
        Token sign = null;
        if (is(v, "-") && peek(1).kind == NUMBER) {
            sign = v;
            pos++;
            v = peek(0);
        }
        if (v.kind == NUMBER) {
            pos++;
            double value = Double.parseDouble(v.image) * (sign == null ? 1 : -1);
            boolean integer = !v.image.contains(".") && !v.image.toLowerCase(Locale.ROOT).contains("e");
            add(Action.INPUT_NUMBER, name, v, value, name, value, integer, sign, v);
        } else if (v.kind == STRING) {
            pos++;
            add(Action.INPUT_STRING, name, v, StringType.TEXT, name, v, StringType.TEXT, statementKey);
        } else if (v.kind == IDENTIFIER && is(peek(1), ".") && peek(2).kind == IDENTIFIER) {
            pos += 3;
            add(Action.INPUT_CONST, name, v, null, name, v, peek(-2), peek(-1));
        } else if (v.kind == IDENTIFIER && isBoolean(v.image)) {
            pos++;
            add(Action.INPUT_BOOLEAN, name, v, null, name, v, statementKey);
        } else if (v.kind == IDENTIFIER && FundamentalType.getFundamentalTypeOrNull(v.image) != null) {
            pos++;
            add(Action.INPUT_PRICE, name, v, null, name, v);
        } else if (is(v, "{")) {
            pos++;
            add(Action.BEFORE_INPUT_ENUM, name, v, null, name, statementKey, null);
            Token comma = null;
            while (peek(0).kind != EOF && !is(peek(0), "}")) {
                Token c = peek(0);
                pos++;
                if (c.kind == DEFAULT && peek(0).kind != EOF) {
                    Token caseName = peek(0);
                    pos++;
                    add(Action.ON_ENUM_DEFAULT, caseName, c, null, v, comma, c, caseName, name, statementKey);
                } else if (is(c, ",")) {
                    comma = c;
                    add(Action.SYNTACTIC, c, null, null, c);
                } else {
                    add(Action.ON_ENUM_VARIANT, c, null, null, v, comma, c, name, statementKey);
                }
            }
            if (is(peek(0), "}")) {
                add(Action.SYNTACTIC, peek(0), null, null, peek(0));
                pos++;
            }
        }
    }

    private static boolean isBoolean(String image) {
        String s = image.toLowerCase(Locale.ROOT);
        return s.equals("yes") || s.equals("no") || s.equals("true") || s.equals("false");
    }

    private void name(Token t) {
        Token next = peek(0);
        if (is(next, ".") && peek(1).kind == IDENTIFIER) {
            Token dot = next;
            Token member = peek(1);
            pos += 2;
            if (is(peek(0), "("))
                beginCall(t, dot, member);
            else
                add(Action.CONST_REFERENCE, t, member, null, t, dot, member, statementKey);
        } else if (is(next, "(")) {
            beginCall(null, null, t);
        } else {
            add(Action.VARIABLE_ACCESS, t, null, null, t, statementKey);
            ActionKey indexerKey = new ActionKeyImpl(statementKey, "VARIABLE_INDEXER");
            if (is(peek(0), "["))
                beginIndexer(t, indexerKey, false);
            else
                add(Action.AFTER_VARIABLE_INDEXER, t, t, null, t, false, indexerKey, t);
        }
    }

    /** An indexer <code>[offset]</code> after a call or a variable: its events wrap the offset's. */
    private void beginIndexer(Token name, ActionKey key, boolean function) {
        addKeyed(function ? Action.BEFORE_FUNCTION_INDEXER : Action.BEFORE_VARIABLE_INDEXER, key, name, null, null, name,
            key);
        Token bracket = peek(0);
        pos++;
        add(Action.SYNTACTIC, bracket, null, null, bracket);
        depth++;
        indexers.push(new Object[]{name, key, function, depth});
        beginExpression(key);
    }

    /** Ends the innermost indexer when the ']' closes it; returns whether it did. */
    private boolean endIndexer(Token t) {
        Object[] indexer = indexers.peek();
        if (indexer == null || (Integer) indexer[3] != depth)
            return false;
        indexers.pop();
        endExpression();
        depth--;
        add(Action.SYNTACTIC, t, null, null, t);
        Token name = (Token) indexer[0];
        ActionKey key = (ActionKey) indexer[1];
        ActionKey end = new ActionKeyImpl(key, "INDEXER_END");
        addKeyed((Boolean) indexer[2] ? Action.AFTER_FUNCTION_INDEXER : Action.AFTER_VARIABLE_INDEXER, end, name, t,
            null, name, false, end, t);
        return true;
    }

    private void beginCall(Token onObject, Token dot, Token name) {
        Token bracket = peek(0);
        pos++;
        boolean statement = depth == 0 && list.size() > 0
            && list.get(list.size() - 1).getAction() == Action.NEW_STATEMENT;
        ActionKey key = new ActionKeyImpl(statementKey, "FUNCTION_CALL");
        addKeyed(Action.BEFORE_FUNCTION_CALL, key, name, onObject, null, onObject, dot, name, null, bracket, key, statement);
        depth++;
        Call call = new Call(onObject, dot, name, key, statement, depth);
        calls.push(call);
        if (!is(peek(0), ")"))
            beginParameter(call, null);
    }

    private void beginParameter(Call call, Token comma) {
        Token ident = peek(0).kind == IDENTIFIER && is(peek(1), "=") ? peek(0) : null;
        Token equation = ident == null ? null : peek(1);
        if (ident != null)
            pos += 2;
        call.params++;
        call.paramStart = ident;
        call.paramKey = new ActionKeyImpl(call.key, "PARAMETER");
        addKeyed(Action.BEFORE_FUNCTION_PARAMETER, call.paramKey, call.name, ident, null, call.name, call.params - 1,
            comma, ident, equation, peek(0), call.paramKey, false);
        beginExpression(call.paramKey);
    }

    private void endParameter(Call call) {
        endExpression();
        ActionKey key = new ActionKeyImpl(call.paramKey, "PARAMETER_END");
        addKeyed(Action.AFTER_FUNCTION_PARAMETER, key, call.name, call.paramStart, null, call.name, call.params - 1,
            call.paramStart, key);
    }

    private void punctuation(Token t) {
        Call call = calls.peek();
        if (call != null && call.depth == depth && (is(t, ",") || is(t, ")"))) {
            if (is(t, ",")) {
                endParameter(call);
                add(Action.SYNTACTIC, t, null, null, t);
                beginParameter(call, t);
                return;
            }
            if (call.params > 0)
                endParameter(call);
            calls.pop();
            depth--;
            ActionKey afterKey = new ActionKeyImpl(call.key, "CALL_END");
            addKeyed(Action.AFTER_FUNCTION_CALL, afterKey, call.name, t, null, call.name, call.params, t, call.dot, null,
                afterKey, call.statement);
            ActionKey indexerKey = new ActionKeyImpl(call.key, "FUNCTION_INDEXER");
            if (is(peek(0), "[")) {
                beginIndexer(call.name, indexerKey, true);
            } else {
                ActionKey end = new ActionKeyImpl(indexerKey, "INDEXER_END");
                addKeyed(Action.AFTER_FUNCTION_INDEXER, end, call.name, t, null, call.name, false, end, t);
            }
            return;
        }
        if (is(t, "]") && endIndexer(t))
            return;
        switch (t.image) {
            case "(":
                depth++;
                add(Action.SYNTACTIC, t, null, null, t);
                beginExpression(new ActionKeyImpl(statementKey, "GROUP"));
                return;
            case ")":
                if (!expressions.isEmpty() && expressions.peek().depth == depth)
                    endExpression();
                depth--;
                add(Action.SYNTACTIC, t, null, null, t);
                return;
            case ";":
                while (!expressions.isEmpty())
                    endExpression();
                add(Action.SYNTACTIC, t, null, null, t);
                statementStart = depth == 0;
                return;
            case "}":
            case "{":
                add(Action.SYNTACTIC, t, null, null, t);
                statementStart = true;
                return;
            default:
                break;
        }
        IContext.Operator op = operatorOf(t.image);
        if (op != null)
            operation(t, op, new Token[]{t});
        else
            add(Action.SYNTACTIC, t, null, null, t);
    }

    private void operator(Token t) {
        IContext.Operator op;
        Token[] operatorTokens = {t};
        if (t.kind == AND) {
            op = IContext.Operator.And;
        } else if (t.kind == OR) {
            op = IContext.Operator.Or;
        } else {
            op = IContext.Operator.CrossesAny;
            Token direction = peek(0);
            if (direction.kind == ABOVE || direction.kind == BELOW) {
                pos++;
                op = direction.kind == ABOVE ? IContext.Operator.CrossesAbove : IContext.Operator.CrossesBelow;
                operatorTokens = new Token[]{t, direction};
            }
        }
        operation(t, op, operatorTokens);
    }

    private static IContext.Operator operatorOf(String image) {
        switch (image) {
            case "+": return IContext.Operator.Plus;
            case "-": return IContext.Operator.Minus;
            case "*": return IContext.Operator.Multiply;
            case "/": return IContext.Operator.Divide;
            case "%": return IContext.Operator.Mod;
            case "^": return IContext.Operator.Power;
            case "==":
            case "=": return IContext.Operator.Equals;
            case "!=":
            case "<>": return IContext.Operator.NotEquals;
            case "<": return IContext.Operator.Less;
            case ">": return IContext.Operator.More;
            case "<=": return IContext.Operator.LessOrEquals;
            case ">=": return IContext.Operator.MoreOrEquals;
            case "&&": return IContext.Operator.And;
            case "||": return IContext.Operator.Or;
            default: return null;
        }
    }
}
