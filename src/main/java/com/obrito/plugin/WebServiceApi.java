package com.obrito.plugin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Where the paperless (eStatements) disclosure is served from: the asset URL of the
 * "paperless_disclosure" document and the headers to request it with.
 */
public class WebServiceApi {

    public static final String DISCLOSURE_DOCUMENT = "paperless_disclosure";

    public final PlugInManager sypi;

    public WebServiceApi(PlugInManager sypi) {
        this.sypi = sypi;
    }

    public String getEndpoint() {
        return sypi.getLocalizedString(DISCLOSURE_DOCUMENT);
    }

    /**
     * The document is asked for in the device language.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }
}
