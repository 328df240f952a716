// Stand-in for the parse events of the thinkScript engine's parser.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

/**
 * Receives the events of a parse: one call per construct, in text order. A parse is kept as a list of
 * {@link ActionRecord}s, one per event, that {@link Context} replays onto a receiver.
 */
public interface IContext {
    /** The kinds of events; those with a callback name are replayed by calling that method. */
    enum Action {
        SYNTACTIC("onSyntactic"),
        COMMENT("onComment"),
        NUMBER("onNumber"),
        VARIABLE_ACCESS("onVariableAccess"),
        CONST_REFERENCE("onConstReference"),
        BEFORE_FUNCTION_CALL("beforeFunctionCall"),
        AFTER_FUNCTION_CALL("afterFunctionCall"),
        BEFORE_FUNCTION_PARAMETER("beforeFunctionParameter"),
        AFTER_FUNCTION_PARAMETER("afterFunctionParameter"),
        BEFORE_FUNCTION_INDEXER("beforeFunctionIndexer"),
        AFTER_FUNCTION_INDEXER("afterFunctionIndexer"),
        BEFORE_VARIABLE_INDEXER("beforeVariableIndexer"),
        AFTER_VARIABLE_INDEXER("afterVariableIndexer"),
        BEFORE_FUNCTION_STATEMENT("beforeFunctionStatement"),
        DEF_DECLARATION("onDefDeclaration"),
        PLOT_DECLARAION("onPlotDeclaration"),
        REC_DECLARATION("onRecDeclaration"),
        PROFILE_DECLARATION("onProfileDeclaration"),
        PRE_INPUT("preInput"),
        INPUT_NUMBER("onInputDeclaration"),
        INPUT_BOOLEAN("onInputBoolean"),
        INPUT_STRING("onInputString"),
        INPUT_PRICE("onInputPlot"),
        INPUT_CONST("onPredefinedConstInput"),
        BEFORE_INPUT_ENUM("beforeInputEnum"),
        ON_ENUM_VARIANT("onEnumVariant"),
        ON_ENUM_DEFAULT("onEnumDefault"),
        BEFORE_ENUM("beforeEnum"),
        DECLARE("onDeclare"),
        BEFORE_IF("beforeIfExpression"),
        AFTER_IF_THEN("afterIfExpressionThen"),
        AFTER_IF_ELSE("afterIfExpressionElse"),
        BEFORE_IF_STATEMENT("beforeIfStatement"),
        AFTER_IF_STATEMENT_THEN("afterIfStatementThen"),
        AFTER_IF_STATEMENT_ELSE("afterIfStatementElse"),
        PRE_OPERATION("preOperation"),
        BEFORE_OPERATION("beforeOperation"),
        BEFORE_UNARY("beforeUnary"),
        AFTER_UNARY("addAfterUnary"),
        NEW_STATEMENT("onNewStatement"),
        BEFORE_ASSIGNMENT("beforeAssignment"),
        BEFORE_EMBEDDING("beforeEmbedding"),
        BEFORE_SWITCH("beforeSwitch"),
        BEFORE_CASE("beforeCase"),
        BEFORE_DEFAULT("beforeDefault"),
        BEFORE_FOLD_EXPRESSION("beforeFoldingExpression"),
        BEFORE_FOLD_FROM("beforeFoldingFrom"),
        BEFORE_FOLD_TO("beforeFoldingTo"),
        BEFORE_FOLD_WHILE("beforeFoldingWhile"),
        BEFORE_FOLDING_ACCUMULATOR_INITIAL("beforeFoldingAccumulatorInitialValue"),
        BETWEEN_AFTER_FIRST("betweenAfterFirstKeyword"),
        BETWEEN_AFTER_SECOND("betweenAfterSecondKeyword"),
        INVALID("onInvalid"),
        AFTER_ASSIGNMENT(null),
        AFTER_BETWEEN(null),
        AFTER_CASE(null),
        AFTER_DEFAULT(null),
        AFTER_EMBEDDING(null),
        AFTER_ENUM(null),
        AFTER_FOLDING(null),
        AFTER_FUNCTION_STATEMENT(null),
        AFTER_IF(null),
        AFTER_IF_STATEMENT(null),
        AFTER_INPUT_ENUM(null),
        AFTER_OPERATION(null),
        AFTER_PROCESSING(null),
        AFTER_REFERENCE_INDEXER(null),
        AFTER_SCRIPT_PARAM(null),
        AFTER_SCRIPT_REFERENCE(null),
        AFTER_SWITCH(null),
        AFTER_SWITCH_ARG(null),
        AFTER_TUPLE(null),
        AFTER_WITHIN(null),
        BEFORE_BETWEEN(null),
        BEFORE_FOLDING(null),
        BEFORE_REFERENCE_INDEXER(null),
        BEFORE_SCRIPT_PARAM(null),
        BEFORE_SCRIPT_REFERENCE(null),
        BEFORE_TUPLE(null),
        BEFORE_WITHIN(null),
        DEFINE_SCRIPT(null),
        ON_WITHIN(null),
        PREDEFINED_CONSTANT_DECLARATION(null),
        STATEMENT_END(null),
        STRING_DECLARATION(null);

