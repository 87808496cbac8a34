package com.obrito.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of the current session, in order; cleared when the session ends.
 */
public class EventCollector {

    public final List<Object> events = new ArrayList<>();

    public synchronized void add(Object event) {
        events.add(event);
    }

    public synchronized List<Object> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clear() {
        events.clear();
    }
}
