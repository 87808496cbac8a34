package com.obrito.plugin;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Produces Base64 HMAC signatures over byte content. sign and verify hold this object's lock while
 * they use the shared Mac.
 */
public class HmacSigner {
   public final Mac mac;

   public HmacSigner(Mac mac) {
      this.mac = mac;
   }

   public synchronized String sign(byte[] content) {
      // Null or empty content signs to "", not to the MAC of empty input.
      if (content == null || content.length == 0) {
         return "";
      } else {
         // trim drops the line break that Base64.DEFAULT appends.
         return Base64.encodeToString(mac.doFinal(content), Base64.DEFAULT).trim();
      }
   }

   /**
    * Null content never verifies, and the comparison is exact and case-sensitive.
    */
   public synchronized boolean verify(byte[] content, String signature) {
      if (content != null) {
          return Base64.encodeToString(mac.doFinal(content), Base64.DEFAULT).trim().equals(signature);
      }
      return false;
   }

   public static HmacSigner create(String clientId) throws GeneralSecurityException {
      try {
         // the signing key is the client id followed by a fixed salt
         clientId = clientId + "SALT_PLACEHOLDER";

         final Mac mac = Mac.getInstance("HmacSHA256");

         final byte[] key = clientId.getBytes(ApiRequest.UTF8);
         mac.init(new SecretKeySpec(key, "HmacSHA256"));

         return new HmacSigner(mac);
      } catch (Throwable e) {
         throw new GeneralSecurityException("Unable to build signature", e);
      }
   }
}
