package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The reply's signature is read from X-GPS-Signature whatever the header's case (OkHttp lower-cases it). */
public class ResponseSignatureTest {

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
        assertEquals("?a=1+2&b=x%26y", params.toUrlString());
        assertEquals(params.toUrlString(), params.toSignatureString());
        assertEquals("", new QueryParams().toUrlString());
    }
}
