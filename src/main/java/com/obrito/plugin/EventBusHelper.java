/*
 * Static front end to one shared GpEventBus: publishers send a type with a value or an array of
 * values to every registered observer, and EventSubscriber implementations add and remove
 * themselves. The class also declares a serializable dialog-factory contract and the dialog
 * outcome enum.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;

import com.dratara.sdk.utility.GpEventBus;

import java.io.Serializable;

public abstract class EventBusHelper {
    public static final GpEventBus bus = new GpEventBus(true);

    public static void publish(Object type, Object value) {
        bus.updateAll(type, value);
    }

    public static void publishArray(Object type, Object[] values) {
        bus.updateAll(type, values);
    }

    public static void subscribe(EventSubscriber subscriber) {
        bus.addObserver(subscriber);
    }

    public static void unsubscribe(EventSubscriber subscriber) {
        bus.removeObserver(subscriber);
    }

    public interface EventSubscriber extends GpEventBus.Subscriber {}

    public interface DialogFactory extends Serializable {
        Dialog createDialog(Context context);
    }

    public enum DialogResult {
        DIALOG_USER_DISMISS, DIALOG_CANCEL, DIALOG_SUCCESS;

        /**
         * Builds a new array on each call, so a caller can change the result without affecting
         * other callers.
         */
        public static DialogResult[] all() {
            return new DialogResult[]{DIALOG_USER_DISMISS, DIALOG_CANCEL, DIALOG_SUCCESS};
        }
    }

}
