package com.obrito.plugin;

/**
 * Receives the edit taps of the profile summary. section is "contact information", "address" or
 * "annual net income".
 */
public interface ProfileListener {
    void onEditRequested(String section);
}
