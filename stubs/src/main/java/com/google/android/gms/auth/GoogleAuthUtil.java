package com.google.android.gms.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain sign-in stand-in for play-services-auth-base 17.0.0's GoogleAuthUtil (the class of that
 * AAR is left behind: the build unpacks AARs without overwriting newer classes, so this one wins).
 * The phone has no Google Play services, which keeps the tokens of the phone's Google accounts:
 * here the account's token is asked of the sign-in server (www.googleapis.com/oauth2/v4/token, the
 * local server's YouTube replacement), which answers only the account signed in there, and kept
 * until it is invalidated. Only the members that google-api-client-android's
 * GoogleAccountCredential calls.
 */
public final class GoogleAuthUtil {

    private static final String TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
    /** Tokens given, by account name and scope. */
    private static final Map<String, String> TOKENS = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * The token of the account for the scope ("oauth2:" and the scopes): the kept one, else the
     * sign-in server's. A refusal is a GoogleAuthException, a failed connection an IOException.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        String key = accountName + " " + scope;
        synchronized (TOKENS) {
            if (TOKENS.containsKey(key)) return TOKENS.get(key);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("account=" + URLEncoder.encode(String.valueOf(accountName), "UTF-8")
                    + "&scope=" + URLEncoder.encode(scope, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        try {
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (code != 200) throw new GoogleAuthException(answer.optString("error_description", answer.optString("error")));
            String token = answer.getString("access_token");
            synchronized (TOKENS) {
                TOKENS.put(key, token);
            }
            return token;
        } catch (JSONException e) {
            throw new IOException("Sign-in answer unreadable: " + code, e);
        } finally {
            connection.disconnect();
        }
    }

    /** Forgets a token the server refused, so the next getToken asks for a new one. */
    public static void invalidateToken(Context context, String token) {
        synchronized (TOKENS) {
            TOKENS.values().remove(token);
        }
    }
}
