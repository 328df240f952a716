/*
 * Keeps one registry of converters between chart drawing objects and their stored data types. The
 * private constructor builds it once, and it is shared through INSTANCE. Each registration fills
 * three maps from the same arguments, so a drawing class, its data class and its converter are
 * found together. toDrawingModel picks the converter from the drawing's runtime class, and
 * toDrawing picks it from the model's data class. Any class without an entry raises
 * UnsupportedOperationException instead of returning null. The maps are only written during
 * construction, because addConverter is private and only called there.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.CycleBrackets;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.FibonacciArcs;
import com.fenvetro.toschart.drawings.FibonacciFans;
import com.fenvetro.toschart.drawings.FibonacciProjections;
import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.FibonacciSpiral;
import com.fenvetro.toschart.drawings.FibonacciTimeExtensions;
import com.fenvetro.toschart.drawings.FibonacciTimeRatios;
import com.fenvetro.toschart.drawings.FibonacciTimeSeries;
import com.fenvetro.toschart.drawings.GannFans;
import com.fenvetro.toschart.drawings.Oval;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.QuadrantLines;
import com.fenvetro.toschart.drawings.RectangleDrawing;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TimeLevelDrawing;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.drawings.model.AndrewsPitchforkData;
import com.fenvetro.toschart.drawings.model.ArrowData;
import com.fenvetro.toschart.drawings.model.ChannelData;
import com.fenvetro.toschart.drawings.model.CycleBracketsData;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.FibonacciArcsData;
import com.fenvetro.toschart.drawings.model.FibonacciExtensionsData;
import com.fenvetro.toschart.drawings.model.FibonacciFansData;
import com.fenvetro.toschart.drawings.model.FibonacciRetracementsData;
import com.fenvetro.toschart.drawings.model.FibonacciSpiralData;
import com.fenvetro.toschart.drawings.model.FibonacciTimeExtensionsData;
import com.fenvetro.toschart.drawings.model.FibonacciTimeRatiosData;
import com.fenvetro.toschart.drawings.model.FibonacciTimeSeriesData;
import com.fenvetro.toschart.drawings.model.GannFansData;
import com.fenvetro.toschart.drawings.model.OvalData;
import com.fenvetro.toschart.drawings.model.PriceLevelData;
import com.fenvetro.toschart.drawings.model.QuadrantLinesData;
import com.fenvetro.toschart.drawings.model.RectangleData;
import com.fenvetro.toschart.drawings.model.RegressionChannelData;
import com.fenvetro.toschart.drawings.model.RegressionLineData;
import com.fenvetro.toschart.drawings.model.TextNoteData;
import com.fenvetro.toschart.drawings.model.TimeLevelData;
import com.fenvetro.toschart.drawings.model.TrendlineData;

import java.util.HashMap;
import java.util.Map;

public class DrawingConverterFactory  {

    /**
     * Eager singleton. The constructor is private, so this is the only instance and every caller
     * shares the same maps.
     */
    public static final DrawingConverterFactory INSTANCE = new DrawingConverterFactory();

    /**
     * Keyed by data class. Used on the read path, when a stored model's data is turned back into a
     * drawing.
     */
    private final Map<Class<? extends DrawingData>, DrawingConverter<? extends Drawing, ? extends DrawingData>> modelConverters;
    /**
     * Keyed by drawing class. Used on the write path and by getConverterByClass.
     */
    private final Map<Class<? extends Drawing>, DrawingConverter<? extends Drawing, ? extends DrawingData>> drawingConverters;
    /**
     * Lets callers learn which data type a drawing class is stored as without touching a
     * converter.
     */
    private final Map<Class<? extends Drawing>, Class<? extends DrawingData>> drawingClassToDataClass;

    /**
     * Registers twenty-two drawing/data pairs. Names do not always line up:
     * FibonacciExtensionsData pairs with FibonacciProjections. Supporting a new drawing type takes
     * one more addConverter line here. A repeated key would overwrite the earlier entry in that
     * map.
     */
    private DrawingConverterFactory() {
        modelConverters = new HashMap<>();
        drawingConverters = new HashMap<>();
        drawingClassToDataClass = new HashMap<>();
        addConverter(TrendlineData.class, TrendLine.class, TrendlineConverter.INSTANCE);
        addConverter(PriceLevelData.class, PriceLevel.class, PriceLevelConverter.INSTANCE);
        addConverter(RectangleData.class, RectangleDrawing.class, RectangleConverter.INSTANCE);
        addConverter(TextNoteData.class, TextNote.class, TextNoteConverter.INSTANCE);
        addConverter(OvalData.class, Oval.class, OvalConverter.INSTANCE);
        addConverter(FibonacciRetracementsData.class, FibonacciRetracements.class, FibonacciRetracementsConverter.INSTANCE);
        addConverter(FibonacciTimeSeriesData.class, FibonacciTimeSeries.class, FibonacciTimeSeriesConverter.INSTANCE);
        addConverter(FibonacciTimeRatiosData.class, FibonacciTimeRatios.class, FibonacciTimeRatiosConverter.INSTANCE);
        addConverter(AndrewsPitchforkData.class, AndrewPitchfork.class, AndrewsPitchforkConverter.INSTANCE);
        addConverter(TimeLevelData.class, TimeLevelDrawing.class, TimeLevelConverter.INSTANCE);
        addConverter(RegressionLineData.class, RegressionLine.class, RegressionLineConverter.INSTANCE);
        addConverter(RegressionChannelData.class, RegressionChannel.class, RegressionChannelConverter.INSTANCE);
        addConverter(ArrowData.class, ArrowDrawing.class, ArrowConverter.INSTANCE);
        addConverter(ChannelData.class, Channel.class, ChannelConverter.INSTANCE);
        addConverter(CycleBracketsData.class, CycleBrackets.class, CycleBracketsConverter.INSTANCE);
        addConverter(FibonacciTimeExtensionsData.class, FibonacciTimeExtensions.class, FibonacciTimeExtensionsConverter.INSTANCE);
        addConverter(FibonacciSpiralData.class, FibonacciSpiral.class, FibonacciSpiralConverter.INSTANCE);
        addConverter(FibonacciFansData.class, FibonacciFans.class, FibonacciFansConverter.INSTANCE);
        addConverter(FibonacciArcsData.class, FibonacciArcs.class, FibonacciArcsConverter.INSTANCE);
        addConverter(FibonacciExtensionsData.class, FibonacciProjections.class, FibonacciExtensionsConverter.INSTANCE);
        addConverter(QuadrantLinesData.class, QuadrantLines.class, QuadrantLinesConverter.INSTANCE);
        addConverter(GannFansData.class, GannFans.class, GannFansConverter.INSTANCE);
    }

    /**
     * The shared type parameters tie the data class, the drawing class and the converter together,
     * so a mismatched triple fails to compile. The same converter object goes into both lookup
     * maps.
     */
    private <M extends DrawingData, D extends Drawing> void addConverter(final Class<M> drawingDataClass,
                                                                         final Class<D> drawingClass,
                                                                         final DrawingConverter<D, M> converter) {
        modelConverters.put(drawingDataClass, converter);
        drawingConverters.put(drawingClass, converter);
        drawingClassToDataClass.put(drawingClass, drawingDataClass);
    }

    /**
     * Lookup uses the exact runtime class. A subclass of a registered drawing is not found,
     * because HashMap matching does not walk the class hierarchy. A null drawing fails at getClass
     * with NullPointerException.
     */
    public <D extends Drawing> DrawingConverter<D, DrawingData> getConverter(final D drawing) {
        return this.getConverterByClass((Class<D>) drawing.getClass());
    }

    /**
     * The cast is unchecked. The second type argument is widened to DrawingData so callers can
     * pass any data object back in. The error message uses the simple class name.
     */
    public <D extends Drawing> DrawingConverter<D, DrawingData> getConverterByClass(final Class<D> drawingClass) {
        final DrawingConverter<?, ?> converter = drawingConverters.get(drawingClass);
        if (converter == null) {
            throw new UnsupportedOperationException(drawingClass.getSimpleName() + " is not supported yet");
        }
        return (DrawingConverter<D, DrawingData>) converter;
    }

    /**
     * Mirror of the drawing-side lookup, keyed by the data object's exact runtime class. Here the
     * error message prints the full class description instead of the simple name.
     */
    public <M extends DrawingData> DrawingConverter<Drawing, M> getConverter(final M drawingData) {
        final Class<? extends DrawingData> modelClass = drawingData.getClass();
        final DrawingConverter<? extends Drawing, ? extends DrawingData> converter = modelConverters.get(modelClass);
        if (converter == null) {
            throw new UnsupportedOperationException(modelClass + " is not supported yet");
        }
        return (DrawingConverter<Drawing, M>) converter;
    }

    /**
     * Picks the converter from the drawing itself and delegates the whole model build to it.
     */
    public DrawingModel toDrawingModel(final Drawing drawing) {
        final DrawingConverter<Drawing, DrawingData> converter = getConverter(drawing);
        return converter.toDrawingModel(drawing);
    }

    /**
     * Reads the data once and uses its class to choose the converter. The model's guid and
     * metadata are passed separately, so the converter rebuilds the drawing's identity and
     * metadata alongside the shape data.
     */
    public Drawing toDrawing(final DrawingModel drawingModel) {
        final DrawingData drawingData = drawingModel.getData();
        final DrawingConverter<Drawing, DrawingData> converter = getConverter(drawingData);
        return converter.toDrawing(drawingModel.getGuid(), drawingModel.getMetaData(), drawingData);
    }

    /**
     * Unlike a plain map lookup, an unregistered drawing class throws here instead of returning
     * null.
     */
    public Class<? extends DrawingData> getDrawingDataClass(Class<? extends Drawing> drawingClass) {
        Class<? extends DrawingData> drawingDataClass = drawingClassToDataClass.get(drawingClass);
        if (drawingDataClass == null) {
            throw new UnsupportedOperationException(drawingClass + " is not supported yet");
        }

        return drawingDataClass;
    }
}
