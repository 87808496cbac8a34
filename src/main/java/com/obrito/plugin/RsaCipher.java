package com.obrito.plugin;

import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Base64;

import com.dratara.sdk.utility.UiThreadUtil;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.obrito.plugin.utility.SypiLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Process-wide holder of RSA ciphers keyed with the public key of a downloaded X.509 certificate.
 */
public final class RsaCipher {

    /**
     * System property naming the URL of the X.509 certificate whose public key encrypts
     * credentials; set it to use another server's certificate (such as the stand-in server's).
     */
    public static final String CERT_URL_PROPERTY = "sypi.certificate.url";
    public static final String DEFAULT_CERT_URL = "https://static.certs.example/tipf.cer";

    public static RsaCipher instance;
    public final boolean ready;
    public final Cipher decryptCipher;
    public final Cipher encryptCipher;

    /**
     * Return true if this instance has been successfully initialized
     * @return true if ready to encrypt strings
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Encrypt the plain text string
     * @param value string to encrypt
     * @return Base64-encoded String encrypted with the downloaded public key, or null if not ready or empty
     */
    public String encrypt(String value) throws BadPaddingException, IllegalBlockSizeException {
        if (ready && !TextUtils.isEmpty(value)) {
            final byte[] data;
            // Cipher objects are not thread-safe, so the shared instance is locked around doFinal.
            // RSA only accepts input up to the key size minus padding, and longer input throws
            // IllegalBlockSizeException. Base64.DEFAULT inserts line breaks into longer output.
            synchronized (encryptCipher) {
                data = encryptCipher.doFinal(value.getBytes(Constants.UTF8));
            }
            return new String(Base64.encode(data, Base64.DEFAULT), Constants.UTF8);
        }
        return null;
    }

    /**
     * Return an instance of this class - requires access to network resources
     * to load security cert - if not already downloaded will have to synchronously pull from the
     * server. This method will throw an exception if invoked on the main thread as a safety measure
     * as it is intended for use within a background service thread. Because it has to lock out multiple
     * threads the method is also synchronized.
     *
     * @return a guaranteed non-null RsaCipher instance that may not be ready to encrypt or decrypt
     */
    public static synchronized RsaCipher getInstance() {
        // A download failure leaves a not-ready instance behind, so every later call retries until
        // one download succeeds.
        if (instance == null || !instance.isReady()) {
            if (UiThreadUtil.isOnMainThread()) {
                throw new NetworkOnMainThreadException();
            }
            // A not-ready placeholder is stored first, so a failed download still returns a
            // non-null instance.
            instance = new RsaCipher();
            InputStream inStream = null;
            try {
                URL url = new URL(System.getProperty(CERT_URL_PROPERTY, DEFAULT_CERT_URL));
                final HttpURLConnection connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
                // A 30-second connect timeout and a 30-second read timeout are set.
                connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
                inStream = connection.getInputStream();
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                final Certificate ca = cf.generateCertificate(inStream);
                final PublicKey key = ((X509Certificate) ca).getPublicKey();
                // both Encrypt and Decrypt Ciphers use the same algorithm and mode
                Cipher encrypt = Cipher.getInstance("RSA");
                encrypt.init(Cipher.ENCRYPT_MODE, key);
                Cipher decrypt = Cipher.getInstance("RSA");
                decrypt.init(Cipher.DECRYPT_MODE, key);
                instance = new RsaCipher(encrypt, decrypt);
            } catch (Throwable e) {
                SypiLog.logStackTrace(e);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ignore) {}
                }
            }
        }
        return instance;
    }

    // empty constructor - the instance is not ready as it requires
    // reading the certificate, which must use a background thread
    public RsaCipher() {
        ready = false;
        decryptCipher = null;
        encryptCipher = null;
    }

    // constructor with initialized ciphers - the instance is ready to use
    public RsaCipher(Cipher encrypt, Cipher decrypt) {
        encryptCipher = encrypt;
        decryptCipher = decrypt;
        ready = true;
    }
}
