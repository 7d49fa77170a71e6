package com.soldeno.feedster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends params as a form-urlencoded body (Volley leaves the body out of GET requests) with the
 * given headers, and delivers the raw response text.
 */
public class MapJsonRequest extends StringRequest {
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public MapJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    /**
     * A POST carrying the params as its form body and no extra headers.
     */
    public static MapJsonRequest getRequestWithParams(String url, Map<String, String> params,
                                                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new MapJsonRequest(Method.POST, url, params, null, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null params give no body.
        return params;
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
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
