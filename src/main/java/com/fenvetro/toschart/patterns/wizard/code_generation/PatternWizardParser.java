/*
 * Reads a thinkScript study that defines a candlestick pattern and rebuilds it as a
 * CandlestickPattern model, or returns a Bad result with a message. The source is first parsed
 * into a flat list of action records. A combinator parser then walks that list with one shared,
 * backtracking cursor; its pieces are sequence, orParser, many and separatedBy over ParserPart.
 * While matching, element parsers fill holder objects of their own, and only once a part has fully
 * matched and passed validation do they copy the values into the parser's maps and sets, keyed by
 * thinkScript index. After the whole grammar matches, createCandlestickPattern orders the
 * collected items by index and resolves comparisons and extremum conditions against them.
 */
package com.fenvetro.toschart.patterns.wizard.code_generation;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionListValidator;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.transformers.FundamentalVariable2FunctionCall;
import com.fenvetro.tos.thinkscript.script.transformers.OperationLinker;
import com.fenvetro.toschart.patterns.wizard.model.BooleanPaintingType;
import com.fenvetro.toschart.patterns.wizard.model.CandlePoint;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.CandleType;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.TrendType;
import com.fenvetro.toschart.patterns.wizard.utils.PatternWizardColorUtils;
import com.fenvetro.toschart.script.StudyLanguage;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings("LocalCanBeFinal")
@NonNls
public class PatternWizardParser {
    /**
     * Language handed to FundamentalVariable2FunctionCall when parse transforms the record list.
     */
    private static final LanguageStrategy CANDLESTICK_LANGUAGE = new StudyLanguage();

    /**
     * Pattern items keyed by thinkScript index. candleParser refuses an index already present, and
     * candlePointParser reads this map while parsing is still under way, so an item must be
     * matched before any point that refers to it.
     */
    private final Map<Integer, ParsedPatternItem> patternItems = new HashMap<>();
    /**
     * A HashSet drops exact duplicates through ParsedComparison.equals, so a comparison written
     * twice reaches the pattern once.
     */
    private final Set<ParsedComparison> comparisons = new HashSet<>();
    /**
     * Duplicates collapse here the same way, through ParsedExtremum.equals.
     */
    private final Set<ParsedExtremum> extremumConditions = new HashSet<>();

    /**
     * Written only when paintingSettingsParser's whole sequence matches; createCandlestickPattern
     * asserts that both values are non-null.
     */
    private BooleanPaintingType paintingType;
    private CustomColor customColor;

    /**
     * Single cursor over the record list, shared by every parser part; combinators save and
     * restore its position to backtrack.
     */
    private final Tokens tokens;

    /**
     * Marker for an unusable index. reset writes it, and candlePointParser rejects a point whose
     * index still equals it; the holders start their indexes at this same value.
     */
    private static final int INVALID_INT = Integer.MIN_VALUE;

    /**
     * Function names the grammar accepts as high, low, open and close calls;
     * hlocFunctionToCandlePointType maps them to CandlePointType.
     */
    private static final String HIGH_FUNCTION = "_simple_high";
    private static final String LOW_FUNCTION = "_simple_low";
    private static final String OPEN_FUNCTION = "_simple_open";
    private static final String CLOSE_FUNCTION = "_simple_close";

    /**
     * candleParser matches these names as single candles, and mixedCandlesParser looks them up to
     * get the up, down and doji counts.
     */
    private static final String IS_UP_VAR_NAME = "IsUp";
    private static final String IS_DOWN_VAR_NAME = "IsDown";
    private static final String IS_DOJI_VAR_NAME = "IsDoji";

    /**
     * Function that must open each check inside a mixed-candles group.
     */
    private static final String MIXED_CANDLES_SUM_FUNCTION = "Sum";

    /**
     * Names mapped to TrendType by trendFunctionToTrendType.
     */
    private static final String IS_ASCENDING_FUNCTION = "IsAscending";
    private static final String IS_DESCENDING_FUNCTION = "IsDescending";

    /**
     * Only parse creates instances, one per call, so the item map and condition sets always start
     * empty.
     */
    private PatternWizardParser(ListActionRecord list) {
        this.tokens = new Tokens(list);
    }

    /**
     * thinkScript syntax errors give a Bad result listing every error. Otherwise the record list
     * is transformed, validated and handed to a new parser instance.
     */
    public static ParsingResult parse(String thinkScript) {
        IParsingResult parsingResult = CompileUtils.plainParse(thinkScript);
        ListScriptingException scriptingExceptions = parsingResult.getErrors();
        if (!scriptingExceptions.isEmpty()) {
            return ParsingResult.createBadResult(scriptingExceptions.values());
        }
        ListActionRecord list = parsingResult.getList();
        // Each transform returns the list that the next step works on, so the grammar sees only
        // the result of both.
        list = FundamentalVariable2FunctionCall.transform(CANDLESTICK_LANGUAGE, list);
        list = OperationLinker.process(list);
        ActionListValidator.validate(list, false);
        return new PatternWizardParser(list).doParse();
    }

    /**
     * Matches the whole grammar in one pass and builds the pattern only if it matched. The element
     * parsers are created once here, so each one keeps a single holder object for every element it
     * matches.
     */
    private ParsingResult doParse() {
        // Alternatives are tried in this order, each from the same starting cursor, and the first
        // that matches wins. comparisonParser runs before extremumConditionParser, and both begin
        // with a candle point, so an Equals against a Highest or Lowest call reaches the extremum
        // parser only after the comparison parser has rejected it.
        ParserPart patternElementParser = orParser(candleParser(), mixedCandlesParser(), comparisonParser(),
            extremumConditionParser(), trendParser(), nearComparisonParser());

        // Grammar: skip every record up to the first plot declaration, then its assignment, then
        // one or more pattern elements joined by And, the closing semicolon and the painting
        // settings. Records after the painting settings are not examined.
        ParserPart thinkScriptParser = sequence(
            many(Expected.create(
                type -> type != IContext.Action.PLOT_DECLARAION,
                it -> true
            )),
            Expected.action(IContext.Action.PLOT_DECLARAION),
            Expected.action(IContext.Action.BEFORE_ASSIGNMENT),
            separatedBy(patternElementParser, Expected.object(IContext.Action.PRE_OPERATION, IContext.Operator.And)),
            Expected.tokenOne(IContext.Action.STATEMENT_END, ";"),
            paintingSettingsParser()
        );

        // A BAD result carries no position, so every grammar failure produces the same message.
        if (thinkScriptParser.parse(tokens) == TokenParsingResult.BAD) {
            return ParsingResult.createBadResult("pattern");
        }
        return createCandlestickPattern();
    }

