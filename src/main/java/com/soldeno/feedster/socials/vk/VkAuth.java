/*
 * Runs VK sign-in as a retained fragment with no view: onCreate calls auth, which starts
 * VKSdk.login, and onActivityResult hands the result to VKSdk with a callback that calls success
 * or error. Both report code 5 to the listener, clear isAuthLoading and remove the fragment, so
 * isAuthLoading is true only between login start and its result.
 */
package com.soldeno.feedster.socials.vk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.soldeno.feedster.socials.ISocialAction;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VkAuth extends Fragment {

    private ISocialAction iSocialAction;

    private boolean isAuthLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }


    public void auth() {
        isAuthLoading = true;

        // Requests the friends, wall and video scopes; the outcome arrives later through
        // onActivityResult.
        VKSdk.login(getActivity(), VKScope.FRIENDS, VKScope.WALL, VKScope.VIDEO);
    }

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        // Skipped when detached, since getActivity would then return null.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this).commit();
        }
    }

    private void success() {
        if (iSocialAction != null)
            iSocialAction.socialAdded(5);

        isAuthLoading = false;
        destroyFragment();
    }

    private void error() {
        if (iSocialAction != null)
            iSocialAction.socialNotAdded(5);

        isAuthLoading = false;
        destroyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false when the result was not its login, and only then is
        // the result passed to the default handler.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                success();
            }

            @Override
            public void onError(VKError error) {
                error();
            }
        })) super.onActivityResult(requestCode, resultCode, data);
    }
}
