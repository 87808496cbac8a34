/*
 * Runs a biometric check through the androidx BiometricPrompt on the plug-in's current activity.
 * authenticate uses the texts saved by setPromptText, while authenticateWithText takes its texts
 * with each call. Every call builds a new prompt, and cancel later stops the latest one. Callbacks
 * run on the application's main executor.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obrito.plugin.utility.SypiLog;

public class BiometricAuthenticator
{
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo promptInfo;

    public final PlugInManager plugin;
    public String title;
    public String subtitle;
    public String negativeText;

    public BiometricAuthenticator(PlugInManager plugin)
    {
        this.plugin = plugin;
    }

    public void cancel()
    {
        // Calling cancel before any prompt has been shown only writes a log entry.
        if (prompt == null)
        {
            SypiLog.e("l3", "Biometric prompt was null");
        }
        else
        {
            prompt.cancelAuthentication();
        }
    }

    public void setPromptText(String title,
                              String subtitle,
                              String negativeText)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.negativeText = negativeText;
    }

    public void authenticate(BiometricPrompt.AuthenticationCallback authenticationCallback)
    {
        authenticateWithText(authenticationCallback,
                this.title,
                this.subtitle,
                this.negativeText);
    }

    public void authenticateWithText(BiometricPrompt.AuthenticationCallback authenticationCallback,
                                     String title,
                                     String subtitle,
                                     String negativeText)
    {
        if (authenticationCallback == null)
        {
            throw new IllegalArgumentException("Authentication callback can not be null");
        }

        final FragmentActivity activity = (FragmentActivity)PlugInManager.getCurrentActivity();
        // With no current activity the check is skipped silently, and the callback is never
        // invoked.
        if (activity == null)
        {
            return;
        }

        // Replaces the prompt from any earlier call, so cancel only reaches the latest one.
        prompt = new BiometricPrompt(activity,
                ContextCompat.getMainExecutor(plugin.getAppContext()),
                authenticationCallback);

        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        // An empty title or subtitle is left unset instead of being passed in as blank text.
        if (!TextUtils.isEmpty(title)) promptBuilder.setTitle(title);
        if (!TextUtils.isEmpty(subtitle)) promptBuilder.setSubtitle(subtitle);
        promptBuilder.setNegativeButtonText(negativeText);
        // Asks the user to confirm after a passive biometric, such as a face match, succeeds.
        promptBuilder.setConfirmationRequired(true);
        promptInfo = promptBuilder.build();

        prompt.authenticate(promptInfo);
    }
}
