/*
 * Holds one shared event bus configuration. A default instance is created at class load with
 * isDefault true, and it carries fixed false flags, its own bus and an untyped listener list.
 * isSupported always returns false.
 */
package com.obrito.plugin;

import com.dratara.sdk.utility.GpEventBus;

import java.util.ArrayList;
import java.util.List;

public final class EventBusSettings {

	public static EventBusSettings defaultInstance = new EventBusSettings(true);
	public final boolean isLocked = false;
	public final boolean isDebugEnabled = false;
	public final GpEventBus eventBus = new GpEventBus(true);
	public final List listeners = new ArrayList();
	public final boolean isDefault;

	public EventBusSettings(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public static synchronized EventBusSettings getInstance() {
		return defaultInstance;
	}

	public boolean isSupported() {
		return false;
	}
}
