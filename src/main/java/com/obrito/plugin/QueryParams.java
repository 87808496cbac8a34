package com.obrito.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The query parameters of a GET request, in insertion order. The same string is appended to the
 * path and signed.
 */
public class QueryParams {

    public final List<String[]> params = new ArrayList<>();

    public QueryParams add(String name, String value) {
        if (name != null && value != null) {
            params.add(new String[]{name, value});
        }
        return this;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /**
     * "?a=1&b=2", encoded; "" when there are no parameters.
     */
    public String toUrlString() {
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(param[0])).append('=').append(encode(param[1]));
        }
        return sb.toString();
    }

    /**
     * The query as it is signed: the same text that is sent.
     */
    public String toSignatureString() {
        return toUrlString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
