/*
 * Contract for a timed, typed metrics event that exposes a JSON packet; EventPacketBuilder stamps
 * that packet with a formatted datetime, a fixed type marker and the event's own type under key
 * "t".
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public interface MetricsEvent {

    Date getTime();
    String getType();
    JsonObject getEventPacket();
    JsonObject generateEventPacket();

    abstract class EventPacketBuilder {
        public static JsonObject buildPacket(MetricsEvent event) {
            // The properties are added to whatever object getEventPacket returns, and that same
            // object is returned.
            JsonObject eventPacket = event.getEventPacket();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm.ss.SSSSSSZ", Locale.US);
            eventPacket.addProperty("datetime", formatter.format(event.getTime()));
            eventPacket.addProperty("type", "sypiMetricsTrackingEvent");
            eventPacket.addProperty("t", event.getType());
            return eventPacket;
        }
    }
}
