/*
 * Keeps two groups of listeners and passes events to them on the UI thread. Config listeners are
 * held strongly in a hash set. They hear about config updates, login-status changes and the end of
 * initialization through tasks posted to the UI thread. Apply-event listeners are held through
 * weak references in a list that is locked on itself, and each live one gets a dispatched event as
 * its own queued task. Adding an apply-event listener first drops references that were collected
 * and any listener of the same runtime class.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConfigListenerRegistry {

    /**
     * Every access inside this class locks on this list. Weak references let a listener be
     * collected without an explicit remove.
     */
    public final List<WeakReference<ApplyEventListener>> pluginListeners = new ArrayList<>();
    /**
     * A hash set, so adding the same listener twice keeps a single entry, and the second add
     * returns false.
     */
    public final Set<SynchronyPlugIn.ConfigListener> configListeners = new HashSet<>();

    public boolean addConfigListener(SynchronyPlugIn.ConfigListener listener) {
        return configListeners.add(listener);
    }

    public boolean removeConfigListener(SynchronyPlugIn.ConfigListener listener) {
        return configListeners.remove(listener);
    }

    public void notifyConfigUpdated() {
        UiThreadUtil.post(() -> {
            for (SynchronyPlugIn.ConfigListener listener : configListeners) {
                listener.onConfigUpdated();
            }
        });
    }

    public void notifyLogInStatusChanged(boolean isLoggedIn) {
        UiThreadUtil.post(() -> {
            if (!configListeners.isEmpty()) {
                for (SynchronyPlugIn.ConfigListener listener : configListeners) {
                    listener.onLogInStatusChanged(isLoggedIn);
                }
            }
        });
    }

    public void notifyPluginInitializeComplete(boolean isLoggedIn) {
        UiThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configListeners.isEmpty()) {
                    for (SynchronyPlugIn.ConfigListener listener : configListeners) {
                        listener.onPluginInitializeComplete(isLoggedIn);
                    }
                }
            }
        }, 5);
    }

    public void dispatchEvent(ApplyEventListener.ApplyEvent event) {
        synchronized (pluginListeners) {
            for (WeakReference<ApplyEventListener> weakRef : pluginListeners) {
                final ApplyEventListener listener = weakRef.get();
                // A cleared reference is skipped here. It leaves the list only the next time
                // addPluginListener runs.
                if (null == listener) {
                    // listener is gone
                    continue;
                }

                // Each listener gets its own queued task. The task captures a strong reference, so
                // the listener stays reachable until the task has run.
                UiThreadUtil.postToQueue(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleEvent(event);
                    }
                });
            }
        }
    }

    public void addPluginListener(ApplyEventListener newListener) {
        synchronized (pluginListeners) {
            Iterator<WeakReference<ApplyEventListener>> iterator = pluginListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ApplyEventListener> ref = iterator.next();
                ApplyEventListener listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                // Matching is by exact runtime class, so a new instance replaces an earlier one of
                // the same class instead of sitting beside it. Subclasses count as different
                // classes.
                if (listener.getClass() == newListener.getClass()) {
                    iterator.remove();
                }
            }
            pluginListeners.add(new WeakReference<>(newListener));
        }
    }
}
