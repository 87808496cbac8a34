/*
 * Unit tests, run without Robolectric, of the HTTP signing helpers. They cover reading the
 * signature header from a reply whatever the case of its name, and encoding query parameters the
 * same way for the URL and for signing. They also verify HMAC signatures from many threads at once
 * through one shared signer.
 */
package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** The reply's signature is read from X-GPS-Signature whatever the header's case (OkHttp lower-cases it). */
public class ResponseSignatureTest {

    /**
     * Builds a 200 reply with an empty body and a single header, which is all getSignature needs
     * to look the signature up.
     */
    static HttpResponse reply(String header, String value) {
        Map<String, List<String>> headers = Collections.singletonMap(header, Collections.singletonList(value));
        return new HttpResponseData(new ByteArrayInputStream(new byte[0]), headers, 200);
    }

    @Test
    public void readsTheSignatureHeaderInAnyCase() {
        assertEquals("abc=", reply("x-gps-signature", "abc=").getSignature());
        assertEquals("abc=", reply("X-GPS-Signature", "abc=").getSignature());
        assertNull(reply("Content-Type", "text/plain").getSignature());
    }

    @Test
    public void getQueryIsEncodedAndSignedAsSent() {
        QueryParams params = new QueryParams().add("a", "1 2").add("b", "x&y");
        // Form-style encoding: a space becomes + and & becomes %26, and the string that is signed
        // must equal the one that is sent.
        assertEquals("?a=1+2&b=x%26y", params.toUrlString());
        assertEquals(params.toUrlString(), params.toSignatureString());
        // An empty parameter set yields an empty string, with no lone question mark.
        assertEquals("", new QueryParams().toUrlString());
    }

    /** Replies of calls running at once are checked with the one shared Mac, and all of them verify. */
    @Test
    public void repliesCheckedOnSeveralThreadsAtOnceAllVerify() throws Exception {
        HmacSigner signer = HmacSigner.create("example-client-key");
        byte[] body = "{\"message\":{\"code\":\"200\"}}".getBytes(StandardCharsets.UTF_8);
        String signature = signer.sign(body);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> checks = new ArrayList<>();
        // 4000 tasks on 8 threads make overlapping calls on the shared signer likely; every Future
        // must yield true.
        for (int i = 0; i < 4000; i++) checks.add(pool.submit(() -> signer.verify(body, signature)));
        for (Future<Boolean> check : checks) assertTrue(check.get());
        pool.shutdownNow();
    }
}
