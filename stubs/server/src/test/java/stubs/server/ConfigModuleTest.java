package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in checks the request signature, signs its reply and serves the config. */
public class ConfigModuleTest {

    static final String KEY = "example-client-key";
    static StubServer server;
    static SSLContext tls;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0, Path.of("data.json"), Path.of("target/stub-keystore.p12"), "changeit");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("target/stub-truststore.p12"))) {
            trust.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        managers.init(trust);
        tls = SSLContext.getInstance("TLS");
        tls.init(null, managers.getTrustManagers(), null);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static String sign(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((KEY + "SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data));
    }

    /** Posts the config request with the given signature; returns the reply, its signature checked. */
    static JsonObject post(String signature) throws Exception {
        byte[] body = "[{\"os\":\"android\"},{\"request_type\":\"config\",\"release_id\":\"v5.8\"}]"
                .getBytes(StandardCharsets.UTF_8);
        HttpsURLConnection http = (HttpsURLConnection) new URL(
                "https://localhost:" + server.port() + "/mobile/1001/10/2.1.0/config").openConnection();
        http.setSSLSocketFactory(tls.getSocketFactory());
        http.setDoOutput(true);
        http.setRequestProperty("X-GPS-Signature", signature);
        http.getOutputStream().write(body);
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        byte[] reply = in.readAllBytes();
        assertEquals(sign(reply), http.getHeaderField("X-GPS-Signature"));
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void refusesWrongSignature() throws Exception {
        JsonObject reply = post(sign("something else".getBytes(StandardCharsets.UTF_8)));
        assertEquals("401", reply.getAsJsonObject("message").get("code").getAsString());
    }

    @Test
    public void servesConfigToSignedRequest() throws Exception {
        byte[] body = "[{\"os\":\"android\"},{\"request_type\":\"config\",\"release_id\":\"v5.8\"}]"
                .getBytes(StandardCharsets.UTF_8);
        JsonObject reply = post(sign(body));
        assertEquals("200", reply.getAsJsonObject("message").get("code").getAsString());
        JsonObject validation = reply.getAsJsonObject("config").getAsJsonObject("validation");
        for (String field : new String[]{"cvv", "ssnLastFour", "dob", "zipCode", "routingNumber", "bankAccount",
                "cardNumber", "username", "password", "email", "address1", "address2", "city", "alphaWithSpace",
                "desiredCreditLimit", "income", "associateId"}) {
            assertTrue(field, validation.getAsJsonObject(field).has("regex"));
        }
        assertTrue(reply.getAsJsonObject("config").getAsJsonObject("texts").getAsJsonObject("login").has("screenTitle"));
    }
}
