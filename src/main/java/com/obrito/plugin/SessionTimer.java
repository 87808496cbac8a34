/*
 * startTimer sets both limits and starts the polling thread once. The touch listener and the two
 * update methods push the idle clock forward and re-arm the warning. Timer fields are guarded by
 * lock. interactionActive is an AtomicBoolean, so start and stop of tracking can switch checking
 * on or off from any thread without taking the lock. While tracking is off the thread keeps
 * polling but never warns or logs out.
 */
package com.obrito.plugin;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logs the user out after 15 minutes without interaction while tracking is active, with a warning
 * 30 seconds before. A single background thread polls every 50 ms.
 */
public final class SessionTimer {

    public final PlugInManager app;
    public final Object lock = new Object();

    /**
     * Created only once. Later startTimer calls reuse the running thread and only reset the limits
     * and the clock.
     */
    public Thread timerThread = null;
    public long timeoutMillis = 0L;
    public long warningMillis = 0L;
    public long lastInteractionTime;
    /** Whether the warning of the current idle spell has been shown. */
    public boolean warned;

    public AtomicBoolean interactionActive = new AtomicBoolean(false);

    public SessionTimer(PlugInManager application) {
        app = application;
    }

    public void startInteractionTracking() {
        interactionActive.set(true);
    }

    public void stopInteractionTracking() {
        interactionActive.set(false);
    }

    public void startTimer() {
        synchronized (lock) {
            timeoutMillis = TimeUnit.MINUTES.toMillis(15L);
            // The warning threshold is 15 min minus 30 s, which is 870000 ms of idle time.
            warningMillis = timeoutMillis - TimeUnit.SECONDS.toMillis(30L);
            // Starting counts as an interaction, so a fresh timer never fires on its first poll.
            lastInteractionTime = System.currentTimeMillis();
            warned = false;
            if (timerThread == null) {
                timerThread = new Thread(timerRunnable);
                timerThread.start();
            }
        }
    }

    public void updateInteractionTimer() {
        synchronized (lock) {
            lastInteractionTime = System.currentTimeMillis();
            warned = false;
        }

        SypiLog.d("Sypi Timer", "update interaction timer");
    }

    /**
     * Does the same reset as updateInteractionTimer; only the log message differs.
     */
    public void updateSessionTimer() {
        synchronized (lock) {
            lastInteractionTime = System.currentTimeMillis();
            warned = false;
        }
        SypiLog.d("Sypi Timer", "update session timer");
    }

    public final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                //noinspection InfiniteLoopStatement
                while (true) {
                    Thread.sleep(50L);
                    synchronized (lock) {

                        long now = System.currentTimeMillis();

                        // While tracking is off, lastInteractionTime is not refreshed. If tracking
                        // is turned back on after a long pause, the next poll can go straight to
                        // logout.
                        if (interactionActive.get()) {
                            // Holds elapsed idle time. For example, 871000 ms passes the 870000 ms
                            // warning threshold but not the 900000 ms timeout.
                            long interactionTimeRemaining = now - lastInteractionTime;
                            if (interactionTimeRemaining > timeoutMillis) {
                                SypiLog.d("Sypi Timer", "Interaction timer timed out");
                                // The timestamp is reset before logging out, so the next 50 ms
                                // check does not fire again. Reset, logout and the event run on
                                // the UI thread.
                                lastInteractionTime = now;
                                UiThreadUtil.post(() -> {
                                    app.getActiveView().reset();
                                    app.logOut();
                                    app.dispatchEvent(ApplyEventListener.ApplyEvent.SESSION_TIMED_OUT);
                                });
                            } else if (interactionTimeRemaining > warningMillis && !warned) {
                                // 30 seconds before the logout the user may choose to stay.
                                warned = true;
                                // The stay button calls updateInteractionTimer on the login
                                // handler of PlugInManager.getInstance(). The dialog has no other
                                // button that resets the clock.
                                ErrorDialogs.showDialog(context -> new AlertDialog.Builder(context)
                                        .setMessage(R.string.sypi_session_warning)
                                        .setPositiveButton(R.string.sypi_session_stay,
                                                (dialog, which) -> PlugInManager.getInstance()
                                                        .getLoginHandler().updateInteractionTimer())
                                        .create());
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                // Any throwable, including an interrupt during sleep, ends the loop and the
                // thread. timerThread stays non-null afterwards, so startTimer will not start
                // another thread.
                SypiLog.logStackTrace(ex);
            }
        }
    };

    public static class SessionTouchListener implements View.OnTouchListener {
        public final PlugInManager app;

        public SessionTouchListener(PlugInManager application) {
            app = application;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            app.getLoginHandler().updateInteractionTimer();
            // Returning false leaves the touch unconsumed, so the view still handles it; the
            // listener only resets the idle clock.
            return false;
        }
    }
}
