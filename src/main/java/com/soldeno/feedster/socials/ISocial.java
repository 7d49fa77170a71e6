/*
 * Callback that receives a SocialsManager; CachingPostsService implements it to start caching.
 */
package com.soldeno.feedster.socials;

import com.soldeno.feedster.managers.SocialsManager;

public interface ISocial {
    void socialsInitialized(SocialsManager socialsManager);
}