    /**
     * Matches SetPaintingStrategy with a constant, then SetDefaultColor with either GetColor(n) or
     * CreateColor(r, g, b), in that order. It stores the painting type and color only when all of
     * it matched.
     */
    private ParserPart paintingSettingsParser() {
        class PaintingSettingsParsing {
            BooleanPaintingType booleanPaintingType;
            CustomColor color;
            int red, green, blue;
        }
        final PaintingSettingsParsing current = new PaintingSettingsParsing();

        // Each call here closes with an AFTER_FUNCTION_INDEXER record whose object must be false,
        // then an AFTER_FUNCTION_STATEMENT with a null object and a ';' statement end. GetColor's
        // number goes through PatternWizardColorUtils.getColor. CreateColor builds its color only
        // after all three numbers have been read into the holder. java.awt.Color accepts each
        // component in 0..255 and throws IllegalArgumentException otherwise.
        ParserPart[] paintingSettingsParts = new ParserPart[]{
             Expected.tokenTwo(IContext.Action.BEFORE_FUNCTION_CALL, "SetPaintingStrategy"),
             ObjectExtractor.tokenTwo(
                 IContext.Action.CONST_REFERENCE,
                 BooleanPaintingType::findByThinkScriptName,
                 it -> current.booleanPaintingType = it
             ),
             Expected.object(IContext.Action.AFTER_FUNCTION_INDEXER, false),
             Expected.object(IContext.Action.AFTER_FUNCTION_STATEMENT, null),
             Expected.tokenOne(IContext.Action.STATEMENT_END, ";"),

             Expected.tokenTwo(IContext.Action.BEFORE_FUNCTION_CALL, "SetDefaultColor"),
             orParser(
                 sequence(
                     Expected.tokenTwo(
                         IContext.Action.BEFORE_FUNCTION_CALL,
                         "GetColor"
                     ),
                     ObjectExtractor.integer(
                         it -> current.color = PatternWizardColorUtils.getColor(it)
                     ),
                     Expected.object(IContext.Action.AFTER_FUNCTION_INDEXER, false)
                 ),

                 new ParserWithValidation(
                     sequence(
                         Expected.tokenTwo(
                             IContext.Action.BEFORE_FUNCTION_CALL,
                             "CreateColor"
                         ),
                         ObjectExtractor.integer(
                             it -> current.red = it
                         ),
                         ObjectExtractor.integer(
                             it -> current.green = it
                         ),
                         ObjectExtractor.integer(
                             it -> current.blue = it
                         ),
                         Expected.object(IContext.Action.AFTER_FUNCTION_INDEXER, false)
                     ),
                     () -> current.color = new CustomColor(new Color(
                         current.red, current.green, current.blue
                     ))
                 )
             ),

             Expected.object(IContext.Action.AFTER_FUNCTION_INDEXER, false),
             Expected.object(IContext.Action.AFTER_FUNCTION_STATEMENT, null),
             Expected.tokenOne(IContext.Action.STATEMENT_END, ";"),
        };

        // The holder is copied into the parser fields only after the whole sequence matched, so a
        // failed attempt leaves paintingType and customColor untouched. The assert holds because
        // the extractor calls its consumer only with a value that findByThinkScriptName actually
        // returned.
        return new ParserWithValidation(sequence(paintingSettingsParts), () -> {
            assert current.booleanPaintingType != null;
            paintingType = current.booleanPaintingType;
            customColor = current.color;
        });
    }

    /**
     * Matches IsUp, IsDown or IsDoji with an optional [n] index and records a single candle at
     * that index; for example, IsDown[2] stores a DOWN candle under key 2.
     */
    private ParserPart candleParser() {
        class CandleParsing {
            CandleType type;
            int index = Integer.MIN_VALUE;
        }

        // One holder serves every candle element this parser matches, so each attempt must
        // overwrite all of its fields.
        final CandleParsing current = new CandleParsing();
        ParserPart candleParts =
            sequence(
                ObjectExtractor.tokenOne(
                    IContext.Action.VARIABLE_ACCESS,
                    varName -> {
                        assert varName != null : "null check in Token1Extractor failed";
                        // Any other variable name yields empty, which fails the extractor and lets
                        // orParser try the next element parser.
                        switch (varName) {
                            case IS_UP_VAR_NAME:
                                return Optional.of(CandleType.UP);
                            case IS_DOWN_VAR_NAME:
                                return Optional.of(CandleType.DOWN);
                            case IS_DOJI_VAR_NAME:
                                return Optional.of(CandleType.DOJI);
                            default:
                                return Optional.empty();
                        }
                    },
                    candleType -> {
                        current.type = candleType;
                        // An absent index means the current bar, as with the other "0 or absent"
                        // indexes in this grammar.
                        current.index = 0;
                    }
                ),
                variableIndexParser(
                    index -> current.index = index
                )
            );
        // A second item at an index that is already used is refused, so a pattern containing both
        // IsUp and IsDown[0] fails to parse. The item is stored only after that check.
        return new ParserWithValidation(
            candleParts,
            () -> !patternItems.containsKey(current.index),
            () -> patternItems.put(current.index, new ParsedPatternItem.ParsedCandle(current.type))
        );
    }

    /**
     * Matches a parenthesised group of Sum checks joined by And and records one MixedCandles item
     * at the group's index. For example, (Sum(IsUp, 5)[2] >= 3 and Sum(IsDown, 5)[2] >= 1) gives
     * total 5, up 3, down 1 and doji 0 under key 2.
     */
    private ParserPart mixedCandlesParser() {
        class MixedCandlesParsing {
			MixedCandlesCheckParsing check = new MixedCandlesCheckParsing(PatternWizardParser.this);
        }
        final MixedCandlesParsing current = new MixedCandlesParsing();
        // Checks collected for the group being parsed, keyed by variable name; emptied when a
        // group completes.
        final Map<String, MixedCandlesCheckParsing> checks = new HashMap<>();

        // A check is stored only if its variable name is new to the group, so a group that names
        // IsUp twice fails. The index on the summed variable is read and ignored.
        ParserPart mixedCandlesCheckParser = new ParserWithValidation(
            sequence(
                Expected.tokenOne(IContext.Action.BEFORE_TUPLE, "("),
                Expected.tokenTwo(IContext.Action.BEFORE_FUNCTION_CALL, MIXED_CANDLES_SUM_FUNCTION),
                ObjectExtractor.tokenOne(IContext.Action.VARIABLE_ACCESS, Optional::of, varName -> current.check.varName = varName),
                variableIndexParser(
                    ignored -> {}
                ),
                ObjectExtractor.integer(length -> current.check.length = length),
                functionIndexParser(
                    index -> current.check.index = index
                ),
                Expected.object(IContext.Action.PRE_OPERATION, IContext.Operator.MoreOrEquals),
                ObjectExtractor.integer(count -> current.check.count = count),
                Expected.tokenOne(IContext.Action.AFTER_TUPLE, ")")
            ),
            () -> !checks.containsKey(current.check.varName),
            () -> {
                // A fresh holder replaces the stored one, so the next check cannot overwrite
                // values already kept in checks.
                checks.put(current.check.varName, current.check);
                current.check = new MixedCandlesCheckParsing(this);
            }
        );

        ParserPart mixedCandlesParserParts = sequence(
            Expected.tokenOne(IContext.Action.BEFORE_TUPLE, "("),
            separatedBy(
                mixedCandlesCheckParser,
                Expected.object(IContext.Action.PRE_OPERATION, IContext.Operator.And)
            ),
            Expected.tokenOne(IContext.Action.AFTER_TUPLE, ")")
        );

        // Runs once per completed group. The assert holds because separatedBy needs at least one
        // check, and each matched check is stored before the group can close.
        return new ParserWithValidation(mixedCandlesParserParts, () -> {
            assert !checks.isEmpty();
            // Total and index come from whichever check the map yields first; the other checks'
            // length and index are not read.
            MixedCandlesCheckParsing any = checks.values().iterator().next();
            int total = any.length;
            int index = any.index;
            MixedCandlesCheckParsing up = checks.get(IS_UP_VAR_NAME);
            MixedCandlesCheckParsing down = checks.get(IS_DOWN_VAR_NAME);
            MixedCandlesCheckParsing doji = checks.get(IS_DOJI_VAR_NAME);
            // A candle type without a check counts as zero. A check on any other variable name
            // stays in the map but adds to no count.
            int upCount = up != null ? up.count : 0;
            int downCount = down != null ? down.count : 0;
            int dojiCount = doji != null ? doji.count : 0;
            // Clearing lets the next group start empty, since this map is shared by every group
            // this parser matches.
            checks.clear();
            patternItems.put(
                index, new ParsedPatternItem.MixedCandles(
                    total,
                    upCount,
                    downCount,
                    dojiCount
                )
            );
        });
    }