        private final String callback;

        Action(String callback) {
            this.callback = callback;
        }

        /** The name of the method of {@link IContext} that receives the event, or null. */
        public String getCallback() {
            return callback;
        }
    }

    /** Binary operators. */
    enum Operator {
        Plus, Minus, Multiply, Divide, Mod, Power,
        Equals, NotEquals, Less, More, LessOrEquals, MoreOrEquals,
        CrossesAbove, CrossesBelow, CrossesAny,
        And, Or
    }

    /** Unary operators. */
    enum Unary {
        MINUS, NOT, IS_TRUE
    }

    void onSyntactic(Token token);

    void onComment(Token token);

    void onNumber(Token token, double value, ActionKey key);

    void onVariableAccess(Token variableToken, ActionKey key);

    void onConstReference(Token clazz, Token dot, Token constant, ActionKey key);

    void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement);

    void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement);

    void beforeFunctionParameter(Token function, int count, Token comma, Token ident, Token equation, Token value, ActionKey key, boolean errorCall);

    void afterFunctionParameter(Token function, int count, Token ident, ActionKey key);

    void beforeFunctionIndexer(Token token, ActionKey key);

    void afterFunctionIndexer(Token token, boolean isError, ActionKey key, Token end);

    void beforeVariableIndexer(Token token, ActionKey key);

    void afterVariableIndexer(Token token, boolean isError, ActionKey key, Token end);

    void beforeFunctionStatement(ActionKey key, ExpressionStateKey stateKey);

    void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey stateKey);

    void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey);

    void onRecDeclaration(Token rec, Token identifier, Double init, Boolean gotEnum, ExpressionStateKey key);

    void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey);

    void preInput(Token input, Token variable, Token eq);

    void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits);

    void onInputBoolean(Token variable, Token value, ActionKey key);

    void onInputString(Token variable, Token string, StringType stringType, ActionKey key);

    void onInputPlot(Token variable, Token pricebase);

    void onPredefinedConstInput(Token variable, Token type, Token dot, Token name);

    void beforeInputEnum(Token variable, ActionKey key, Token defaultCase);

    void onEnumVariant(Token lfb, Token comma, Token caseName, Token variable, ActionKey key);

    void onEnumDefault(Token lfb, Token comma, Token keyword, Token caseName, Token variable, ActionKey key);

    void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key);

    void onDeclare(Token token, Token value, boolean implicit);

    void beforeIfExpression(Token ifKeyword, ActionKey key);

    void afterIfExpressionThen(Token thenKeyword, ActionKey key);

    void afterIfExpressionElse(Token elseKeyword, ActionKey key);

    void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey);

    void afterIfStatementThen(ActionKey key, Token thenKeyword, Token to);

    void afterIfStatementElse(ActionKey key, Token elseKeyword, Token to, Token lfb);

    void preOperation(ActionKey key, IContext.Operator operator, Token... tokens);

    void beforeOperation(ActionKey key);

    void beforeUnary(Token token, Unary unary, ActionKey key);

    void addAfterUnary(Unary unary, Token isToken, Token booleanToken, ActionKey key);

    void onNewStatement(boolean fromReferenced, ActionKey actionKey);

    void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key);

    void beforeEmbedding(ActionKey key, Token embeddingName, Token from, Token keyword);

    void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var, ActionKey variableKey);

    void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable, Token colon);

    void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable);

    void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile);

    void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key);

    void beforeFoldingTo(Token toToken, ActionKey key);

    void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator);

    void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key);

    void betweenAfterFirstKeyword(Token between, ActionKey key);

    void betweenAfterSecondKeyword(Token and, ActionKey key);

    void onInvalid(List<Token> invalid);
}
