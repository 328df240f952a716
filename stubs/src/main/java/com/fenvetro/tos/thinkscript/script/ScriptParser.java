// Stand-in for the parser and compiler of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.PlotShouldBeDefined;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Action;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Assign;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Binary;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Call;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Hidden;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.IfNode;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.IfStmt;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.InputRef;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Node;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Num;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Offset;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Price;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.SeriesNode;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.SlotNode;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Stmt;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Text;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Unary;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.VarRef;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parses a script and compiles it to a {@link ScriptProgram}, collecting errors with their positions.
 * The language: <code>declare</code>, <code>input</code>, <code>def</code>/<code>rec</code>, <code>plot</code>,
 * assignments, <code>if ... then {...} else {...}</code> statements, style calls (<code>x.SetDefaultColor(...)</code>),
 * chart calls (<code>AddLabel</code>, <code>AddOrder</code>, ...), and expressions with numbers, texts, prices,
 * <code>x[n]</code>, arithmetic, comparisons, <code>crosses</code>, <code>and or not</code>,
 * <code>if ... then ... else ...</code> and the functions of {@link ScriptFunctions}.
 */
public final class ScriptParser implements TosScriptConstants {

    /** Calls that a statement may make for their effect on the chart. */
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
        "addlabel", "addcloud", "addorder", "alert", "assignpricecolor", "addchartbubble", "addverticalline",
        "assignbackgroundcolor", "hidepriceplot", "setcharttype", "defineglobalcolor", "systemaddvaluelabel",
        "settitlecolor", "addchartlabeldescription", "addchart", "addlastpricebubble", "systemaddbarbackgroundrectangle",
        "assert"));

    private static final class Var {
        final int slot;
        final boolean plot;
        boolean assigned;
        VarRef ref;

        Var(int slot, boolean plot) {
            this.slot = slot;
            this.plot = plot;
        }
    }

    /** Thrown to leave a statement with an error; the parser then skips to the next <code>;</code>. */
    private static final class Failure extends RuntimeException {
        final ScriptingException error;

        Failure(ScriptingException error) {
            super(null, null, false, false);
            this.error = error;
        }
    }

    private final List<Token> tokens;
    private final ScriptProgram program;
    private final ListScriptingException errors = new ListScriptingException();
    private final Map<String, Var> vars = new HashMap<>();
    private final Map<String, Integer> inputIndexes = new HashMap<>();
    private final Map<String, Token> plotTokens = new HashMap<>();
    private int pos;
    @Nullable
    private ScriptCollection collection;
    private Set<String> compiling = new HashSet<>();
    private int actionCount;
    private List<SlotNode> prologue;
    private Var defining;

    private ScriptParser(List<Token> tokens, String name) {
        this.tokens = tokens;
        this.program = new ScriptProgram(name);
    }

    /** The result of a compilation: the program, or null when there are errors. */
    public static final class Result {
        public final ScriptProgram program;
        public final ListScriptingException errors;

        public Result(ScriptProgram program, ListScriptingException errors) {
            this.program = program;
            this.errors = errors;
        }
    }

    /** Parses and compiles the body of the script of that name. */
    public static Result compile(String name, String body) {
        return compile(name, body, null);
    }

    /** Parses and compiles the body; calls of scripts of the collection (any case) run those scripts. */
    public static Result compile(String name, String body, @Nullable ScriptCollection collection) {
        return compile(name, body, collection, new HashSet<>());
    }

    private static Result compile(String name, String body, @Nullable ScriptCollection collection, Set<String> compiling) {
        List<Token> tokens;
        try {
            tokens = ScriptLexer.tokenize(body);
        } catch (TokenMgrError e) {
            return new Result(null, ListScriptingException.singletonList(new ScriptingException(e.getMessage(), null)));
        }
        ScriptParser parser = new ScriptParser(tokens, name);
        parser.collection = collection;
        parser.compiling = compiling;
        compiling.add(String.valueOf(name).toLowerCase(Locale.ROOT));
        parser.parseProgram();
        compiling.remove(String.valueOf(name).toLowerCase(Locale.ROOT));
        return new Result(parser.errors.isEmpty() ? parser.program : null, parser.errors);
    }

    private void parseProgram() {
        while (peek().kind != EOF) {
            int start = pos;
            try {
                prologue = new ArrayList<>();
                Stmt stmt = parseStatement();
                if (stmt != null) {
                    stmt.prologue.addAll(prologue);
                    if (stmt instanceof Action && isInit((Action) stmt))
                        program.styles.add(stmt);
                    else
                        program.statements.add(stmt);
                }
            } catch (Failure f) {
                errors.add(f.error);
                if (defining != null)
                    defining.assigned = true;
                defining = null;
                // go on after the ';' that ends the statement where the error is
                int at = tokens.indexOf(f.error.getToken());
                if (at >= start)
                    pos = at;
                if (pos == start)
                    pos++;
                while (peek().kind != EOF && !isOp(peek(), ";"))
                    pos++;
                if (peek().kind != EOF)
                    pos++;
            }
        }
        for (Map.Entry<String, Token> plot : plotTokens.entrySet()) {
            if (!vars.get(plot.getKey()).assigned)
                errors.add(new PlotShouldBeDefined("Plot " + plot.getValue().image + " should be defined", plot.getValue()));
        }
    }

    /** Whether the call is made once before the bars: a style call of a plot, or a definition of a global colour. */
    private static boolean isInit(Action action) {
        String method = action.method.toLowerCase(Locale.ROOT);
        return action.target != null ? !method.startsWith("assign") : method.equals("defineglobalcolor");
    }

    // ---- statements ------------------------------------------------------------------------------------------

    private Stmt parseStatement() {
        Token t = next();
        switch (t.kind) {
            case DECLARE: {
                Token word = expectName();
                program.declares.add(word.image.toLowerCase(Locale.ROOT));
                expectOp(";");
                return null;
            }
            case INPUT:
                parseInput();
                return null;
            case DEF:
            case REC:
            case PLOT:
                return parseDefinition(t);
            case IF:
                return parseIfStatement();
            case IDENTIFIER:
                return parseNameStatement(t);
            default:
                throw error("Unexpected '" + t.image + "'", t);
        }
    }

    private void parseInput() {
        Token name = expectName();
        declareName(name);
        expectOp("=");
        Token valueToken = peek();
        InputType type;
        Object value;
        List<String> choices = new ArrayList<>();
        if (isOp(valueToken, "{")) {
            next();
            String defaultChoice = null;
            do {
                boolean isDefault = peek().kind == DEFAULT;
                if (isDefault)
                    next();
                Token choice = next();
                if (choice.kind != IDENTIFIER && choice.kind != STRING && choice.kind != NUMBER)
                    throw error("Choice expected", choice);
                String text = choice.kind == STRING ? unquote(choice.image) : choice.image;
                choices.add(text);
                if (isDefault)
                    defaultChoice = text;
            } while (acceptOp(","));
            expectOp("}");
            type = InputType.ENUM;
            value = defaultChoice != null ? defaultChoice : choices.get(0);
        } else {
            Node node = parseExpression();
            if (node instanceof Price) {
                type = InputType.PRICE;
                value = ((Price) node).type;
            } else if (node instanceof Num && valueToken.kind == IDENTIFIER) {
                type = InputType.BOOLEAN;
                value = ((Num) node).value != 0;
            } else if (node instanceof Num) {
                type = isInteger(valueToken) ? InputType.INTEGER : InputType.DOUBLE;
                double d = ((Num) node).value;
                value = type == InputType.INTEGER ? (Object) (int) d : (Object) d;
            } else if (node instanceof Text && valueToken.kind == STRING) {
                type = name.image.toLowerCase(Locale.ROOT).contains("symbol") ? InputType.SYMBOL : InputType.TEXT;
                value = ((Text) node).value;
            } else if (node instanceof Text) {
                type = InputType.PREDEFINED_CONST;
                value = ((Text) node).value;
            } else {
                throw error("Constant value expected for input " + name.image, valueToken);
            }
        }
        expectOp(";");
        inputIndexes.put(key(name), program.inputs.size());
        program.inputs.add(new ScriptProgram.Input(name.image, type, value, choices));
    }

    private boolean isInteger(Token valueToken) {
        Token t = isOp(valueToken, "-") ? valueToken.next : valueToken;
        return t.kind == NUMBER && !t.image.contains(".") && !t.image.toLowerCase(Locale.ROOT).contains("e");
    }

    private Stmt parseDefinition(Token keyword) {
        Token name = expectName();
        declareName(name);
        boolean plot = keyword.kind == PLOT;
        Var var = new Var(program.slotCount++, plot);
        vars.put(key(name), var);
        if (plot) {
            program.plotNames.add(name.image);
            program.plotSlots.add(var.slot);
            plotTokens.put(key(name), name);
        }
        if (acceptOp(";"))
            return null;
        expectOp("=");
        return parseAssignmentRest(var);
    }

    private Stmt parseAssignmentRest(Var var) {
        defining = var;
        Node expr = parseExpression();
        defining = null;
        expectOp(";");
        var.assigned = true;
        if (var.plot && expr instanceof Num)
            program.constantSlots.add(var.slot);
        return new Assign(var.slot, expr);
    }

    private Stmt parseIfStatement() {
        Node cond = parseExpression();
        if (peek().kind == THEN)
            next();
        IfStmt stmt = new IfStmt(cond);
        parseBlock(stmt.then);
        if (peek().kind == ELSE) {
            next();
            if (peek().kind == IF) {
                next();
                stmt.otherwise.add(parseIfStatement());
            } else {
                parseBlock(stmt.otherwise);
            }
        }
        return stmt;
    }

    private void parseBlock(List<Stmt> into) {
        expectOp("{");
        while (!acceptOp("}")) {
            if (peek().kind == EOF)
                throw error("'}' expected", peek());
            Stmt s = parseStatement();
            if (s != null)
                into.add(s);
        }
    }

    private Stmt parseNameStatement(Token name) {
        if (isOp(peek(), "=")) {
            Var var = vars.get(key(name));
            if (var == null)
                throw error("No such variable: " + name.image, name);
            next();
            return parseAssignmentRest(var);
        }
        if (isOp(peek(), ".")) {
            next();
            if (!vars.containsKey(key(name)))
                throw error("No such variable: " + name.image, name);
            Token method = expectName();
            Action action = parseActionArgs(name.image, method);
            expectOp(";");
            return action;
        }
        if (isOp(peek(), "(")) {
            if (!ACTIONS.contains(key(name)))
                throw error("Function " + name.image + " is not allowed here", name);
            Action action = parseActionArgs(null, name);
            expectOp(";");
            return action;
        }
        throw error("'=' expected after " + name.image, peek());
    }

    private Action parseActionArgs(String target, Token method) {
        List<Node> args = new ArrayList<>();
        List<String> names = new ArrayList<>();
        expectOp("(");
        if (!acceptOp(")")) {
            do {
                String argName = null;
                if (peek().kind == IDENTIFIER && isOp(peek().next, "=")) {
                    argName = next().image;
                    next();
                }
                names.add(argName);
                args.add(parseExpression());
            } while (acceptOp(","));
            expectOp(")");
        }
        return new Action(target, method.image, args.toArray(new Node[0]), names.toArray(new String[0]), actionCount++);
    }

    // ---- expressions -----------------------------------------------------------------------------------------

    private Node parseExpression() {
        return parseOr();
    }

    private Node parseOr() {
        Node left = parseAnd();
        while (peek().kind == OR || isOp(peek(), "||")) {
            next();
            left = new Binary("or", left, parseAnd());
        }
        return left;
    }

    private Node parseAnd() {
        Node left = parseNot();
        while (peek().kind == AND || isOp(peek(), "&&")) {
            next();
            left = new Binary("and", left, parseNot());
        }
        return left;
    }

    private Node parseNot() {
        if (peek().kind == NOT || isOp(peek(), "!")) {
            next();
            return new Unary("not", parseNot());
        }
        return parseComparison();
    }

    private Node parseComparison() {
        Node left = parseAdditive();
        Token t = peek();
        if (t.kind == OPERATOR && Arrays.asList("==", "!=", "<>", "<", ">", "<=", ">=", "=").contains(t.image)) {
            next();
            String op = t.image.equals("<>") ? "!=" : t.image.equals("=") ? "==" : t.image;
            return new Binary(op, left, parseAdditive());
        }
        if (t.kind == IDENTIFIER && t.image.equalsIgnoreCase("is") && isWord(t.next, "equal") && isWord(t.next.next, "to")) {
            // the wordy form of ==: a is equal to b
            pos += 3;
            return new Binary("==", left, parseAdditive());
        }
        if (t.kind == CROSSES) {
            next();
            int direction = 0;
            if (peek().kind == ABOVE) {
                next();
                direction = 1;
            } else if (peek().kind == BELOW) {
                next();
                direction = -1;
            }
            SeriesNode a = series(left);
            SeriesNode b = series(parseAdditive());
            Node above = new Binary("and", new Binary(">", a, b),
                new Binary("<=", new Offset(a, new Num(1)), new Offset(b, new Num(1))));
            Node below = new Binary("and", new Binary("<", a, b),
                new Binary(">=", new Offset(a, new Num(1)), new Offset(b, new Num(1))));
            program.pastOffset = Math.max(program.pastOffset, 1);
            return direction > 0 ? above : direction < 0 ? below : new Binary("or", above, below);
        }
        return left;
    }

    private Node parseAdditive() {
        Node left = parseMultiplicative();
        while (isOp(peek(), "+") || isOp(peek(), "-")) {
            String op = next().image;
            left = new Binary(op, left, parseMultiplicative());
        }
        return left;
    }

    private Node parseMultiplicative() {
        Node left = parseUnary();
        while (isOp(peek(), "*") || isOp(peek(), "/") || isOp(peek(), "%") || isOp(peek(), "^")) {
            String op = next().image;
            left = new Binary(op, left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() {
        if (isOp(peek(), "-")) {
            next();
            Node arg = parseUnary();
            return arg instanceof Num ? new Num(-((Num) arg).value) : new Unary("-", arg);
        }
        if (isOp(peek(), "+")) {
            next();
            return parseUnary();
        }
        return parsePostfix();
    }

    private Node parsePostfix() {
        Node node = parsePrimary();
        while (isOp(peek(), "[")) {
            next();
            Node offset = parseExpression();
            expectOp("]");
            if (offset instanceof Num)
                program.pastOffset = Math.max(program.pastOffset, (int) ((Num) offset).value);
            node = new Offset(series(node), offset);
        }
        return node;
    }

    private Node parsePrimary() {
        Token t = next();
        switch (t.kind) {
            case NUMBER:
                try {
                    return new Num(Double.parseDouble(t.image));
                } catch (NumberFormatException e) {
                    throw error("Bad number " + t.image, t);
                }
            case STRING:
                return new Text(unquote(t.image));
            case IF: {
                if (isOp(peek(), "(")) {
                    return parseCall(t);
                }
                Node cond = parseExpression();
                expect(THEN, "then");
                Node then = parseExpression();
                expect(ELSE, "else");
                Node otherwise = parseExpression();
                return new IfNode(cond, then, otherwise);
            }
            case IDENTIFIER:
                return parseName(t);
            case REFERENCE: {
                Token name = expectName();
                if (!isOp(peek(), "("))
                    throw error("'(' expected after " + name.image, peek());
                return parseReference(name);
            }
            case OPERATOR:
                if (t.image.equals("(")) {
                    Node inner = parseExpression();
                    expectOp(")");
                    return inner;
                }
                break;
            default:
                break;
        }
        throw error(t.kind == EOF ? "Unexpected end of script" : "Unexpected '" + t.image + "'", t);
    }

    private Node parseName(Token t) {
        String key = key(t);
        if (isOp(peek(), "("))
            return parseCall(t);
        if (isOp(peek(), ".")) {
            next();
            Token member = expectName();
            if (isOp(peek(), "(")) {
                // a colour of a plot's palette: x.Color("Up")
                Action call = parseActionArgs(t.image, member);
                actionCount--;
                if (member.image.equalsIgnoreCase("color") && call.args.length == 1 && call.args[0] instanceof Text)
                    return new Text("plotcolor:" + t.image + ":" + ((Text) call.args[0]).value);
                throw error("No such function: " + t.image + "." + member.image, member);
            }
            if (key.equals("double")) {
                switch (member.image.toUpperCase(Locale.ROOT)) {
                    case "NAN": return new Num(Double.NaN);
                    case "POSITIVE_INFINITY": return new Num(Double.POSITIVE_INFINITY);
                    case "NEGATIVE_INFINITY": return new Num(Double.NEGATIVE_INFINITY);
                    default: throw error("No such constant: Double." + member.image, member);
                }
            }
            if (inputIndexes.containsKey(key))
                return new Text(member.image);
            if (vars.containsKey(key))
                throw error("No such member: " + t.image + "." + member.image, member);
            return new Text(t.image + "." + member.image);
        }
        Var var = vars.get(key);
        if (var != null) {
            if (var.ref == null)
                var.ref = new VarRef(var.slot);
            if (var == defining)
                var.ref.recursive = true;
            return var.ref;
        }
        Integer input = inputIndexes.get(key);
        if (input != null)
            return new InputRef(input);
        switch (key) {
            case "yes":
            case "true":
                return new Num(1);
            case "no":
            case "false":
                return new Num(0);
            default:
                break;
        }
        FundamentalType price = FundamentalType.getFundamentalTypeOrNull(key);
        if (price != null && !FundamentalType.isEntityPlot(price) && price != FundamentalType.TIME
            && price != FundamentalType.SEQUENCE) {
            program.prices.add(price);
            return new Price(price);
        }
        throw error("No such variable: " + t.image, t);
    }

    /**
     * A call of another script: <code>Name(inputs)</code> with positional or named inputs, then optionally
     * <code>.plot</code>; its value is that plot (the first plot without one) of the script run on the same bars.
     */
    private Node parseReference(Token name) {
        String realName = collection == null ? null : collection.getRealName(name.image);
        String body = realName == null ? null : collection.getBody(realName);
        if (body == null)
            throw error("No such function: " + name.image, name);
        if (compiling.contains(realName.toLowerCase(Locale.ROOT)))
            throw error("Script " + realName + " refers to itself", name);
        Result referenced = compile(realName, body, collection, compiling);
        if (referenced.program == null)
            throw error("Script " + realName + " has errors: " + referenced.errors, name);
        ScriptProgram sub = referenced.program;
        Action call = parseActionArgs(null, name);
        actionCount--;
        Node[] inputs = new Node[sub.inputs.size()];
        int positional = 0;
        for (int i = 0; i < call.args.length; i++) {
            int index;
            if (call.argNames[i] == null) {
                index = positional++;
            } else {
                index = -1;
                for (int j = 0; j < sub.inputs.size(); j++) {
                    if (sub.inputs.get(j).getName().equalsIgnoreCase(call.argNames[i]))
                        index = j;
                }
            }
            if (index < 0 || index >= inputs.length)
                throw error("Wrong input of " + realName + (call.argNames[i] == null ? "" : ": " + call.argNames[i]), name);
            inputs[index] = call.args[i];
        }
        int plot = 0;
        if (isOp(peek(), ".") && (peek().next.kind == IDENTIFIER || peek().next.kind == STRING)) {
            next();
            Token plotName = next();
            String wanted = plotName.kind == STRING ? unquote(plotName.image) : plotName.image;
            plot = -1;
            for (int j = 0; j < sub.plotNames.size(); j++) {
                if (sub.plotNames.get(j).equalsIgnoreCase(wanted))
                    plot = j;
            }
            if (plot < 0)
                throw error("No plot " + wanted + " in " + realName, plotName);
        } else if (sub.plotNames.isEmpty()) {
            throw error("Script " + realName + " has no plots", name);
        }
        program.pastOffset = Math.max(program.pastOffset, sub.pastOffset);
        program.prices.addAll(sub.prices);
        return addSlot(new ScriptProgram.Reference(sub, inputs, plot));
    }

    private Node parseCall(Token name) {
        String lower = key(name);
        if (lower.equals("globalcolor")) {
            Action call = parseActionArgs(null, name);
            actionCount--;
            if (call.args.length != 1 || !(call.args[0] instanceof Text))
                throw error("GlobalColor takes the name of a colour", name);
            return new Text("global:" + ((Text) call.args[0]).value);
        }
        if (lower.equals("createcolor") || lower.equals("getcolor")) {
            Action call = parseActionArgs(null, name);
            actionCount--;
            if (call.args.length != (lower.equals("getcolor") ? 1 : 3))
                throw error("Wrong number of arguments of " + name.image, name);
            return new ScriptProgram.ColorNode(call.args);
        }
        FundamentalType price = FundamentalType.getFundamentalTypeOrNull(lower);
        if (price != null && !FundamentalType.isEntityPlot(price) && price != FundamentalType.TIME
            && price != FundamentalType.SEQUENCE) {
            Action call = parseActionArgs(null, name);
            actionCount--;
            if (call.args.length != 1)
                throw error(name.image + " takes the symbol whose price it is", name);
            return new ScriptProgram.SymbolPrice(price, call.args[0]);
        }
        ScriptFunctions.Function f = ScriptFunctions.find(name.image);
        if (f == null)
            return parseReference(name);
        Node[] args = new Node[f.params.length];
        expectOp("(");
        int positional = 0;
        if (!acceptOp(")")) {
            do {
                Token argToken = peek();
                int index;
                if (argToken.kind == IDENTIFIER && isOp(argToken.next, "=")) {
                    next();
                    next();
                    index = -1;
                    for (int i = 0; i < f.params.length; i++) {
                        if (f.paramName(i).replace(" ", "").equalsIgnoreCase(argToken.image))
                            index = i;
                    }
                    if (index < 0)
                        throw error("No parameter " + argToken.image + " in " + f.name, argToken);
                } else {
                    index = positional++;
                    if (index >= args.length)
                        throw error("Too many arguments for " + f.name, argToken);
                }
                args[index] = parseExpression();
            } while (acceptOp(","));
            expectOp(")");
        }
        double[] constants = new double[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                if (f.defaults[i] == null)
                    throw error("Missing argument " + f.paramName(i) + " of " + f.name, name);
                args[i] = new Num(f.defaults[i]);
            }
            constants[i] = constantOf(args[i]);
            if (f.isSeries(i))
                args[i] = series(args[i]);
        }
        program.pastOffset = Math.max(program.pastOffset, f.lookBack(constants));
        return addSlot(new Call(f, args));
    }

    private double constantOf(Node node) {
        if (node instanceof Num)
            return ((Num) node).value;
        if (node instanceof InputRef) {
            Object v = program.inputs.get(((InputRef) node).index).getDefault();
            if (v instanceof Number)
                return ((Number) v).doubleValue();
        }
        return Double.NaN;
    }

    /** The node itself when its past values can be read, else a hidden series of it. */
    private SeriesNode series(Node node) {
        if (node instanceof SeriesNode)
            return (SeriesNode) node;
        return addSlot(new Hidden(node));
    }

    private <T extends SlotNode> T addSlot(T node) {
        node.slot = program.slotCount++;
        prologue.add(node);
        return node;
    }

    // ---- tokens ----------------------------------------------------------------------------------------------

    private void declareName(Token name) {
        String key = key(name);
        if (vars.containsKey(key) || inputIndexes.containsKey(key))
            throw error("Identifier Already Used: " + name.image, name);
    }

    private static String key(Token t) {
        return t.image.toLowerCase(Locale.ROOT);
    }

    private static String unquote(String image) {
        return image.substring(1, image.length() - 1);
    }

    private Token peek() {
        return tokens.get(Math.min(pos, tokens.size() - 1));
    }

    private Token next() {
        Token t = peek();
        if (pos < tokens.size() - 1)
            pos++;
        return t;
    }

    private static boolean isOp(Token t, String op) {
        return t != null && t.kind == OPERATOR && t.image.equals(op);
    }

    private static boolean isWord(Token t, String word) {
        return t != null && t.kind == IDENTIFIER && t.image.equalsIgnoreCase(word);
    }

    private boolean acceptOp(String op) {
        if (isOp(peek(), op)) {
            next();
            return true;
        }
        return false;
    }

    private void expectOp(String op) {
        Token t = peek();
        if (!isOp(t, op))
            throw error("'" + op + "' expected" + (t.kind == EOF ? " at end of script" : ", found '" + t.image + "'"), t);
        next();
    }

    private void expect(int kind, String image) {
        Token t = peek();
        if (t.kind != kind)
            throw error("'" + image + "' expected, found '" + t.image + "'", t);
        next();
    }

    private Token expectName() {
        Token t = next();
        if (t.kind != IDENTIFIER)
            throw error("Name expected, found '" + t.image + "'", t);
        return t;
    }

    private static Failure error(String message, Token t) {
        return new Failure(new ScriptingException(message, t));
    }
}
