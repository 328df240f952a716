package com.fenvetro.toschart.drawings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This class is used for backward compatibility with model of previous versions
public class OldDrawingStorage {
    /**
     * Maps a string key to its drawing list. The getter returns the live map, not a copy.
     */
    private Map<String, List<Drawing>> instruments = new HashMap<String, List<Drawing>>();

    @Deprecated
    public Map<String, List<Drawing>> getInstruments() {
        return instruments;
    }

    @Deprecated
    public void setInstruments(Map<String, List<Drawing>> instruments) {
        this.instruments = instruments;
    }
}
