// Stand-in for the base receiver of parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

/**
 * A receiver of parse events that ignores them; subclasses override the events they need. Every event first
 * reaches {@link #onEvent()}.
 */
public class IContextImpl implements IContext {
    /** Called by every event method; nothing by default. */
    protected void onEvent() {
    }

    @Override
    public void onSyntactic(Token token) {
        onEvent();
    }

    @Override
    public void onComment(Token token) {
        onEvent();
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        onEvent();
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        onEvent();
    }

    @Override
    public void onConstReference(Token clazz, Token dot, Token constant, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        onEvent();
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        onEvent();
    }

    @Override
    public void beforeFunctionParameter(Token function, int count, Token comma, Token ident, Token equation, Token value, ActionKey key, boolean errorCall) {
        onEvent();
    }

    @Override
    public void afterFunctionParameter(Token function, int count, Token ident, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeFunctionIndexer(Token token, ActionKey key) {
        onEvent();
    }

    @Override
    public void afterFunctionIndexer(Token token, boolean isError, ActionKey key, Token end) {
        onEvent();
    }

    @Override
    public void beforeVariableIndexer(Token token, ActionKey key) {
        onEvent();
    }

    @Override
    public void afterVariableIndexer(Token token, boolean isError, ActionKey key, Token end) {
        onEvent();
    }

    @Override
    public void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey) {
        onEvent();
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey stateKey) {
        onEvent();
    }

    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        onEvent();
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double init, Boolean gotEnum, ExpressionStateKey key) {
        onEvent();
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        onEvent();
    }

    @Override
    public void preInput(Token input, Token variable, Token eq) {
        onEvent();
    }

    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        onEvent();
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        onEvent();
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        onEvent();
    }

    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        onEvent();
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        onEvent();
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        onEvent();
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token caseName, Token variable, ActionKey key) {
        onEvent();
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token caseName, Token variable, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        onEvent();
    }

    @Override
    public void onDeclare(Token token, Token value, boolean implicit) {
        onEvent();
    }

    @Override
    public void beforeIfExpression(Token ifKeyword, ActionKey key) {
        onEvent();
    }

    @Override
    public void afterIfExpressionThen(Token thenKeyword, ActionKey key) {
        onEvent();
    }

    @Override
    public void afterIfExpressionElse(Token elseKeyword, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        onEvent();
    }

    @Override
    public void afterIfStatementThen(ActionKey key, Token thenKeyword, Token to) {
        onEvent();
    }

    @Override
    public void afterIfStatementElse(ActionKey key, Token elseKeyword, Token to, Token lfb) {
        onEvent();
    }

    @Override
    public void preOperation(ActionKey key, Operator operator, Token... tokens) {
        onEvent();
    }

    @Override
    public void beforeOperation(ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeUnary(Token token, Unary unary, ActionKey key) {
        onEvent();
    }

    @Override
    public void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key) {
        onEvent();
    }

    @Override
    public void onNewStatement(boolean fromReferenced, ActionKey actionKey) {
        onEvent();
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embeddingName, Token from, Token keyword) {
        onEvent();
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey) {
        onEvent();
    }

    @Override
    public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable, Token colon) {
        onEvent();
    }

    @Override
    public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
        onEvent();
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        onEvent();
    }

    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        onEvent();
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        onEvent();
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        onEvent();
    }

    @Override
    public void betweenAfterFirstKeyword(Token between, ActionKey key) {
        onEvent();
    }

    @Override
    public void betweenAfterSecondKeyword(Token and, ActionKey key) {
        onEvent();
    }

    @Override
    public void onInvalid(List<Token> invalid) {
        onEvent();
    }
}
