/*
 * Exercises `LocalDrawingsService` and the JSON drawing serializer. Each symbol starts with a
 * default drawing set. A new set can be created under a unique name, then filled with drawings
 * keyed by indicator and emptied again by drawing id, and a listener records one event per change.
 * A set can also be removed by its guid under another symbol. A trendline model and Gann fans data
 * with an NA start point are serialized and decoded back to equal objects of the same subtype.
 */
package com.fenvetro.toschart.drawings.service;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingMetaData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.drawings.model.GannFansData;
import com.fenvetro.toschart.drawings.model.IndicatorId;
import com.fenvetro.toschart.drawings.model.TrendlineData;
import com.fenvetro.toschart.drawings.model.builder.DrawingCurveBuilder;
import com.fenvetro.toschart.drawings.model.builder.GannFansBuilder;
import com.fenvetro.toschart.drawings.model.builder.TrendlineBuilder;
import com.fenvetro.toschart.drawings.service.serialization.DrawingsSerializerJson;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalDrawingsServiceTest {
    /**
     * Builds a new but equal trendline on every call, so the checks rely on `equals` rather than
     * on identity.
     */
    private static DrawingModel trendline() {
        DrawingData data = new TrendlineBuilder(new DrawingPoint(1000L, 10.5), new DrawingPoint(5000L, 12.25))
            .withName("support")
            .withCurve(new DrawingCurveBuilder().withStyle(DrawingCurve.LineStyle.SHORT_DASHED).withWidth(3).build())
            .withRightExtended(true)
            .build();
        // "guid-1" is the id that the first test later removes the drawing by.
        return new DrawingModel("guid-1", new DrawingMetaData(42L, true), data);
    }

    @Test
    public void drawingSetsKeepTheirDrawingsAndTellListeners() throws ExecutionException, InterruptedException {
        LocalDrawingsService service = new LocalDrawingsService();
        List<DrawingsEvent> events = new ArrayList<>();
        service.addDrawingsListener(events::add);

        // A symbol that has never been used already lists one set, the default.
        DrawingSetInfo defaultSet = service.getDrawingSets("IBM").toCompletableFuture().get().iterator().next();
        assertTrue(defaultSet.isDefault());
        DrawingSetInfo set = service.createDrawingSet("IBM", "mine").toCompletableFuture().get();
        assertEquals(2, service.getDrawingSets("IBM").toCompletableFuture().get().size());
        // Asking for a second set named "mine" under the same symbol must fail. The future is
        // checked without waiting, so it has to be completed exceptionally by the time the call
        // returns.
        assertTrue(service.createDrawingSet("IBM", "mine").toCompletableFuture().isCompletedExceptionally());

        IndicatorId price = new IndicatorId("price", "state");
        // Drawings are saved per indicator id, each mapped to a set of drawing models.
        service.saveDrawings(set.getGuid(), Map.of(price, Set.of(trendline())));
        assertEquals(Map.of(price, Set.of(trendline())),
            service.getAllDrawings(set.getGuid()).toCompletableFuture().get());

        // Removes drawings by drawing guid, which leaves the set empty.
        service.removeDrawings(set.getGuid(), Set.of("guid-1"));
        assertTrue(service.getAllDrawings(set.getGuid()).toCompletableFuture().get().isEmpty());
        // Only changes fire events, in the order they happened: creating the set, saving and
        // removing. Listing sets, including the default one, and reading drawings fire none.
        assertEquals(List.of(DrawingsEventType.DRAWING_SET_CREATED, DrawingsEventType.DRAWINGS_UPDATED,
            DrawingsEventType.DRAWINGS_DELETED), events.stream().map(DrawingsEvent::getType).collect(Collectors.toList()));
        // The delete event carries the ids of the drawings removed.
        assertEquals(Set.of("guid-1"), events.get(2).getItemIds());
    }

    @Test
    public void removingASetUnderAnotherSymbolStillUnlistsIt() throws ExecutionException, InterruptedException {
        LocalDrawingsService service = new LocalDrawingsService();
        DrawingSetInfo set = service.createDrawingSet("IBM", "mine").toCompletableFuture().get();

        // The set was created under IBM but is removed with MSFT given as the symbol. IBM
        // afterwards lists only its default set, so the removal found the set by its guid.
        service.removeDrawingSet("MSFT", set.getGuid()).toCompletableFuture().get();
        Set<DrawingSetInfo> left = service.getDrawingSets("IBM").toCompletableFuture().get();
        assertEquals(1, left.size());
        assertTrue(left.iterator().next().isDefault());
    }

    @Test
    public void drawingsRoundTripThroughJson() {
        DrawingsSerializerJson json = DrawingsSerializerJson.INSTANCE;
        DrawingModel model = trendline();
        assertEquals(model, json.deserializeDrawing(json.serializeDrawing(model)));

        // The start is an NA point, so that NA state must survive encoding as well as the concrete
        // point.
        GannFansData fans = new GannFansBuilder(DrawingPoint.createNaPoint(), new DrawingPoint(7L, 1.5)).build();
        DrawingData decoded = json.deserializeDrawingData(json.serializeDrawingData(fans));
        assertEquals(fans, decoded);
        assertTrue(((GannFansData) decoded).getStart().isNa());
        // The decoded data must be the Gann fans type itself, not another drawing type such as a
        // trendline.
        assertTrue(decoded instanceof GannFansData && !(decoded instanceof TrendlineData));
    }
}
