package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

/**
 * The credential cipher of the login, registration, verification and apply screens: every
 * credential (user id, password, SSN, CVV, ZIP, date of birth, account number) leaves the device
 * RSA-encrypted with RsaCipher's downloaded certificate key. It also remembers the user id that
 * AccountManager stores (the login screen's title), encrypted, for resuming a session.
 */
public final class CredentialCipher {

    public final PlugInManager app;
    public String userId;

    public CredentialCipher(PlugInManager app) {
        this.app = app;
    }

    /**
     * Downloads the certificate in the background, so encryption is ready by the time a screen
     * asks for it on the main thread.
     */
    public void init() {
        GpShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                RsaCipher.getInstance();
            }
        });
    }

    /** Forgets the remembered user id; the next getUserId reads the stored one again. */
    public synchronized void forgetUserId() {
        userId = null;
    }

    /**
     * The user id stored at the last login, encrypted, or null.
     */
    public String getStoredUserId() {
        return encrypt(app.getStateMachine().getStoredUserId());
    }

    /** The remembered encrypted user id, read once from storage. */
    public synchronized String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = getStoredUserId();
        }
        return userId;
    }

    /**
     * RSA-encrypts value (Base64). Null when value is empty or no certificate has been loaded:
     * off the main thread the certificate is downloaded here if needed; on it, only a certificate
     * already loaded can be used.
     */
    public String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        RsaCipher cipher = UiThreadUtil.isOnMainThread() ? RsaCipher.instance : RsaCipher.getInstance();
        if (cipher == null || !cipher.isReady()) {
            SypiLog.e("sypi", "Credential cipher is not ready");
            return null;
        }
        try {
            return cipher.encrypt(value);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            return null;
        }
    }

    public String encryptPassword(String password) {
        return encrypt(password);
    }

    /** Encrypts a verification input (SSN, ZIP, CVV, date of birth). */
    public String transform(String input) {
        return encrypt(input);
    }

    public String encode(String input) {
        return encrypt(input);
    }

    /** Encrypts the primary value of an account lookup (the account number). */
    public String encodeValue(String value) {
        return encrypt(value);
    }

    /** Encrypts the secondary value of an account lookup (SSN or ZIP). */
    public String encodeSecondaryValue(String value) {
        return encrypt(value);
    }
}
