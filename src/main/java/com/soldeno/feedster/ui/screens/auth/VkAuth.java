/*
 * Runs a VK login as soon as the fragment is created and reports the outcome to an ISocialAction
 * listener under social type 5. onCreate calls auth(), which sets the loading flag and starts the
 * VK SDK login with friends, wall, video and groups scopes. The SDK answers through
 * onActivityResult, which routes to success() or error(); both clear the flag and remove the
 * fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VkAuth extends Fragment {

    private ISocialAction iSocialAction;
    /**
     * True from the moment auth() starts the login until success() or error() runs.
     */
    private boolean isAuthLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment skips onCreate on configuration changes, so the login is not
        // launched a second time.
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    public void auth() {
        isAuthLoading = true;
        VKSdk.login(getActivity(), VKScope.FRIENDS, VKScope.WALL, VKScope.VIDEO, VKScope.GROUPS);
    }

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        if (isAdded()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    private void success() {
        if (iSocialAction != null) {
            iSocialAction.socialAdded(5);
        }
        isAuthLoading = false;
        destroyFragment();
    }

    private void error() {
        if (iSocialAction != null) {
            iSocialAction.socialNotAdded(5);
        }
        isAuthLoading = false;
        destroyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK returns false for results that are not its login result; only those are handed
        // on to super.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                success();
            }

            @Override
            public void onError(VKError error) {
                error();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
