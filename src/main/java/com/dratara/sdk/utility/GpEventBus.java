package com.dratara.sdk.utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A small publish/subscribe bus: every subscriber gets every event, on the publisher's thread.
 * With weak references the bus does not keep a subscriber (a screen) alive after its last use.
 */
public class GpEventBus {

    public interface Subscriber {
        void onEvent(Object event, Object[] payload);
    }

    private final boolean weakReferences;
    private final List<Object> subscribers = new ArrayList<>();

    public GpEventBus(boolean weakReferences) {
        this.weakReferences = weakReferences;
    }

    public synchronized void addObserver(Subscriber subscriber) {
        if (!snapshot().contains(subscriber)) {
            subscribers.add(weakReferences ? new WeakReference<>(subscriber) : subscriber);
        }
    }

    public synchronized void removeObserver(Subscriber subscriber) {
        subscribers.removeIf(entry -> entry == subscriber
                || entry instanceof WeakReference && ((WeakReference<?>) entry).get() == subscriber);
    }

    /** Sends the event to every subscriber; a single value arrives as a one-element payload. */
    public void updateAll(Object event, Object... payload) {
        for (Subscriber subscriber : snapshot()) {
            subscriber.onEvent(event, payload);
        }
    }

    private synchronized List<Subscriber> snapshot() {
        List<Subscriber> live = new ArrayList<>();
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            Object entry = subscribers.get(i);
            Subscriber subscriber = entry instanceof WeakReference
                    ? (Subscriber) ((WeakReference<?>) entry).get() : (Subscriber) entry;
            if (subscriber == null) {
                subscribers.remove(i);
            } else {
                live.add(0, subscriber);
            }
        }
        return live;
    }
}