    /**
     * Matches IsAscending or IsDescending over the close, with an inner index that must be 0 if
     * present, then a length and an optional outer index. It records a Trend item under that outer
     * index.
     */
    private ParserPart trendParser() {
        class TrendParsing {
            TrendType type;
            int length = Integer.MIN_VALUE;
            int thinkScriptIndex = Integer.MIN_VALUE;
            CandlePointType candlePointType;
        }

        // The first extractor reassigns type on every attempt, so setting it to null below rejects
        // only the current attempt, through the validator.
        final TrendParsing current = new TrendParsing();
        ParserPart[] trendParts = new ParserPart[] {
            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::trendFunctionToTrendType,
                trendType -> current.type = trendType
            ),

            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::hlocFunctionToCandlePointType,
                candlePointType -> {
                    // Only the close is accepted as the trend's input. Any other price invalidates
                    // the attempt, but the sequence still runs to its end.
                    if (candlePointType != CandlePointType.CLOSE) {
                        current.type = null;
                    }
                    current.candlePointType = candlePointType;
                }
            ),

            functionIndexParser(
                index -> {
                    // An inner index other than 0 also invalidates the attempt; when the index is
                    // absent this consumer is not called.
                    if (index != 0) {
                        current.type = null;
                    }
                }
            ),

            ObjectExtractor.integer(
                length -> current.length = length
            ),

