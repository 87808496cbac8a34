package com.obrito.plugin;

/**
 * Host callback that receives the SDP (sales data) of an application as a JSON string, set with
 * {@link SynchronyPlugIn#setSdpCallBack(SdpCallBack)}.
 */
public interface SdpCallBack {

    void onReceive(String sdpJson);
}
