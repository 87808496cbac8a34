/*
 * Stages of an offers load, set and read by OffersManager.
 */
package com.obrito.plugin;

public enum OffersLoadState {
    NOT_STARTED,
    LOADING,
    LOAD_FAILED,
    LOAD_SUCCEED
}
