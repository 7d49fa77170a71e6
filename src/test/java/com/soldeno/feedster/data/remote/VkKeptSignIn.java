package com.soldeno.feedster.data.remote;

import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.net.HttpURLConnection;
import java.net.URL;

import localserver.LocalServer;

/**
 * VK signed in as the app keeps it from an earlier start (the SDK's token from the local server's
 * sign-in page, the network marked added), then a fresh start with no screen of the app open.
 */
public final class VkKeptSignIn {

    public static void start() throws Exception {
        LocalServer.start();
        HttpURLConnection authorize = (HttpURLConnection) new URL("https://oauth.vk.com/authorize?client_id=1"
                + "&redirect_uri=https://oauth.vk.com/blank.html&response_type=token").openConnection();
        authorize.setInstanceFollowRedirects(false);
        VKSdk.logout();
        VKAccessToken.tokenFromUrlString(authorize.getHeaderField("Location").split("#")[1]).save();
        // the first start's one-time VK reset is behind
        PreferenceManager.getInstance().setUnauthFromVk(false);
        SocialsPreferenceManager.getInstance().setSocialAdded(5, true);
        SocialsPreferenceManager.getInstance().setSocialAuthorized(5, true);
        SocialsManager.destroy();
    }
}
