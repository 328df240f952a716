package com.fenvetro.toschart.example;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentEvent;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The account's deposits and withdrawals, a plain in-memory list that the host fills; listeners hear of each addition.
 */
public class ExampleCashMomentsService implements CashMomentsService {
    private final List<CashMoment> moments = new ArrayList<>();
    private final ListenersHandler<CashMomentEvent> listeners = new ListenersHandler<>();

    public void addCashMoment(CashMoment moment) {
        synchronized (moments) {
            moments.add(moment);
        }
        listeners.fireEvent(CashMomentEvent.DATA_CHANGED);
    }

    @Override
    public List<CashMoment> getCashMoments(long fromTime) {
        synchronized (moments) {
            return moments.stream().filter(m -> m.getTime() >= fromTime).collect(Collectors.toList());
        }
    }

    @Override
    public Closeable addListener(ModelListener<CashMomentEvent> listener) {
        return listeners.addListener(listener);
    }
}
