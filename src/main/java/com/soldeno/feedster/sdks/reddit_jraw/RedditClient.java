package com.soldeno.feedster.sdks.reddit_jraw;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soldeno.feedster.sdks.reddit_jraw.http.NetworkException;
import com.soldeno.feedster.sdks.reddit_jraw.http.UserAgent;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthHelper;
import com.soldeno.feedster.sdks.reddit_jraw.models.CommentNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.Listing;
import com.soldeno.feedster.sdks.reddit_jraw.models.Submission;
import com.soldeno.feedster.sdks.reddit_jraw.models.Thing;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the Reddit calls: API calls go to the OAuth host with the access token given by
 * authenticate(), every call carries the user agent, and answers are read as JSON. A call without
 * an answer or with a failed HTTP status throws NetworkException.
 */
public class RedditClient {
    private static final String HOST = "https://oauth.reddit.com";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final UserAgent userAgent;
    private final OAuthHelper oAuthHelper = new OAuthHelper(this);
    private OAuthData oAuthData;

    public RedditClient(UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    public OAuthHelper getOAuthHelper() {
        return oAuthHelper;
    }

    /**
     * Later calls use the access token of this data; null leaves the client with none.
     */
    public void authenticate(OAuthData oAuthData) {
        this.oAuthData = oAuthData;
    }

    public OAuthData getOAuthData() {
        return oAuthData;
    }

    /**
     * The submission with the given id (without kind prefix), with its comment tree.
     */
    public Submission getSubmission(String id) {
        // The answer is an array: a listing holding the submission, then the listing of comments.
        JsonNode response = request("GET", "/comments/" + id);
        JsonNode data = response.at("/0/data/children/0/data");
        return new Submission(data, new CommentNode(data.get("name").asText(), response.get(1)));
    }

    /**
     * The things with the given full names, in one call.
     */
    public Listing<Thing> get(List<String> fullNames) {
        return new Listing<>(request("GET", "/api/info", "id", TextUtils.join(",", fullNames)), Thing.class);
    }

    /**
     * A call to the API host with the access token. Params are name and value pairs, sent in the
     * query of a GET and as a form body otherwise.
     */
    public JsonNode request(String method, String path, String... params) {
        return execute(method, HOST + path, "bearer " + (oAuthData == null ? "" : oAuthData.getAccessToken()), params);
    }

    /**
     * A call to any Reddit URL with the given Authorization header; params as in request(). An
     * empty answer gives null.
     */
    public JsonNode execute(String method, String url, String authorization, String... params) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            if (method.equals("GET"))
                urlBuilder.addQueryParameter(params[i], params[i + 1]);
            else
                form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .header("User-Agent", userAgent.toString())
                .header("Authorization", authorization)
                .method(method, method.equals("GET") ? null : form.build())
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new NetworkException(response.code() + " " + response.message() + " from " + request.url(), null);
            return MAPPER.readTree(response.body().string());
        } catch (IOException e) {
            throw new NetworkException(e + " from " + request.url(), e);
        }
    }
}
