package com.obrito.plugin;

/**
 * Tracks a session's offer load status, token, last error and finished flag for a host. reset
 * clears token, error and finished but leaves status; restart also sets status back to
 * NOT_STARTED. initSession copies the host's state machine into session.
 */
public class SessionState {

    public final PlugInManager host;

    public AccountManager session = null;
    public String sessionToken = "";
    public OffersLoadState status = OffersLoadState.NOT_STARTED;
    public String lastError = "";
    public boolean finished = false;

    public SessionState(PlugInManager host) {
        this.host = host;
    }

    public final synchronized void reset() {
        this.finished = false;
        this.lastError = "";
        this.sessionToken = "";
    }

    public synchronized void restart() {
        status = OffersLoadState.NOT_STARTED;
        reset();
    }

    public void initSession() {
        this.session = host.getStateMachine();
    }

    public synchronized OffersLoadState getStatus() {
        return status;
    }
}
