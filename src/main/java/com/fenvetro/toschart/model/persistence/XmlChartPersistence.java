/*
 * Reads and writes charts as XMLEncoder XML, migrating old saved text before it is decoded.
 * decodeObject reads the whole stream into a string through fixStream. hackMigrate then applies
 * the textual renames from CONFIG_CONVERTERS_MAP in insertion order, cuts
 * TheoreticalOptionPriceStudy objects down to their subgraph and applies ATRWilderXMLFix. The
 * result is decoded after a class loader is created, a plot-tolerant migration resolver and the
 * argument converters are installed, and ChartConverter1 reads the object. The rename map is
 * static and shared by every caller, so rules added through addConversionRule affect all later
 * decodes. The class is a single eagerly created instance.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ValueResolver;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.codeport.CodePortConfig;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.script.BasePublicMorozovClassLoader;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.drawings.NameStyleVertical;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ExceptionListenerImpl;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.persistence.deprecated.OldStrategies;
import com.fenvetro.toschart.model.xml.AlertShowModeConverter;
import com.fenvetro.toschart.model.xml.ArgumentConvertor;
import com.fenvetro.toschart.model.xml.BeltHoldInputsConverter;
import com.fenvetro.toschart.model.xml.ColorSettingsArgumentConverter;
import com.fenvetro.toschart.model.xml.CrossStateConverter;
import com.fenvetro.toschart.model.xml.DojiInputsConverter;
import com.fenvetro.toschart.model.xml.HackedXMLDecoder;
import com.fenvetro.toschart.model.xml.OrderShowModeConverter;
import com.fenvetro.toschart.model.xml.ProfileIputsConverter;
import com.fenvetro.toschart.model.xml.ScaleModeConverter;
import com.fenvetro.toschart.model.xml.ShootingStarInputsConverter;
import com.fenvetro.toschart.model.xml.StochRSIInputsConverter;
import com.fenvetro.toschart.model.xml.StochasticInputsConverter;
import com.fenvetro.toschart.model.xml.StrategyModeConverter;
import com.fenvetro.util.CloseableUtil;

import java.beans.Expression;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public class XmlChartPersistence implements ChartPersistence {

    private static final Logging log = Logging.getLogging(XmlChartPersistence.class);

    public static final String XML_HEAD_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Insertion order is kept, so each rule runs on text already rewritten by earlier rules.
     */
    private static final Map<String, String> CONFIG_CONVERTERS_MAP = new LinkedHashMap<>();

    private static final String THEO_PRICE_TAG = "<object class=\"com.fenvetro.toschart.elstudies.TheoreticalOptionPriceStudy\">";

    static {
        // The common name conversions are registered first and therefore run before the rules
        // below.
        CompactChartPersistence.getCommonNameConversions().forEach(XmlChartPersistence::addConversionRule);
        // The trailing quote restricts the match to the exact class attribute value, so longer
        // names that start with "Symbol" are left alone.
        addConversionRule("com.fenvetro.toschart.core.Symbol\"", "com.fenvetro.toschart.elstudies.SymbolStudy\"");
        addConversionRule("com.fenvetro.toschart.candlesticks.Hammer_HangingManCandlestick",
                "com.fenvetro.toschart.elstudies.Hammer_HangingManStudy");
        addConversionRule("com.fenvetro.toschart.candlesticks.ShootingStarCandlestick",
                "com.fenvetro.toschart.elstudies.ShootingStarStudy");
        addConversionRule("com.fenvetro.toschart.candlesticks.DojiCandlestick",
                "com.fenvetro.toschart.elstudies.DojiStudy");
        addConversionRule("com.fenvetro.toschart.elstudies.LinearRegrIndicatorStudy",
                "com.fenvetro.toschart.elstudies.LinearRegCurveStudy");
        addConversionRule("com.fenvetro.toschart.model.VolumeIndicator",
                "com.fenvetro.toschart.elstudies.VolumeStudy");
        // The leading =" makes the rule match only a quoted attribute value, not every occurrence
        // of the word.
        addConversionRule("=\"symbolType\"", "=\"chartType\"");
        addConversionRule("=\"previewSymbolType\"", "=\"previewChartType\"");
        addConversionRule("NOT_ENOUGH_PLACE_FOR_EF",
                BuiltinExplanationMessage.MessageType.NOT_ENOUGH_PLACE_FOR_PERIOD_MARK.name());
        addConversionRule("EF_HIDDEN_FOR_WEEK_OR_MONTH",
                BuiltinExplanationMessage.MessageType.PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH.name());
        addConversionRule("com.fenvetro.toschart.model.StyleSettings",
                "com.fenvetro.toschart.model.persistence.deprecated.OldStyleSettings");
        addConversionRule("com.fenvetro.toschart.core.Chart\"",
                "com.fenvetro.toschart.model.persistence.deprecated.OldChart\"");
        addConversionRule("com.fenvetro.toschart.model.Strategies",
                OldStrategies.class.getName());
        addConversionRule("DOWN_EDGE", NameStyleVertical.LOWER_EDGE.name());
        addConversionRule("UP_EDGE", NameStyleVertical.UPPER_EDGE.name());
        // Each renamed study becomes a full class-name rule: key "A" and value "B" turn
        // EL_PACKAGE_NAME + ".AStudy" into EL_PACKAGE_NAME + ".BStudy".
        for (Map.Entry<String, String> e : CodePortConfig.getInstance().getRenamedStudies().entrySet()) {
            addConversionRule(Utils.EL_PACKAGE_NAME + "." + e.getKey() + "Study",
                    Utils.EL_PACKAGE_NAME + "." + e.getValue() + "Study");
        }
    }

    /**
     * Reusing an old name replaces its target but keeps its original position in the map's order.
     */
    public static void addConversionRule(@NonNls String oldName, @NonNls String newName) {
        CONFIG_CONVERTERS_MAP.put(oldName, newName);
    }

    /**
     * Created when the class initializes, so ChartContext.init runs once, before any decode or
     * encode.
     */
    private static final XmlChartPersistence INSTANCE = new XmlChartPersistence();

    private XmlChartPersistence() {
        ChartContext.init();
    }

    public static XmlChartPersistence getInstance() {
        return INSTANCE;
    }

    @Override
    public Object decodeObject(InputStream in) {
        // fixStream returns null only if reading the input failed with an IOException, which it
        // logs.
        InputStream fixedStream = fixStream(in);
        Object result = null;
        if (fixedStream != null) {
            try {
                result = decodeObjectInternal(fixedStream);
            } finally {
                // fixStream already closed the caller's stream through its reader; this closes the
                // migrated copy.
                CloseableUtil.close(fixedStream);
            }
        } else {
            throw new IllegalStateException("something is wrong in Utils.fixCandlesticks method");
        }
        return result;
    }

    private static Object decodeObjectInternal(InputStream in) {
        // A class loader factory must have been registered beforehand, or this throws
        // NullPointerException.
        setClassLoader();
        ExceptionListenerImpl eli = new ExceptionListenerImpl();
        HackedXMLDecoder decoder = SimpleXmlChartPersistence.createDecoder(in, eli);
        // Replaces the decoder's resolver with one that delegates every expression to
        // MigrationValueResolver.RESOLVER_V1.
        decoder.setValueResolver(new ValueResolver() {
            // One placeholder plot is shared by every missing Plot[] element within this decode.
            private final Plot NULL_PLOT = new Plot();

            {
                NULL_PLOT.setColor(CustomColor.DRAWING_COLOR);
            }

            @Override
            public Object getValue(Expression exp) throws Exception {
                try {
                    return MigrationValueResolver.RESOLVER_V1.getValue(exp);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // missing element of a plot array: substitute a placeholder plot
                    Class<?> aClass = exp.getTarget().getClass();
                    // Only index errors on a Plot[] target are tolerated; any other array becomes
                    // a RuntimeException.
                    if (aClass == Plot[].class) {
                        return NULL_PLOT;
                    } else {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        setDefaultArgumentConverters(decoder);
        return new ChartConverter1(decoder, eli).readObject();
    }

    private static void setClassLoader() {
        BasePublicMorozovClassLoader.PublicMorozovClassFactory factory = BasePublicMorozovClassLoader.getFactory();
        if (factory == null) throw new NullPointerException("factory");
        factory.createClassLoader();
    }

    @Override
    public void encodeObject(Object object, OutputStream out) {
        ExceptionListenerImpl eli = new ExceptionListenerImpl();
        // Every setting is applied before writeObject. close() flushes the output, and errors are
        // checked only after it, so failures reported during the flush also surface as
        // CoderException.
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.setExceptionListener(eli);
        PersistenceHelper.setTransientProperties();
        PersistenceHelper.setPersistenceDelegates(encoder);
        encoder.setOwner(Owner.INSTANCE);
        encoder.writeObject(object);
        encoder.close();
        if (eli.isHasError()) {
            throw new CoderException(eli.getFirstException());
        }
    }

    private static void setDefaultArgumentConverters(HackedXMLDecoder decoder) {
        decoder.addArgumentConvertor(CrossStateConverter.INSTANCE);
        decoder.addArgumentConvertor(ScaleModeConverter.INSTANCE);
        decoder.addArgumentConvertor(OrderShowModeConverter.INSTANCE);
        decoder.addArgumentConvertor(AlertShowModeConverter.INSTANCE);
        decoder.addArgumentConvertor(ProfileIputsConverter.INSTANCE);
        decoder.addArgumentConvertor(StochasticInputsConverter.INSTANCE);
        decoder.addArgumentConvertor(StochRSIInputsConverter.INSTANCE);
        decoder.addArgumentConvertor(StrategyModeConverter.INSTANCE);
        decoder.addArgumentConvertor(DojiInputsConverter.INSTANCE);
        decoder.addArgumentConvertor(BeltHoldInputsConverter.INSTANCE);
        decoder.addArgumentConvertor(ShootingStarInputsConverter.INSTANCE);
        for (ArgumentConvertor convertor: ColorSettingsArgumentConverter.COLOR_CONVERTERS) {
            decoder.addArgumentConvertor(convertor);
        }
    }

    private static InputStream fixStream(InputStream istream) {
        StringBuilder result = new StringBuilder();
        // readLine drops the line terminators and each line is re-ended with '\n', so "\r\n"
        // becomes "\n" and the text always ends with a newline.
        BufferedReader in = new BufferedReader(new InputStreamReader(istream, Charset.forName("UTF-8")));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line).append('\n');
            }
            return new ByteArrayInputStream(hackMigrate(result.toString()).getBytes("UTF-8"));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Applies the rename rules, then the TheoreticalOptionPriceStudy cleanup, then the ATR fix, in
     * that order. The contains check skips the regex replacement for rules whose old text does not
     * occur.
     */
    public static String hackMigrate(String encodedObject) {
        for (Map.Entry<String, String> entry : CONFIG_CONVERTERS_MAP.entrySet()) {
            if (encodedObject.contains(entry.getKey())) {
                // Keys and values are used as a regex and as a replacement, so '$' is escaped in
                // both. "A$B" becomes "A\$B", which matches a literal '$' and keeps it literal in
                // the output instead of treating it as a group reference.
                String regex = entry.getKey().replaceAll("\\$", "\\\\\\$");
                String value = entry.getValue().replaceAll("\\$", "\\\\\\$");
                encodedObject = encodedObject.replaceAll(regex, value);
            }
        }
        encodedObject = processTheoPrice(encodedObject);
        encodedObject = new ATRWilderXMLFix(encodedObject).process();
        return encodedObject;
    }

    /**
     * The object's opening and closing tags stay, and only its body is replaced by the subgraph
     * element, or by nothing when there is none.
     */
    private static String processTheoPrice(String encodedObject) {
        XmlProcessor processor = new XmlProcessor(encodedObject, THEO_PRICE_TAG);
        while (processor.hasObjectSection()) {
            String objectSection = processor.getObjectSection();
            String subGraph = getSubGraphSection(objectSection);
            log.debug("removed [" + objectSection + "], keeping [" + subGraph + "]");
            // Searching resumes just after this object's opening tag, so the same object is not
            // found again but the next one is.
            processor.processingPosition = processor.sectionStartPosition;
            processor.replaceObject(subGraph);
        }
        return processor.xml;
    }

    /**
     * Returns the subgraph void element preceded by a newline and its indentation. Its end is the
     * first "</void>" at the same indentation, so nested void elements are skipped: an element
     * indented 8 spaces ends at "\n" plus 8 spaces plus "</void>".
     */
    private static String getSubGraphSection(@NonNls String internalSection) {
        int subGraphStartPos = internalSection.indexOf("<void property=\"subgraph\">");
        if (subGraphStartPos == -1) {
            return "";
        }
        String tagDepth = getTagDepth(internalSection, subGraphStartPos).toString();
        String endTag = tagDepth + "</void>";
        int subGraphFinishPos = internalSection.indexOf(endTag, subGraphStartPos);
        assert subGraphFinishPos != -1;
        return tagDepth + internalSection.substring(subGraphStartPos, subGraphFinishPos + endTag.length());
    }

    /**
     * Walks back from just before objStartPos over spaces only. For "\n    <object" with
     * objStartPos at '<', it returns "\n" followed by four spaces.
     */
    public static StringBuilder getTagDepth(String encodedObject, int objStartPos) {
        StringBuilder tagDepth = new StringBuilder("\n");
        int pos = objStartPos - 1;
        while (encodedObject.charAt(pos) == ' ') {
            tagDepth.append(' ');
            pos--;
        }
        return tagDepth;
    }

    /**
     * Holds the text being edited and a search cursor. hasObjectSection must be called first,
     * because it sets the positions that getObjectSection and replaceObject use.
     */
    protected static class XmlProcessor {

        protected String xml;
        private final String openingTag;
        int processingPosition;
        int openingTagPosition;
        int closingTagPosition;
        int sectionStartPosition;

        protected XmlProcessor(String xml, String openingTag) {
            this.xml = xml;
            this.openingTag = openingTag;
        }

        public boolean hasObjectSection() {
            openingTagPosition = xml.indexOf(openingTag, processingPosition);
            if (openingTagPosition == -1) {
                return false;
            }
            // The closing tag is matched by the opening tag's indentation, so deeper nested
            // objects are passed over. This depends on the XMLEncoder indentation being intact.
            final String closingTag = XmlChartPersistence.getTagDepth(xml, openingTagPosition)
                    .append(XMLFix.OBJECT_END).toString();
            closingTagPosition = xml.indexOf(closingTag, openingTagPosition);
            assert closingTagPosition != -1;
            sectionStartPosition = openingTagPosition + openingTag.length();
            return true;
        }

        protected String getObjectSection() {
            return xml.substring(sectionStartPosition, closingTagPosition);
        }

        /**
         * Returns the text between the first fromString in section and the next toString after it.
         * A missing fromString throws IllegalStateException with the current cursor.
         */
        String extractValue(String section, String fromString, String toString) {
            int stringTagIndex = section.indexOf(fromString);
            if (stringTagIndex == -1) {
                throw new IllegalStateException("No " + fromString + " + @" + processingPosition);
            }
            int stringIndex = stringTagIndex + fromString.length();
            int stringEnd = section.indexOf(toString, stringIndex);
            return section.substring(stringIndex, stringEnd);
        }

        protected void replaceObject(String subGraph) {
            // The opening tag, which ends at sectionStartPosition, and the closing tag, which
            // starts at closingTagPosition, both stay in place.
            xml = xml.substring(0, sectionStartPosition) + subGraph + xml.substring(closingTagPosition);
        }
    }
}
