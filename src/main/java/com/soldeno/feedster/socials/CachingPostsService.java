/*
 * Runs a background feed-caching pass. Each handled intent initializes SocialsManager if it is not
 * ready yet, passing this service as the ISocial callback. When socialsInitialized receives a
 * manager while the last known connectivity state is connected, it caches feeds and stops the
 * service once caching completes.
 */
package com.soldeno.feedster.socials;

import android.app.IntentService;
import android.content.Intent;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.managers.SocialsManager;

public class CachingPostsService extends IntentService implements ISocial {
    private static final String TAG = "CachingPostsService";

    public CachingPostsService() {
        super("CachingPostsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!SocialsManager.isInitialized()) {
            SocialsManager.init(this);
        }
    }

    @Override
    public void socialsInitialized(SocialsManager socialsManager) {
        if (ConnectivityReceiver.IsLastStateConnected() &&
                socialsManager != null) {
            socialsManager.cacheFeedAsync(() -> stopSelf());
        }
    }
}
