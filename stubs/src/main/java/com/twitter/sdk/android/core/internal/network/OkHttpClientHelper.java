// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.internal.network;

import android.util.Base64;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientHelper {
    // Clients share one connection pool and dispatcher.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * The client adds an OAuth 1.0a (HMAC-SHA1) Authorization header to every request, signed
     * with the consumer key and secret and the session's token and secret. With no session (the
     * sign-in's request for a temporary token) the token is left out.
     */
    public static OkHttpClient getOkHttpClient(TwitterSession session, TwitterAuthConfig authConfig) {
        return BASE_CLIENT.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", authorization(chain.request(), session, authConfig))
                        .build()))
                .build();
    }

    private static String authorization(Request request, TwitterSession session,
                                        TwitterAuthConfig authConfig) {
        List<String[]> encoded = new ArrayList<>();
        encoded.add(new String[]{"oauth_consumer_key", encode(authConfig.getConsumerKey())});
        encoded.add(new String[]{"oauth_nonce", UUID.randomUUID().toString().replace("-", "")});
        encoded.add(new String[]{"oauth_signature_method", "HMAC-SHA1"});
        encoded.add(new String[]{"oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)});
        if (session != null) {
            encoded.add(new String[]{"oauth_token", encode(session.getToken())});
        }
        encoded.add(new String[]{"oauth_version", "1.0"});
        StringBuilder header = new StringBuilder("OAuth ");
        for (String[] param : encoded) {
            header.append(param[0]).append("=\"").append(param[1]).append("\", ");
        }

        // The signature covers the oauth values, the query and the fields of a form body,
        // each percent-encoded and sorted by name, then by value.
        HttpUrl url = request.url();
        for (int i = 0; i < url.querySize(); i++) {
            String value = url.queryParameterValue(i);
            encoded.add(new String[]{encode(url.queryParameterName(i)), encode(value == null ? "" : value)});
        }
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                encoded.add(new String[]{encode(form.name(i)), encode(form.value(i))});
            }
        }
        Collections.sort(encoded, (a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder paramString = new StringBuilder();
        for (String[] param : encoded) {
            paramString.append(paramString.length() == 0 ? "" : "&").append(param[0]).append('=').append(param[1]);
        }
        String baseString = request.method() + "&" + encode(url.newBuilder().query(null).build().toString())
                + "&" + encode(paramString.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + (session == null ? "" : encode(session.getSecret()));

        return header.append("oauth_signature=\"").append(encode(sign(key, baseString))).append('"').toString();
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encoding of RFC 3986, as OAuth 1.0a requires.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