            functionIndexParser(
                index -> current.thinkScriptIndex = index
            )
        };

        // PatternItem.Trend.checkParameters decides whether the type and length are acceptable.
        // For example, IsAscending over _simple_close with length 5 and outer index [3] stores
        // Trend(ASCENDING, 5) under key 3 if it passes.
        return new ParserWithValidation(
            sequence(trendParts),
            () -> current.type != null && PatternItem.Trend.checkParameters(current.type, current.length),
            () -> patternItems.put(
                current.thinkScriptIndex,
                new ParsedPatternItem.Trend(current.type, current.length)
            )
        );
    }

    /**
     * Matches a Between call on the difference of two candle points, with a negated avgRange and
     * an avgRange as the other arguments, and records a NEAR comparison between the two points.
     */
    private ParserPart nearComparisonParser() {
        class NearComparisonParsing {
            ParsedCandlePoint from;
            ParsedCandlePoint to;
        }
        final NearComparisonParsing current = new NearComparisonParsing();

        // Expected record order: Between, first point, minus operation, second point, unary minus,
        // avgRange, avgRange, then the call's closing indexer with a false object. The avgRange
        // indexes are read and ignored.
        ParserPart[] nearComparison = new ParserPart[] {
            Expected.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                "Between"
            ),

            candlePointParser(
                candlePoint -> current.from = candlePoint
            ),

            Expected.object(
                IContext.Action.PRE_OPERATION,
                IContext.Operator.Minus
            ),

            candlePointParser(
                candlePoint -> current.to = candlePoint
            ),

            Expected.object(
                IContext.Action.BEFORE_UNARY,
                IContext.Unary.MINUS
            ),

            Expected.tokenOne(
                IContext.Action.VARIABLE_ACCESS,
                "avgRange"
            ),

            variableIndexParser(
                ignored -> {}
            ),

            Expected.tokenOne(
                IContext.Action.VARIABLE_ACCESS,
                "avgRange"
            ),

            variableIndexParser(
                ignored -> {}
            ),

            Expected.object(
                IContext.Action.AFTER_FUNCTION_INDEXER,
                false
            ),
        };

        // There is no validation step: unlike comparisonParser, both points may share an index.
        return new ParserWithValidation(
            sequence(nearComparison),
            () -> comparisons.add(new ParsedComparison(
                current.from.type,
                current.from.thinkScriptIndex,
                ComparisonCondition.ComparisonType.NEAR,
                current.to.type,
                current.to.thinkScriptIndex
            ))
        );
    }

    /**
     * Matches a candle point, a comparison operator and a candle point, and records a
     * ParsedComparison. The operator goes through toComparisonType, so operators such as And or
     * Minus make this alternative fail.
     */
    private ParserPart comparisonParser() {
        class ComparisonParsing {
            ParsedCandlePoint from;
            ComparisonCondition.ComparisonType type;
            ParsedCandlePoint to;
        }
        final ComparisonParsing current = new ComparisonParsing();

        ParserPart[] comparisonParts = new ParserPart[]{
            candlePointParser(candlePoint -> current.from = candlePoint),
            ObjectExtractor.object(
                IContext.Action.PRE_OPERATION, PatternWizardParser::toComparisonType,
                type -> current.type = type
            ),
            candlePointParser(candlePoint -> current.to = candlePoint),
        };

        return new ParserWithValidation(
            sequence(comparisonParts),
            () -> {
                assert current.from != null && current.to != null
                    : "candlePointParser is not supposed to parse null";
                // Points on the same index are refused, so _simple_close[1] > _simple_open[1] is
                // rejected by this alternative.
                return current.from.thinkScriptIndex != current.to.thinkScriptIndex;
            },
            () -> comparisons.add(new ParsedComparison(
                current.from.type,
                current.from.thinkScriptIndex,
                current.type,
                current.to.type,
                current.to.thinkScriptIndex
            ))
        );
    }

    /**
     * Matches a point equal to Highest or Lowest of the same price at the same index over a
     * length, and records a ParsedExtremum. For example, _simple_high[1] ==
     * Highest(_simple_high[1], 10) gives HIGHEST at index 1 with length 10.
     */
    private ParserPart extremumConditionParser() {
        final ExtremumConditionParsing current = new ExtremumConditionParsing();

        ParserPart[] extremumConditionParts = new ParserPart[]{
            candlePointParser(candlePointParsing -> current.target = candlePointParsing),
            Expected.object(IContext.Action.PRE_OPERATION, IContext.Operator.Equals),
            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::extremumFunctionToCandlePointType,
                candlePointType -> {
                    // The first step has just set target, so it is non-null here. A Highest
                    // compared with a low, or a Lowest compared with a high, clears it.
                    if (candlePointType != current.target.type) {
                        reset(current);
                    }
                }
            ),
            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::hlocFunctionToCandlePointType,
                candlePointType -> {
                    // The null check is needed because the previous step may already have cleared
                    // target.
                    if (current.target == null || candlePointType != current.target.type) {
                        reset(current);
                    }
                }
            ),
            functionIndexParser(index -> {
                // The inner call must use the target's own index; an absent index skips this
                // consumer.
                if (current.target == null || current.target.thinkScriptIndex != index) {
                    reset(current);
                } else {
                    current.thinkScriptIndex = index;
                }
            }),
            ObjectExtractor.integer(length -> current.length = length),
            functionIndexParser(ignored -> {
                // The outer Highest or Lowest call is expected to carry index 0 or none; only an
                // assert checks the value.
                assert ignored == 0;
            }),
        };

        // target stays non-null only if every consistency check passed, so its type is HIGH or LOW
        // and candlePointTypeToExtremumType cannot throw here.
        return new ParserWithValidation(
            sequence(extremumConditionParts),
            () -> current.target != null,
            () -> extremumConditions.add(new ParsedExtremum(
                candlePointTypeToExtremumType(current.target.type),
                current.target.thinkScriptIndex, current.length
            ))
        );
    }

    /**
     * Builds a parser for one candle point, meaning a price type plus a thinkScript index, and
     * passes the point to consumer on success. Each call creates its own holder, so the two points
     * of a comparison never share state.
     */
    private ParserPart candlePointParser(Consumer<ParsedCandlePoint> consumer) {
        final CandlePointParsing current = new CandlePointParsing();

        // Plain form: a high, low, open or close call with an optional index.
        ParserPart simpleHlocParser = sequence(
            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::hlocFunctionToCandlePointType,
                candlePointType -> current.type = candlePointType
            ),

            functionIndexParser(index -> current.thinkScriptIndex = index)
        );

        // Group form: Highest or Lowest of the matching price, with an index and a length. It is
        // accepted only when a MixedCandles item with exactly that total is already recorded at
        // the index, so the value refers to that group. For example, Highest(_simple_high[2], 5)
        // needs a group of total 5 under key 2.
        ParserPart complexHlocParser = sequence(
            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::extremumFunctionToCandlePointType,
                candlePointType -> current.type = candlePointType
            ),

            ObjectExtractor.tokenTwo(
                IContext.Action.BEFORE_FUNCTION_CALL,
                PatternWizardParser::hlocFunctionToCandlePointType,
                candlePointType -> {
                    // A different inner price clears the holder; validation then fails on the null
                    // type even if later steps fill in the index again.
                    if (candlePointType != current.type) {
                        reset(current);
                    }
                }
            ),

            functionIndexParser(index -> current.thinkScriptIndex = index),

            ObjectExtractor.integer(length -> {
                // With assertions off, a missing entry reaches the null check below. match turns
                // any item other than MixedCandles into null.
                assert patternItems.containsKey(current.thinkScriptIndex);
                ParsedPatternItem item = patternItems.get(current.thinkScriptIndex);
                ParsedPatternItem.MixedCandles mixedCandles = item == null ? null : item
                    .match(
                        parsedCandle -> null,
                        mixedCandles1 -> mixedCandles1,
                        trend -> null
                    );
                // The length must equal the group's total exactly; for example, a group of 5 read
                // with length 6 resets the point.
                if (mixedCandles == null || mixedCandles.getTotal() != length) {
                    reset(current);
                }
            }),

            functionIndexParser(ignored -> { assert ignored == 0; })
        );

        // simpleHlocParser is tried first. The point is passed on only if its index differs from
        // INVALID_INT and its type is non-null, which is exactly the state that reset undoes.
        return new ParserWithValidation(
            orParser(simpleHlocParser, complexHlocParser),
            () -> current.thinkScriptIndex != INVALID_INT && current.type != null,
            () -> consumer.accept(current.createParsed())
        );
    }

    /**
     * Builds the model in a fixed order: items in descending index order, then comparisons, then
     * extremum conditions, then painting settings. Any IllegalArgumentException raised along the
     * way becomes a Bad result.
     */
    private ParsingResult createCandlestickPattern() {
        try {
            // Reverse order makes iteration run from the largest index down to 0. It also changes
            // ceilingEntry, which returns the entry with the largest key not above the given
            // index. With keys 5, 2 and 0, ceilingEntry(3) is key 2, ceilingEntry(5) is key 5 and
            // ceilingEntry(-1) is null.
            NavigableMap<Integer, PatternItem> indexedCandidates = new TreeMap<>(Comparator.reverseOrder());

            // Every parsed item is converted to its model PatternItem before any item is added to
            // the pattern.
            for (Map.Entry<Integer, ParsedPatternItem> indexedPatternItem : patternItems.entrySet()) {
                PatternItem candidate = indexedPatternItem.getValue().createPatternItem();
                indexedCandidates.put(indexedPatternItem.getKey(), candidate);
            }

            CandlestickPattern pattern = new CandlestickPattern();
            // checkAdd is asked before each add, and a refusal ends parsing with "too complex
            // pattern".
            for (PatternItem patternItem : indexedCandidates.values()) {
                if (!pattern.checkAdd(patternItem)) {
                    return ParsingResult.createBadResult("too complex pattern");
                }
                pattern.add(patternItem);
            }
            // Comparisons are resolved in HashSet order, which is unspecified, so when several are
            // invalid, which one stops the loop is not fixed.
            for (ParsedComparison parsedComparison : comparisons) {
                final int thinkScriptIndexFrom = parsedComparison.getThinkScriptIndexFrom();
                // A point resolves to the item at its own index or, if there is none, to the
                // nearest item with a smaller index. A point whose index is below every item has
                // no from item.
                Map.Entry<Integer, PatternItem> fromCandidate = indexedCandidates.ceilingEntry(thinkScriptIndexFrom);
                if (fromCandidate == null) {
                    return ParsingResult.createBadResult("comparison without \"from\" candle");
                }
                // Only candles and mixed-candles groups carry prices. A trend item yields null and
                // the same error as a missing item.
                PatternItem.PatternItemWithHloc from = fromCandidate.getValue().match(
                    candle -> candle,
                    mc -> mc,
                    it -> null
                );
                if (from == null) {
                    return ParsingResult.createBadResult("comparison without \"from\" candle");
                }

                final int thinkScriptIndexTo = parsedComparison.getThinkScriptIndexTo();
                Map.Entry<Integer, PatternItem> toCandidate = indexedCandidates.ceilingEntry(thinkScriptIndexTo);
                if (toCandidate == null) {
                    return ParsingResult.createBadResult("comparison without \"to\" candle");
                }
                PatternItem.PatternItemWithHloc to = toCandidate.getValue().match(
                    candle -> candle,
                    mc -> mc,
                    it -> null
                );
                if (to == null) {
                    return ParsingResult.createBadResult("comparison without \"to\" candle");
                }

                // Each side becomes a CandlePoint on its resolved item with the parsed price type.
                ComparisonCondition comparison = new ComparisonCondition(
                    new CandlePoint(from, parsedComparison.getFromType()),
                    parsedComparison.getComparisonType(),
                    new CandlePoint(to, parsedComparison.getToType())
                );

                // A refusal from checkAdd ends parsing; the message does not say which comparison
                // was refused.
                if (!pattern.checkAdd(comparison)) {
                    return ParsingResult.createBadResult("bad comparisons");
                }
                pattern.add(comparison);
            }
            // Extremum targets are resolved the same way as comparison points, but they are added
            // without a checkAdd call.
            for (ParsedExtremum parsedExtremumCondition : extremumConditions) {
                Map.Entry<Integer, PatternItem> candidate = indexedCandidates.ceilingEntry(parsedExtremumCondition.getTargetThinkScriptIndex());
                if (candidate == null) {
                    return ParsingResult.createBadResult("extremum condition");
                }
                PatternItem.PatternItemWithHloc candidateWithHloc = candidate.getValue().match(
                    candle -> candle,
                    mixedCandles -> mixedCandles,
                    trend -> null
                );
                if (candidateWithHloc == null) {
                    return ParsingResult.createBadResult("extremum condition without target item");
                }
                pattern.add(parsedExtremumCondition.createExtremumCondition(candidateWithHloc));
            }

            // Both fields are set by paintingSettingsParser, the last required part of the
            // grammar, so they are filled whenever doParse reaches this point.
            assert paintingType != null;
            pattern.setPaintingType(paintingType);
            assert customColor != null;
            pattern.setColor(customColor);

            return new ParsingResult.Good(pattern);
        } catch (IllegalArgumentException e) {
            // The message includes the exception's text.
            return ParsingResult.createBadResult("bad condition: " + e);
        }
    }

    /**
     * Wrapper for an {@link ListActionRecord}.
     *
     * Useful for getting next {@link ActionRecord} some precondition holds.
     * <p>
     * Implementation details:<br/>
     * This class automatically skips useless records ({@link IContext.Action#COMMENT} and some others).
     */
    private static class Tokens {
        /**
         * Records are read in place; Tokens never changes the list, and size is read once at
         * construction.
         */
        private final ListActionRecord list;
        private final int size;
        /**
         * Index of the next record to read; it equals size at the end of input.
         */
        private int cursor;

        Tokens(ListActionRecord list) {
            this.list = list;
            this.size = list.size();
            this.cursor = 0;
        }

        int getCursor() {
            return cursor;
        }

        /**
         * Restores a position previously returned by getCursor; orParser and many call it to undo
         * a failed attempt.
         */
        void backtrack(int cursor) {
            this.cursor = cursor;
        }

        <T> Optional<T> consume(Predicate<IContext.Action> predicate, Function<ActionRecord, T> getter) {
            // Ignored records are skipped before every read, so no parser ever sees them. At the
            // end of input, consume returns empty.
            skipIgnored();
            if (cursor >= size) {
                return Optional.empty();
            }
            ActionRecord record = list.get(cursor);
            // The cursor moves past the record even when the predicate rejects it, so a failed
            // consume is undone only by a backtrack in an enclosing orParser or many.
            cursor++;
            assert record != null;
            if (!predicate.test(record.getAction())) {
                return Optional.empty();
            }
            // getter runs only for a record whose action passed the predicate.
            return Optional.of(getter.apply(record));
        }

        /**
         * Advances past structural records such as comments, statement starts, and operation and
         * parameter boundaries; it stops at the first other record or at the end of the list.
         */
        private void skipIgnored() {
            while (cursor < size) {
                ActionRecord record = list.get(cursor);
                switch (record.getAction()) {
                    case COMMENT:
                    case NEW_STATEMENT:
                    case BEFORE_BETWEEN:
                    case BEFORE_OPERATION:
                    case BEFORE_WITHIN:
                    case AFTER_UNARY:
                    case AFTER_OPERATION:
                    case AFTER_ASSIGNMENT:
                    case AFTER_FUNCTION_PARAMETER:
                    case BEFORE_FUNCTION_PARAMETER:
                    case BEFORE_FUNCTION_STATEMENT:
                    case AFTER_FUNCTION_CALL:
                        cursor++;
                        break;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Runs parts in order and fails at the first BAD. It does not restore the cursor, leaving that
     * to orParser and many.
     */
    @SuppressWarnings("rawtypes")
    private static ParserPart sequence(ParserPart... parts) {
        return new ParserPart() {
            @Override
            TokenParsingResult parse(Tokens tokens) {
                for (ParserPart parser : parts) {
                    if (parser.parse(tokens) == TokenParsingResult.BAD) {
                        return TokenParsingResult.BAD;
                    }
                }
                return TokenParsingResult.GOOD;
            }
        };
    }

    /**
     * Tries each alternative from the same saved cursor and returns GOOD for the first that
     * matches. Only the cursor is rewound: values that a failed alternative wrote into holders or
     * shared collections, including commits by its nested parts, are not undone.
     */
    private static ParserPart orParser(ParserPart... parsers) {
        // Fewer than two alternatives is an error raised while the grammar is being built.
        if (parsers.length < 2) {
            throw new IllegalArgumentException("Need at least two parsers: " + parsers.length);
        }
        return new ParserPart() {
            @Override
            TokenParsingResult parse(Tokens tokens) {
                int before = tokens.getCursor();
                for (ParserPart parser : parsers) {
                    tokens.backtrack(before);
                    if (parser.parse(tokens) == TokenParsingResult.GOOD) {
                        return TokenParsingResult.GOOD;
                    }
                }
                // On failure, the cursor is left wherever the last alternative stopped.
                return TokenParsingResult.BAD;
            }
        };
    }

    /**
     * One or more elements with a separator between each pair. A trailing separator is not
     * consumed, because many rewinds to the position before it.
     */
    private static ParserPart separatedBy(ParserPart elementParser, ParserPart separatorParser) {
        return sequence(elementParser, many(sequence(separatorParser, elementParser)));
    }

    /**
     * Zero or more repetitions, always returning GOOD. The loop ends because every leaf parser
     * consumes a record when it succeeds, and consume fails at the end of input.
     */
    private static ParserPart many(ParserPart parser) {
        return new ParserPart() {
            @Override
            TokenParsingResult parse(Tokens tokens) {
                int before;
                do {
                    before = tokens.getCursor();
                } while (parser.parse(tokens) != TokenParsingResult.BAD);
                // Rewinds to where the failing attempt began, dropping anything it partly
                // consumed.
                tokens.backtrack(before);
                return TokenParsingResult.GOOD;
            }
        };
    }


    /**
     * Outcome of a parser part; position information lives only in the shared cursor.
     */
    private enum TokenParsingResult {GOOD, BAD}

    /**
     * Base of every grammar piece. The private constructor limits subclasses to classes nested in
     * PatternWizardParser.
     */
    abstract static class ParserPart {
        private ParserPart() {}

        /**
         * Reads from the shared cursor and reports GOOD or BAD; a BAD result may leave the cursor
         * anywhere.
         */
        abstract TokenParsingResult parse(Tokens tokens);
    }

    /**
     * Adds a check and a side effect to a parser. after runs only when the wrapped parser matched
     * and validator returned true, and this is where element parsers commit holder values to
     * shared state.
     */
    private static class ParserWithValidation extends ParserPart {
        private final ParserPart parser;
        private final BooleanSupplier validator;
        private final Runnable after;

        ParserWithValidation(ParserPart parser, Runnable after) {
            this(parser, () -> true, after);
        }

        ParserWithValidation(ParserPart parser, BooleanSupplier validator, Runnable after) {
            this.parser = parser;
            this.validator = validator;
            this.after = after;
        }

        @Override
        TokenParsingResult parse(Tokens tokens) {
            if (parser.parse(tokens) == TokenParsingResult.BAD) {
                return TokenParsingResult.BAD;
            }
            // A failed validation does not rewind the cursor; the enclosing combinator does that.
            if (!validator.getAsBoolean()) {
                return TokenParsingResult.BAD;
            }
            after.run();
            return TokenParsingResult.GOOD;
        }
    }

    /**
     * Matches an optional [n] index: either the closing indexer record alone, or the opening
     * record, '[', a number, ']' and the closing record. indexConsumer is called only in the
     * second form, so an absent index leaves the consumer's target unchanged.
     */
    private static ParserPart indexParser(
        IContext.Action before,
        IContext.Action after,
        Consumer<Integer> indexConsumer
    ) {
        return orParser(
            Expected.action(after),

            sequence(
                Expected.action(before),
                Expected.tokenOne(IContext.Action.SYNTACTIC, "["),

                ObjectExtractor.integer(
                    indexConsumer
                ),

                Expected.tokenOne(IContext.Action.SYNTACTIC, "]"),
                Expected.action(after)
            )
        );
    }

    /**
     * Index applied to a function call's result, such as the [1] after a high call.
     */
    private static ParserPart functionIndexParser(Consumer<Integer> indexConsumer) {
        return indexParser(
            IContext.Action.BEFORE_FUNCTION_INDEXER,
            IContext.Action.AFTER_FUNCTION_INDEXER,
            indexConsumer
        );
    }

    /**
     * Index applied to a variable, such as the [2] in IsUp[2].
     */
    private static ParserPart variableIndexParser(Consumer<Integer> indexConsumer) {
        return indexParser(
            IContext.Action.BEFORE_VARIABLE_INDEXER,
            IContext.Action.AFTER_VARIABLE_INDEXER,
            indexConsumer
        );
    }

    /**
     * Leaf parser that consumes one record whose action passes typePredicate, reads a value with
     * getter, converts it and hands the result to consumer. An empty conversion makes it BAD
     * without calling consumer.
     */
    private static class ObjectExtractor<T, R> extends ParserPart {
        private final Predicate<IContext.Action> typePredicate;
        private final Function<ActionRecord, T> getter;
        private final Function<T, Optional<R>> converter;
        private final Consumer<R> consumer;

        private ObjectExtractor(IContext.Action action, Function<ActionRecord, T> getter, Function<T, Optional<R>> converter, Consumer<R> consumer) {
            // Accepts only records with exactly this action.
            this(action::equals, getter, converter, consumer);
        }

        ObjectExtractor(Predicate<IContext.Action> typePredicate, Function<ActionRecord, T> getter, Function<T, Optional<R>> converter, Consumer<R> consumer) {
            this.typePredicate = typePredicate;
            this.getter = getter;
            this.converter = converter;
            this.consumer = consumer;
        }

        @Override
        @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
        final TokenParsingResult parse(Tokens tokens) {
            // flatMap lets converter reject a record by returning empty, for example for an
            // unknown function name.
            Optional<R> result = tokens.consume(typePredicate, getter).flatMap(converter);
            if (!result.isPresent()) {
                return TokenParsingResult.BAD;
            }
            consumer.accept(result.get());
            return TokenParsingResult.GOOD;
        }

        /**
         * Reads the record's object through an unchecked cast to the converter's input type.
         */
        static <T, R> ParserPart object(IContext.Action action, Function<T, Optional<R>> converter, Consumer<R> consumer) {
            //noinspection unchecked
            return new ObjectExtractor<T, R>(
                action, record -> (T) record.getO(), converter, consumer
            );
        }

        static ParserPart integer(Consumer<Integer> consumer) {
            // Reads a NUMBER record as a double and truncates it to int: 5.0 gives 5, 2.7 gives 2
            // and -1.5 gives -1.
            return object(
                IContext.Action.NUMBER,
                o -> (o == null ? Optional.empty() : Optional.of((int) ((double) o))),
                consumer
            );
        }

        /**
         * Reads the image of the record's first token; the parsers here use it for variable names.
         */
        static <R> ParserPart tokenOne(
            IContext.Action action, Function<String, Optional<R>> converter,
            Consumer<R> consumer
        ) {
            return new ObjectExtractor<>(
                action, record -> record.getToken().image, converter, consumer
            );
        }

        /**
         * Reads the image of the record's second token; function calls and constant references are
         * matched by it.
         */
        static <R> ParserPart tokenTwo(
            IContext.Action action, Function<String, Optional<R>> converter,
            Consumer<R> consumer
        ) {
            return new ObjectExtractor<>(
                action, record -> record.getToken2().image, converter, consumer
            );
        }
    }

    /**
     * Parsers that only check a record and extract nothing; each one consumes exactly one record.
     */
    private static class Expected {
        /**
         * The converter turns a passing record into the GOOD marker, so ObjectExtractor's
         * empty-means-BAD rule does the rejecting and the consumer only asserts.
         */
        static ParserPart create(Predicate<IContext.Action> typePredicate, Predicate<ActionRecord> recordPredicate) {
            return new ObjectExtractor<>(
                typePredicate,
                Function.identity(),
                record -> (
                    recordPredicate.test(record) ? Optional.of(TokenParsingResult.GOOD) : Optional.empty()
                ),
                it -> {
                    assert it == TokenParsingResult.GOOD;
                }
            );
        }

        private static ParserPart create(IContext.Action expectedType, Predicate<ActionRecord> recordPredicate) {
            return create(it -> it == expectedType, recordPredicate);
        }

        /**
         * Any record of this action, whatever it holds.
         */
        static ParserPart action(IContext.Action type) {
            return create(type, it -> true);
        }

        static ParserPart tokenOne(IContext.Action type, String expectedToken1) {
            return create(type, record -> Objects.equals(expectedToken1, record.getToken().image));
        }

        static ParserPart tokenTwo(IContext.Action type, String expectedToken2) {
            return create(type, record -> Objects.equals(expectedToken2, record.getToken2().image));
        }

        /**
         * Compares the record's object with Objects.equals, so expected may be null, as in the
         * AFTER_FUNCTION_STATEMENT checks.
         */
        @SuppressWarnings("SameParameterValue")
        static ParserPart object(IContext.Action type, Object expected) {
            return create(type, record -> Objects.equals(expected, record.getO()));
        }
    }

    /**
     * Parsed item before conversion to the model. match dispatches to the mapper for the concrete
     * subclass, giving a three-way choice without instanceof.
     */
    private abstract static class ParsedPatternItem {
        abstract PatternItem createPatternItem();

        abstract <R> R match(
            Function<ParsedCandle, R> parsedCandleMapper,
            Function<MixedCandles, R> mixedCandlesMapper,
            Function<Trend, R> trendMapper
        );

        static final class ParsedCandle extends ParsedPatternItem {
            private final CandleType candleType;

            private ParsedCandle(CandleType candleType) {
                this.candleType = candleType;
            }

            @Override
            PatternItem.Candle createPatternItem() {
                return new PatternItem.Candle(candleType);
            }

            @Override
            <R> R match(
                Function<ParsedCandle, R> a,
                Function<MixedCandles, R> b,
                Function<Trend, R> c
            ) {
                return a.apply(this);
            }
        }

        /**
         * Window size plus the minimum up, down and doji counts read from the Sum checks. getTotal
         * lets candlePointParser match a Highest or Lowest length against the group.
         */
        @SuppressWarnings("FieldCanBeLocal")
        static final class MixedCandles extends ParsedPatternItem {
            private final int total;
            private final int up;
            private final int down;
            private final int doji;

            private MixedCandles(int total, int up, int down, int doji) {
                this.total = total;
                this.up = up;
                this.down = down;
                this.doji = doji;
            }

            @Override
            PatternItem.MixedCandles createPatternItem() {
                return new PatternItem.MixedCandles(total, up, down, doji);
            }

            @Override
            <R> R match(
                Function<ParsedCandle, R> a,
                Function<MixedCandles, R> b,
                Function<Trend, R> c
            ) {
                return b.apply(this);
            }

            @SuppressWarnings("WeakerAccess")
            public int getTotal() {
                return total;
            }
        }

        static final class Trend extends ParsedPatternItem {
            private final TrendType type;
            private final int length;

            Trend(TrendType type, int length) {
                this.type = type;
                this.length = length;
            }

            @Override
            PatternItem createPatternItem() {
                // The TrendType builds the model item for its own direction.
                return type.create(length);
            }

            @Override
            <R> R match(
                Function<ParsedCandle, R> a,
                Function<MixedCandles, R> b,
                Function<Trend, R> c
            ) {
                return c.apply(this);
            }
        }
    }

    /**
     * Price type and thinkScript index of one side of a comparison, or of an extremum condition's
     * target.
     */
    private static final class ParsedCandlePoint {
        final CandlePointType type;
        final int thinkScriptIndex;

        ParsedCandlePoint(CandlePointType type, int thinkScriptIndex) {
            this.type = type;
            this.thinkScriptIndex = thinkScriptIndex;
        }
    }

    /**
     * Any other name gives empty, which fails the trend extractor.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private static Optional<TrendType> trendFunctionToTrendType(String trendFunctionName) {
        switch (trendFunctionName) {
            case IS_ASCENDING_FUNCTION:
                return Optional.of(TrendType.ASCENDING);
            case IS_DESCENDING_FUNCTION:
                return Optional.of(TrendType.DESCENDING);
            default:
                return Optional.empty();
        }
    }

    /**
     * Only HIGH and LOW have an extremum counterpart; extremumConditionParser reaches this method
     * only with those two.
     */
    private static ExtremumCondition.Type candlePointTypeToExtremumType(CandlePointType candlePointType) {
        switch (candlePointType) {
            case HIGH: return ExtremumCondition.Type.HIGHEST;
            case LOW: return ExtremumCondition.Type.LOWEST;
            default:
                throw new IllegalArgumentException("No corresponding extremum type for: " + candlePointType);
        }
    }

    /**
     * Any other name gives empty, so the extractor fails and the enclosing alternative is
     * rejected.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private static Optional<CandlePointType> hlocFunctionToCandlePointType(String hlocFunctionName) {
        switch (hlocFunctionName) {
            case HIGH_FUNCTION:
                return Optional.of(CandlePointType.HIGH);
            case LOW_FUNCTION:
                return Optional.of(CandlePointType.LOW);
            case OPEN_FUNCTION:
                return Optional.of(CandlePointType.OPEN);
            case CLOSE_FUNCTION:
                return Optional.of(CandlePointType.CLOSE);
            default:
                return Optional.empty();
        }
    }

    /**
     * Highest maps to HIGH and Lowest to LOW, the price that the extremum call ranges over; null
     * or any other name gives empty.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private static Optional<CandlePointType> extremumFunctionToCandlePointType(String extremumFunctionName) {
        if (extremumFunctionName == null) {
            return Optional.empty();
        }
        switch (extremumFunctionName) {
            case "Highest": return Optional.of(CandlePointType.HIGH);
            case "Lowest": return Optional.of(CandlePointType.LOW);
            default: return Optional.empty();
        }
    }

    /**
     * The six comparison operators map one to one. Any other operator, such as And or Minus, gives
     * empty, so comparisonParser fails on it.
     */
    private static Optional<ComparisonCondition.ComparisonType> toComparisonType(IContext.Operator operator) {
        switch (operator) {
            case More:
                return Optional.of(ComparisonCondition.ComparisonType.GREATER_THAN);
            case Less:
                return Optional.of(ComparisonCondition.ComparisonType.LESS_THAN);
            case LessOrEquals:
                return Optional.of(ComparisonCondition.ComparisonType.LESS_OR_EQUAL);
            case MoreOrEquals:
                return Optional.of(ComparisonCondition.ComparisonType.GREATER_OR_EQUAL);
            case Equals:
                return Optional.of(ComparisonCondition.ComparisonType.EQUAL);
            case NotEquals:
                return Optional.of(ComparisonCondition.ComparisonType.NOT_EQUAL);
            default:
                return Optional.empty();
        }
    }

    /**
     * One comparison as written in thinkScript; its indexes are resolved to items later, in
     * createCandlestickPattern.
     */
    private static final class ParsedComparison {
        private final CandlePointType fromType;
        private final int thinkScriptIndexFrom;

        private final ComparisonCondition.ComparisonType comparisonType;

        private final CandlePointType toType;
        private final int thinkScriptIndexTo;

        private ParsedComparison(CandlePointType fromType, int thinkScriptIndexFrom, ComparisonCondition.ComparisonType comparisonType, CandlePointType toType, int thinkScriptIndexTo) {
            this.fromType = fromType;
            this.thinkScriptIndexFrom = thinkScriptIndexFrom;
            this.comparisonType = comparisonType;
            this.toType = toType;
            this.thinkScriptIndexTo = thinkScriptIndexTo;
        }

        @SuppressWarnings("WeakerAccess")
        public int getThinkScriptIndexFrom() {
            return thinkScriptIndexFrom;
        }

        public int getThinkScriptIndexTo() {
            return thinkScriptIndexTo;
        }

        public CandlePointType getFromType() {
            return fromType;
        }

        public ComparisonCondition.ComparisonType getComparisonType() {
            return comparisonType;
        }

        public CandlePointType getToType() {
            return toType;
        }

        /**
         * Equality covers all five fields, so the comparisons set drops only exact duplicates; the
         * same points with a different operator stay separate.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParsedComparison that = (ParsedComparison) o;
            if (thinkScriptIndexFrom != that.thinkScriptIndexFrom) return false;
            if (thinkScriptIndexTo != that.thinkScriptIndexTo) return false;
            if (fromType != that.fromType) return false;
            if (comparisonType != that.comparisonType) return false;
            return toType == that.toType;
        }

        @Override
        public int hashCode() {
            int result = fromType.hashCode();
            result = 31 * result + thinkScriptIndexFrom;
            result = 31 * result + comparisonType.hashCode();
            result = 31 * result + toType.hashCode();
            result = 31 * result + thinkScriptIndexTo;
            return result;
        }
    }

    /**
     * Extremum condition still waiting for its target item; createExtremumCondition is called once
     * the index has been resolved.
     */
    private static final class ParsedExtremum {
        private final ExtremumCondition.Type type;
        private final int targetThinkScriptIndex;
        private final int length;

        public ParsedExtremum(ExtremumCondition.Type type, int targetThinkScriptIndex, int length) {
            this.type = type;
            this.targetThinkScriptIndex = targetThinkScriptIndex;
            this.length = length;
        }

        public ExtremumCondition.Type getType() {
            return type;
        }

        public int getTargetThinkScriptIndex() {
            return targetThinkScriptIndex;
        }

        public int getLength() {
            return length;
        }

        /**
         * Delegates to the extremum type, which builds the HIGHEST or LOWEST condition with this
         * length.
         */
        public ExtremumCondition createExtremumCondition(PatternItem.PatternItemWithHloc patternItemWithHloc) {
            return type.createExtremumCondition(patternItemWithHloc, length);
        }

        /**
         * Equality covers type, index and length, so duplicates collapse in extremumConditions.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParsedExtremum that = (ParsedExtremum) o;
            if (targetThinkScriptIndex != that.targetThinkScriptIndex) return false;
            if (length != that.length) return false;
            return type == that.type;
        }

        @Override
        public int hashCode() {
            int result = type.hashCode();
            result = 31 * result + targetThinkScriptIndex;
            result = 31 * result + length;
            return result;
        }
    }

    /**
     * Holder filled piece by piece while a candle point is matched. Its index starts at
     * INVALID_INT's value, so a holder that is never given an index fails validation.
     */
    private static class CandlePointParsing {
        CandlePointType type;
        int thinkScriptIndex = Integer.MIN_VALUE;

        ParsedCandlePoint createParsed() {
            return new ParsedCandlePoint(type, thinkScriptIndex);
        }
    }

    /**
     * Marks a point as rejected; candlePointParser's validator refuses a null type and an
     * INVALID_INT index.
     */
    private static void reset(CandlePointParsing candlePointParsing) {
        candlePointParsing.type = null;
        candlePointParsing.thinkScriptIndex = INVALID_INT;
    }

    /**
     * Holder for extremumConditionParser. target is the point being constrained, and reset sets it
     * to null to reject the attempt.
     */
    private static class ExtremumConditionParsing {
        ParsedCandlePoint target;
        int thinkScriptIndex;
        int length;
    }

    private static void reset(ExtremumConditionParsing extremumConditionParsing) {
        extremumConditionParsing.target = null;
        extremumConditionParsing.thinkScriptIndex = INVALID_INT;
        extremumConditionParsing.length = INVALID_INT;
    }

    /**
     * Result of parse: Good holds a pattern and Bad holds a message. match and consume select the
     * branch without casting.
     */
    @SuppressWarnings("OptionalIsPresent")
    public abstract static class ParsingResult {
        private ParsingResult() {}

        public abstract <R> R match(
            Function<Good, R> goodMapper,
            Function<Bad, R> badMapper
        );

        public abstract void consume(Consumer<Good> goodConsumer, Consumer<Bad> badConsumer);

        /**
         * Joins every thinkScript error's text, one per line, after a fixed prefix.
         */
        static Bad createBadResult(List<ScriptingException> scriptingExceptions) {
            return new Bad("thinkScript errors: " + scriptingExceptions.stream().map(ScriptingException::toString).collect(Collectors.joining("\n")));
        }

        /**
         * Puts a fixed prefix before a short description of what failed to parse.
         */
        static Bad createBadResult(@NonNls String parsingError) {
            return new Bad("Couldn't parse: " + parsingError);
        }

        public static class Good extends ParsingResult {
            private final CandlestickPattern pattern;

            Good(CandlestickPattern pattern) {
                this.pattern = pattern;
            }

            @Override
            public <R> R match(Function<Good, R> a, Function<Bad, R> b) {
                return a.apply(this);
            }

            @Override
            public void consume(Consumer<Good> a, Consumer<Bad> b) {
                a.accept(this);
            }

            public CandlestickPattern getPattern() {
                return pattern;
            }
        }

        public static class Bad extends ParsingResult {
            private final String error;

            Bad(@NonNls String error) {
                this.error = error;
            }

            public String getError() {
                return error;
            }

            @Override
            public <R> R match(Function<Good, R> a, Function<Bad, R> b) {
                return b.apply(this);
            }

            @Override
            public void consume(Consumer<Good> a, Consumer<Bad> b) {
                b.accept(this);
            }
        }
    }
}
