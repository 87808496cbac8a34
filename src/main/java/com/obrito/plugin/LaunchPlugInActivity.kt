package com.obrito.plugin

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class LaunchPlugInActivity : AppCompatActivity() {

    val configListener: SynchronyPlugIn.ConfigListener = object: SynchronyPlugIn.ConfigListener {
        override fun onConfigUpdated() {
            // No action here
        }

        override fun onPluginInitializeComplete(success: Boolean) {
            // Navigation happens whether success is true or false.
            LaunchPlugInActivity.navigateToPlugIn(this@LaunchPlugInActivity)
        }

        override fun onLogInStatusChanged(loggedIn: Boolean) {
            //No action here
        }
    }

    /**
     * Called when the activity is starting.
     */
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(R.layout.sypi_launch_activity)

        val plugIn = SynchronyPlugIn.getInstance()
        if (plugIn.isInitialized) {
            startPlugInActivity()
        } else {
            plugIn.setContext(applicationContext)
            // The listener is added before initialize so the completion callback reaches this
            // activity and triggers navigation.
            plugIn.addConfigListener(configListener)
            ClientInitData.fromIntent(intent).performAction(applicationContext, plugIn::initialize)

        }

    }

    /**
     * This method will start the plug in activity, and pass along the extras
     * from the intent used to launch the LaunchPlugInActivity. Once the new
     * activity starts, this activity will be destroyed.
     */
    fun startPlugInActivity() {
        val applyIntent = Intent(this@LaunchPlugInActivity, SynchronyPlugInActivity::class.java)
        if (intent != null) {
            // Copies every extra from the launching intent to the plug-in activity.
            applyIntent.putExtras(intent)
        }
        startActivity(applyIntent)
        // Finishing removes this launch screen from the back stack, so Back does not return to it.
        finish()
    }

    companion object {

        fun navigateToPlugIn(activity: LaunchPlugInActivity) {
            activity.startPlugInActivity()
        }
    }
}
