package com.obrito.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrito.plugin.SynchronyPlugIn;

/**
 * An example host app's screen: it initializes the plug-in for its client and, once the plug-in
 * reports that it is ready, starts the plug-in's activity. The server's host:port comes from the
 * launching intent's "server" extra.
 */
public class HostActivity extends Activity implements SynchronyPlugIn.ConfigListener {

    public static final String EXTRA_SERVER = "server";

    private Intent pluginIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra(EXTRA_SERVER);
        SynchronyPlugIn.getInstance().addConfigListener(this);
        pluginIntent = SynchronyPlugIn.getInstance().getActivityIntent(this, 1001, "Example Store",
                "example-client-key", server != null ? server : "localhost:8443");
    }

    @Override
    public void onPluginInitializeComplete(boolean status) {
        SynchronyPlugIn.getInstance().removeConfigListener(this);
        if (status) {
            startActivity(pluginIntent);
        }
    }

    @Override
    public void onConfigUpdated() {
    }

    @Override
    public void onLogInStatusChanged(boolean status) {
    }
}
