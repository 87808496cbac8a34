/*
 * Connects the plug-in to an optional Google Pay wallet module, which is loaded by class name at
 * construction so the app can run without it. getAvailabilityError reports why the wallet can't be
 * used, checking the googleWallet config flag first and then whether the module loaded; an empty
 * string means it is usable. requestWalletInfo turns that error into a CardData marked
 * inaccessible, or otherwise forwards the card details to the module.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.wallets.googlepay.GoogleWalletApi;
import com.obrito.plugin.wallets.network.CardData;

public class GooglePayHelper
{
    public static final String TAG = "pa";

    public GoogleWalletApi wallet;
    public final String notAddedMessage = "Sypi Google-Pay module isn't added.";
    public final String configMessage = "features.googleWallet should be TRUE in config";
    public final PlugInManager host;

    public GooglePayHelper(PlugInManager host)
    {
        this.host = host;
        wallet = loadWalletModule();
    }

    public String getAvailabilityError()
    {
        if (!isWalletEnabled(host))
        {
            return configMessage;
        }
        if (wallet == null)
        {
            return notAddedMessage;
        }
        return "";
    }

    public static boolean isWalletEnabled(PlugInManager host)
    {
        return host.getProfileFlow().getConfigReader().getBooleanOr("googleWallet", false);
    }

    /**
     * Checks only that the module loaded, not the config flag.
     */
    public void pushToWallet(IdiPassResult doc)
    {
        if (wallet == null)
        {
            return;
        }
        String idipass = doc.getIdiPass();
        wallet.pushToWallet(idipass);
    }

    public CardData requestWalletInfo(WalletInfoRequest req)
    {
        String notAdded = getAvailabilityError();
        if (!TextUtils.isEmpty(notAdded))
        {
            CardData wr = new CardData("", notAdded);
            wr.setWalletAccessible(false);
            return wr;
        }

        String pan = req.getPan();
        String secret = req.getSecret();
        // The wallet name is the configured official company name followed by a space and the PAN.
        String walletName = host.getProfileFlow().getConfigReader().getString("officialCompanyName") + " " + req.getPan();
        String pushType = req.getPushType();
        return wallet.requestWalletInfo(pan, secret, walletName, pushType);
    }

    public final GoogleWalletApi loadWalletModule()
    {
        GoogleWalletApi obj;
        try
        {
            // Loaded by reflection, so there is no compile-time dependency on the module, and
            // constructed with the current activity; a missing class logs notAddedMessage, any
            // other failure logs the stack trace, and both leave the result null.
            obj = (GoogleWalletApi) Class.forName("com.sypi.googlepay.GoogleWallet")
                    .getConstructor(AppCompatActivity.class).newInstance(PlugInManager.getCurrentActivity());
        }
        catch (ClassNotFoundException ex)
        {
            obj = null;
            SypiLog.e(TAG, notAddedMessage);
        }
        catch (Exception ex)
        {
            obj = null;
            SypiLog.e(TAG, Log.getStackTraceString(ex));
        }
        return obj;
    }
}
