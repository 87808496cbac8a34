/*
 * Callback interface that hands a single EncodingState result to its implementer.
 */
package com.obrito.plugin;

public interface ResultCallback2
{
    void onResult(EncodingState result);
}
