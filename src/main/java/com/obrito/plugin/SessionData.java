package com.obrito.plugin;

import java.util.UUID;

/**
 * The SDK's session: an id and the time it started. A SessionData made with the no-argument
 * constructor stands for "no session yet" (empty id, start 0).
 */
public class SessionData {

    public final String sessionId;
    public final long startedAt;

    public SessionData() {
        this("", 0L);
    }

    public SessionData(String sessionId, long startedAt) {
        this.sessionId = sessionId;
        this.startedAt = startedAt;
    }

    public static SessionData create() {
        return new SessionData(UUID.randomUUID().toString(), System.currentTimeMillis());
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public boolean isStarted() {
        return startedAt > 0;
    }
}
