/*
 * Volley request that sends a string body and turns the reply into a JSONObject, with optional
 * caller-supplied headers. parseNetworkResponse decodes the body with the charset from the
 * response headers and attaches cache data taken from the caching headers. An encoding or JSON
 * failure becomes a ParseError, which Volley sends to the error listener. A successful result
 * reaches deliverResponse, which hands it to the stored listener.
 */
package com.soldeno.feedster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends com.android.volley.toolbox.JsonRequest<JSONObject> {
    private final Map<String, String> headers;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, String jsonRequest, Map<String, String> headers,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; a non-null map is sent exactly as
        // given.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Parsing runs on Volley's worker thread; the listener is notified later from
        // deliverResponse on the main thread.
        Response<JSONObject> deliverResponse;
        try {
            // parseCharset uses a default charset when the Content-Type header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body gives the listener null.
            deliverResponse = Response.success(!jsonString.isEmpty() ? new JSONObject(jsonString) :  null,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            deliverResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            deliverResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            deliverResponse = Response.error(new ParseError(e));
        }
        return deliverResponse;
    }
}
