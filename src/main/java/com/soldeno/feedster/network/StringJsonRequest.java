package com.soldeno.feedster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the body text as it is, as JSON, with the given headers, and delivers the raw response
 * text.
 */
public class StringJsonRequest extends com.android.volley.toolbox.JsonRequest<String> {
    private final Map<String, String> headers;

    public StringJsonRequest(int method, String url, String body, Map<String, String> headers,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to the base request's headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A response without a charset is read as UTF-8, the JSON default.
        try {
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
