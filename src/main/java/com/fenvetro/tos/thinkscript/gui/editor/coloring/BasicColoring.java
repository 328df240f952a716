/*
 * Classifies the tokens of a parsed script for syntax coloring by walking its action records and
 * reporting each interesting token to a TokenListener with a TokenType. applyColors builds a fresh
 * instance and hands it to Context.processRecords, which drives the overridden IContextImpl
 * callbacks; each override calls super first and then reports its tokens. Declaration callbacks
 * fill three case-insensitive name tables (plots, variables and enums with their variants).
 * Access, assignment, call and constant-reference callbacks read those tables, so a name is
 * colored as a plot or variable only if its declaration callback ran earlier on the same instance.
 * Names not found in the tables fall back to the function provider and the predefined script
 * collection.
 */
package com.fenvetro.tos.thinkscript.gui.editor.coloring;

import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.FunctionClass;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class BasicColoring extends IContextImpl {

    /**
     * Used with find(), so it accepts any image that contains at least one word character (letter,
     * digit or underscore) anywhere; a purely symbolic image such as "+" is rejected.
     */
    private static final Pattern ONLY_LETTERS = Pattern.compile("\\w");

    /**
     * Names declared as plots; the comparator makes "Avg" and "avg" the same entry, matching how
     * lookups ignore case.
     */
    private final Set<String> plots = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Names declared as defs, recs, inputs or fold index/accumulator; consulted by
     * onVariableAccess to color later references.
     */
    private final Set<String> variables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Enum name to its variant names, both case-insensitive; a variant is recorded only when its
     * enum was registered first by beforeEnum or beforeInputEnum.
     */
    private final Map<String, Set<String>> enums = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * May be null, in which case nothing is reported but the name tables are still filled.
     */
    private final TokenListener tokenListener;
    private final IFunctionProvider functionProvider;

    /**
     * Private so callers go through applyColors, which guarantees a fresh set of tables for every
     * run.
     */
    private BasicColoring(TokenListener tokenListener, IFunctionProvider functionProvider) {
        this.tokenListener = tokenListener;
        this.functionProvider = functionProvider;
    }

    /**
     * Central reporting point; every other method reaches the listener through here, so the null
     * check on the listener is needed only once.
     */
    private void onToken(Token varName, TokenType variable) {
        if (tokenListener != null)
            tokenListener.onToken(variable, varName);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        onToken(token, TokenType.NUMBER);
    }

    @Override
    public void onSyntactic(Token token) {
        super.onSyntactic(token);
        onKeywordIfOnlyLetters(token);
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        super.beforeFoldingWhile(key, whileToken, index, accumulator);
        onKeyWord(whileToken);
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index,
        Token accumulator, boolean withWhile) {
        super.beforeFoldingExpression(key, doToken, index, accumulator, withWhile);
        onKeyWord(doToken);
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        // The fold index is added to variables so later reads of it inside the fold body are
        // colored as variables.
        super.beforeFoldingFrom(folding, index, assign, key);
        onKeyWord(folding);
        onToken(index, TokenType.VARIABLE);
        variables.add(index.image);
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals,
        ActionKey key) {
        // The accumulator is registered as a variable so its later uses in the fold expression are
        // colored.
        super.beforeFoldingAccumulatorInitialValue(accumulator, withToken, equals, key);
        onKeyWord(withToken);
        onToken(accumulator, TokenType.VARIABLE);
        variables.add(accumulator.image);
    }

    @Override
    public void afterIfExpressionElse(Token elseKeyword, ActionKey key) {
        super.afterIfExpressionElse(elseKeyword, key);
        onKeyWord(elseKeyword);
    }

    @Override
    public void afterIfExpressionThen(Token thenKeyword, ActionKey key) {
        super.afterIfExpressionThen(thenKeyword, key);
        onKeyWord(thenKeyword);
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenKeyword, Token to) {
        super.afterIfStatementThen(key, thenKeyword, to);
        onKeyWord(thenKeyword);
    }

    public void afterIfStatementElse(ActionKey key, Token elseKeyword, Token to, Token lfb) {
        super.afterIfStatementThen(key, elseKeyword, to);
        onKeyWord(elseKeyword);
    }

    @Override
    public void onDeclare(Token token, Token value, boolean implicit) {
        super.onDeclare(token, value, implicit);
        onKeyWord(token);
        onKeyWord(value);
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        super.beforeFoldingTo(toToken, key);
        onKeyWord(toToken);
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum,
        ExpressionStateKey stateKey) {
        // Registers the def name before coloring it so any later onVariableAccess for the same
        // name finds it.
        super.onDefDeclaration(varName, keyword, key, initValue, isEnum, stateKey);
        onKeyWord(keyword);
        variables.add(varName.image);
        onToken(varName, TokenType.VARIABLE);
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        // The profile identifier is colored but not added to variables, so later reads of it go
        // through the function and predefined script checks in onVariableAccess.
        super.onProfileDeclaration(identifier, keyword, stateKey);
        onKeyWord(keyword);
        onToken(identifier, TokenType.VARIABLE);
    }

    /**
     * The embedded script's name is reported as SCRIPT_NAME and its keyword through onKeyWord,
     * which drops a null keyword.
     */
    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        super.beforeEmbedding(key, embedding_name, from, keyword);
        onKeyWord(keyword);
        onToken(embedding_name, TokenType.SCRIPT_NAME);
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey) {
        super.beforeSwitch(key, keyword, syntactic, var, variableKey);
        onKeyWord(keyword);
        onToken(var, TokenType.VARIABLE);
    }

    @Override
    public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable,
        Token colon) {
        super.beforeCase(sKey, keyword, value, variable, colon);
        onKeyWord(keyword);
    }

    @Override
    public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
        super.beforeDefault(key, syntactic, colon, variable);
        onKeyWord(syntactic);
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        // Colors the target as PLOT only if a plot of that name was declared earlier; any other
        // target, declared or not, is reported as VARIABLE and is not added to the tables.
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        onToken(varName, plots.contains(varName.image) ? TokenType.PLOT : TokenType.VARIABLE);
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double init, Boolean gotEnum, ExpressionStateKey key) {
        // A rec is registered as a variable like a def, so later reads of it are colored VARIABLE.
        super.onRecDeclaration(rec, identifier, init, gotEnum, key);
        variables.add(identifier.image);
        onKeyWord(rec);
        onToken(identifier, TokenType.VARIABLE);
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        super.beforeEnum(rec, identifier, assign, key);
        // Replaces any earlier entry for the same name with an empty variant set, so variants
        // collected for an earlier enum of that name are dropped.
        enums.put(identifier.image, new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        onKeyWord(rec);
        onToken(identifier, TokenType.VARIABLE);
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        // Input enums share the enums table with rec enums, so onConstReference and
        // onVariableAccess treat both alike.
        enums.put(variable.image, new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        onToken(variable, TokenType.VARIABLE);
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token case_name, Token variable, ActionKey key) {
        super.onEnumVariant(lfb, comma, case_name, variable, key);
        // Variants reach the table only when the enum is already registered; a variant for an
        // unknown name is ignored silently.
        Set<String> variants = enums.get(variable.image);
        if (variants != null)
            variants.add(case_name.image);
    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        super.onPlotDeclaration(plotToken, keyword, key, stateKey);
        onKeyWord(keyword);
        // Added to plots before reporting so later assignments, accesses and calls on this name
        // are colored PLOT rather than VARIABLE.
        plots.add(plotToken.image);
        onToken(plotToken, TokenType.PLOT);
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        super.onConstReference(clzz, dot, aConst, key);
        // Resolution order: a known enum whose variant list holds aConst wins, and then only the
        // enum name is colored; otherwise the full "X.Y" name is looked up as a built-in constant.
        // Errors from that lookup go to ErrorHolder.VOID, and when no constant is found neither
        // token is reported.
        Set<String> possibleEnumValues = enums.get(clzz.image);
        if (possibleEnumValues != null && possibleEnumValues.contains(aConst.image)) {
            onToken(clzz, TokenType.VARIABLE);
        } else {
            ConstantRecord constantRecord =
                ConstantProvider.INSTANCE.getConstant(ErrorHolder.VOID,
                    clzz.image + "." + aConst.image, clzz);
            if (constantRecord == null)
                return;
            onToken(clzz, TokenType.CONSTANT);
            onToken(aConst, TokenType.CONSTANT);
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword,
        Token leftBracket, ActionKey key, boolean functionStatement) {
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key,
            functionStatement);
        // The receiver is reported as PLOT or VARIABLE even when it was never declared, since only
        // the plots table is checked.
        if (onObject != null)
            onToken(onObject, plots.contains(onObject.image) ? TokenType.PLOT : TokenType.VARIABLE);
        // A name preceded by a referencing keyword is never classified; only the keyword itself is
        // reported below. Otherwise price getters are checked before general functions, and both
        // before predefined scripts, so a name that is both a price function and a function gets
        // PRICE_GETTER.
        if (referencingKeyword == null) {
            if (isPriceFunction(functionNameToken))
                onToken(functionNameToken, TokenType.PRICE_GETTER);
            else if (isFunction(functionNameToken))
                onToken(functionNameToken, TokenType.FUNCTION);
            else if (isPredefScript(functionNameToken))
                onToken(functionNameToken, TokenType.PREDEF_SCRIPT);
        }
        onKeyWord(referencingKeyword);
    }

    /**
     * Looks up the function record by the token and lets FunctionClass decide whether it is a
     * price getter.
     */
    private boolean isPriceFunction(Token func) {
        return FunctionClass.isPriceFunction(functionProvider.getFunctionRecordIfExists(func));
    }

    /**
     * A name counts as a predefined script when the collection can resolve it to a real name.
     */
    private boolean isPredefScript(Token func) {
        return PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION.getRealName(func.image) != null;
    }

    private boolean isFunction(Token func) {
        return functionProvider.getFunctionRecordIfExists(func) != null;
    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {
        super.preInput(input, variable, eq);
        onKeyWord(input);
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        super.betweenAfterFirstKeyword(between, key);
        onKeyWord(between);
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {
        super.betweenAfterSecondKeyword(and, key);
        onKeyWord(and);
    }

    @Override
    public void preOperation(ActionKey key, IContext.Operator operator, Token... tokens) {
        // Operator tokens are colored as keywords only when their image holds a word character, so
        // a word operator is highlighted while symbols such as "+" are left untouched.
        super.preOperation(key, operator, tokens);
        for (Token token : tokens)
            onKeywordIfOnlyLetters(token);
    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        // The digits token is reported as NUMBER; the sign token passed with it is not reported.
        super.onInputDeclaration(variable, initialValue, isInteger, sign, digits);
        variables.add(variable.image);
        onToken(variable, TokenType.VARIABLE);
        onToken(digits, TokenType.NUMBER);
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        super.onInputBoolean(variable, value, key);
        variables.add(variable.image);
        onToken(variable, TokenType.VARIABLE);
        // The boolean value token of a boolean input is reported with the NUMBER color.
        onToken(value, TokenType.NUMBER);
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        // The type, the dot and the constant name of a predefined constant input are all reported
        // as CONSTANT, dot included.
        super.onPredefinedConstInput(variable, type, dot, name);
        variables.add(variable.image);
        onToken(variable, TokenType.VARIABLE);
        onToken(type, TokenType.CONSTANT);
        onToken(dot, TokenType.CONSTANT);
        onToken(name, TokenType.CONSTANT);
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        super.onInputString(variable, string, stringType, key);
        variables.add(variable.image);
        onToken(variable, TokenType.VARIABLE);
    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        // The price base of a plot input is colored as a price getter, matching how price function
        // calls are colored.
        super.onInputPlot(variable, pricebase);
        variables.add(variable.image);
        onToken(variable, TokenType.VARIABLE);
        onToken(pricebase, TokenType.PRICE_GETTER);
    }

    @Override
    public void onComment(Token tmp_t) {
        super.onComment(tmp_t);
        onToken(tmp_t, TokenType.COMMENT);
    }

    @Override
    public void beforeIfExpression(Token ifKeyword, ActionKey key) {
        super.beforeIfExpression(ifKeyword, key);
        onKeyWord(ifKeyword);
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey,
        ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        onKeyWord(tok);
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token case_name, Token variable, ActionKey key) {
        super.onEnumDefault(lfb, comma, keyword, case_name, variable, key);
        // The default variant is recorded like any other variant, so a later reference to it
        // through onConstReference colors the enum name.
        onKeyWord(keyword);
        onToken(variable, TokenType.VARIABLE);
        Set<String> values = enums.get(variable.image);
        if (values != null)
            values.add(case_name.image);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        super.onVariableAccess(variableToken, key);
        // Priority: declared plot, then declared variable or enum name, then price function, then
        // function, then predefined script; a name matching none of these is not reported and
        // stays uncolored.
        if (plots.contains(variableToken.image))
            onToken(variableToken, TokenType.PLOT);
        else if (variables.contains(variableToken.image) || enums.containsKey(variableToken.image))
            onToken(variableToken, TokenType.VARIABLE);
        else {
            if (isPriceFunction(variableToken))
                onToken(variableToken, TokenType.PRICE_GETTER);
            else if (isFunction(variableToken))
                onToken(variableToken, TokenType.FUNCTION);
            else if (isPredefScript(variableToken))
                onToken(variableToken, TokenType.PREDEF_SCRIPT);
        }
    }

    @Override
    public void onInvalid(List<Token> invalid) {
        super.onInvalid(invalid);
        // Tokens that VirtualToken reports as hidden in error messages are skipped so they do not
        // get the invalid color.
        for (Token token : invalid) {
            if (VirtualToken.isHiddenInErrorMessage(token))
                continue;
            onToken(token, TokenType.INVALID);
        }
    }

    /**
     * Color categories reported to the TokenListener; the listener decides how each is rendered.
     */
    public static enum TokenType {
        KEYWORD,
        VARIABLE,
        PRICE_GETTER,
        PLOT,
        INVALID,
        COMMENT,
        NUMBER,
        CONSTANT,
        SCRIPT_NAME,
        FUNCTION,
        PREDEF_SCRIPT
    }

    /**
     * Null-tolerant so callbacks can pass optional keyword tokens, such as a missing referencing
     * keyword, without checking first.
     */
    private void onKeyWord(Token keyword) {
        if (keyword != null)
            onToken(keyword, TokenType.KEYWORD);
    }

    /**
     * Unlike onKeyWord, this also filters on the image through ONLY_LETTERS, for callbacks whose
     * tokens may be punctuation.
     */
    private void onKeywordIfOnlyLetters(Token token) {
        if (token != null && ONLY_LETTERS.matcher(token.image).find())
            onToken(token, TokenType.KEYWORD);
    }

    /**
     * Each call uses a new instance, so names declared in one script never affect the coloring of
     * another.
     */
    public static void applyColors(ListActionRecord plainList, TokenListener tokenListener, IFunctionProvider functionProvider) {
        BasicColoring coloring = new BasicColoring(tokenListener, functionProvider);
        Context.processRecords(coloring, plainList);
    }
}
