/*
 * Pairs a message text with a MessageType category as an immutable value, with equality, hashing
 * and string form over both fields. MessageType gives every category a fixed integer code, and
 * findByCode turns a code back into its constant, so categories can be passed around as plain
 * numbers and restored.
 */
package com.fenvetro.toschart.model;

import org.jetbrains.annotations.NonNls;

/**
 * TODO: consider adding check that bundle exists and required messages present
 */
public class BuiltinExplanationMessage {
    /**
     * Either field may be null; equals and hashCode handle that case.
     */
    private final MessageType type;
    private final String message;

    public BuiltinExplanationMessage(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuiltinExplanationMessage that = (BuiltinExplanationMessage) o;

        // The getClass check means an instance of a subclass never equals an instance of this
        // class.
        return (message == null ? that.message == null : message.equals(that.message)) &&
                (type == null ? that.type == null : type.equals(that.type));
    }

    @Override
    public int hashCode() {
        // Seed 17 and factor 37; with both fields null the result is 37 * (37 * 17) = 23273.
        int result = 17;
        result = 37 * result + (type == null ? 0 : type.hashCode());
        result = 37 * result + (message == null ? 0 : message.hashCode());
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "BuiltinExplanationMessage{" +
                "type=" + type +
                ", message='" + message + '\'' +
                '}';
    }

    @NonNls
    public enum MessageType {
        /**
         * Codes run from 0 to 57 in declaration order, but findByCode matches on value, not
         * ordinal, so each constant's code must stay fixed and unique; a repeated code would make
         * findByCode return only the first constant holding it.
         */
        VOLUME_OVERLAPPED(0),
        VOLUME_ZERO(1),
        NOT_ENOUGH_DATA_FOR_STUDY(2),
        LOWER_STUDY_HIDDEN(3),
        NOT_ENOUGH_PLACE_FOR_PERIOD_MARK(4),
        PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH(5),
        THINKSRIPT_ERROR(6),
        LOG_SCALE_ON_NEGATIVE_VALUES(7),
        EXPANSION(8),
        MULTIPLE_PRICE_BAR_COLOR(9),
        MULTIPLE_BACKGROUND_COLOR(10),
        /**
         * Deprecated constants keep their codes so that stored codes still resolve through
         * findByCode.
         */
        @Deprecated //it should never happen
        VOLUME_IGNORED(11),
        TOO_MANY_DRAWINGS(12),
        SYMBOL_PLOT_IS_HIDDEN(13),
        UNABLE_TO_HIDE_BASE_SUBGRAPH(14),
        CHART_TYPE_CHANGED_BY_STUDY(15),
        MULTIPLE_CHART_TYPE_CHANGERS(16),
        PERIOD_MARK_HIDDEN_FOR_DAY_OR_MORE(17),
        @Deprecated RANGE_BARS_VOLUME_IGNORED(18),
        @Deprecated RANGE_BARS_SAFE_RANGE_USED(19),
        RANGE_BARS_SECONDARY_SUBSCR(20),
        @Deprecated DRAWINGS_HIDDEN_FOR_CHART_MODE(21),
        @Deprecated STUDIES_HIDDEN_FOR_CHART_MODE(22),

        CONTRACT_ADJUSTING_FOR_TIMEFRAME(23),
        CONTRACT_ADJUSTING_FOR_MONKEYBARS(24),
        CONTRACT_ADJUSTING_FOR_RANGE_BARS(25),
        PRICE_TYPE_NO_DATA_FOR_TICK_OR_DAILY(26),
        PRICE_TYPE_NO_DATA_FOR_BIG_INTRADAY(27),
        VOLUME_PROFILE_ON_MB_ZERO(28),
        CONTRACT_CHANGE_BIG_TIME_FRAME(29),

        CHART_TYPE_CHANGED_BY_RENKO(30),
        STUDY_MARKERS_FIT_NOT_APPLIED(31),
        ENABLE_LEFT_AXIS(32),
        @Deprecated PRODUCT_CURVE_HIDE_DELTA(33),
        START_AGGREGATION_TIME_DIFFERS(34),
        @Deprecated START_AGGREGATION_TOO_BIG_INTRADAY(35),
        FLOATING_DATA_BOX_WO_VERTICAL_CROSS(36),
        PROFILES_VOLUME_UNAVAILABLE(37),
        NOT_ENOUGH_DATA_FOR_WHOLE_STUDY(38),
        DRAWINGS_HIDDEN_FOR_MONKEY_BARS(39),
        DRAWINGS_HIDDEN_FOR_SEASONALITY(40),
        PDC_HIDE_DELTA_ON_MULTI_INSTRUMENTS(41),
        PDC_HIDE_DELTA_ON_FIXED_X_AXIS(42),
        STUDIES_HIDDEN_FOR_MONKEY_BARS(43),
        STUDIES_HIDDEN_FOR_SEASONALITY(44),
        PATTENS_FOR_UNSUPPORTED(45),
        LIKEFOLIO_HIDDEN_FOR_MONKEY_BARS(46),
        LIKEFOLIO_HIDDEN_FOR_SEASONALITY(47),
        LIKEFOLIO_HIDDEN_FOR_TICK_OR_RANGE(48),
        LIKEFOLIO_UNAVAILABLE_FOR_SYMBOL(49),
        LIKEFOLIO_SUPPORTED_DAILY_AND_HOURLY(50),
        SEASONALITY_NO_OHLC_SNAPPING(51),
        FIXED_TIME_INTERVAL(52),
        PRICE_NOT_SUPPORT_DIVIDEND_ADJUSTMENT(53),
        DESCRIBER_NOT_ENOUGH_SPACE(54),
        PATTERNS_EXTENDED_SESSION_DISABLED(55),
        SYMBOL_NO_EXT_TRADING_HOURS_HIGHLIGHT(56),
        SYMBOL_EXT_SESSION_CANNOT_BE_DISABLED(57);

        /**
         * The code used by getValue and findByCode, independent of the constant's position.
         */
        private final int value;

        private MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants in order, so findByCode(12) returns TOO_MANY_DRAWINGS.
         */
        public static MessageType findByCode(int index) {
            for (MessageType messageType : values()) {
                if (index == messageType.value) {
                    return messageType;
                }
            }
            // Any code with no constant, such as 58 or -1, is rejected with an exception instead
            // of returning null.
            throw new IllegalArgumentException("Unknown index: " + index);
        }
    }
}
