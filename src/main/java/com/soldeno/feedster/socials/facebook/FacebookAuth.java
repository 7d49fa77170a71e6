/*
 * Runs a Facebook login inside a retained fragment that has no UI: creating it starts a
 * read-permission login, and once that permission is granted a second login asks for publish
 * permissions. Both rounds report to the same callback, which tells the ISocialAction whether
 * social 6 was added, clears the loading flag and removes the fragment. Login results only arrive
 * through onActivityResult, which passes them to the CallbackManager made in auth().
 * setSocialAction has to be called before the login ends, or no outcome is reported.
 */
package com.soldeno.feedster.socials.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldeno.feedster.socials.ISocialAction;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

public class FacebookAuth extends Fragment {
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ISocialAction iSocialAction;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its callbackManager and listener across a configuration change
        // while the login screen is open.
        setRetainInstance(true);
        // Login starts as soon as the fragment is created, so adding the fragment is what begins
        // authentication.
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The read permission was just granted: ask for publish permissions next
            if(loginResult.getRecentlyGrantedPermissions().contains("user_posts")) {
                // The publish round comes back into this same onSuccess. Its granted set no longer
                // holds "user_posts", so it takes the else branch. Example: round one grants
                // user_posts, so the publish login runs; round two grants publish_actions,
                // user_posts is not among the denied, and socialAdded(6) fires.
                loginManager.logInWithPublishPermissions(FacebookAuth.this, getPublishPermissions());
            } else {
                if(iSocialAction != null) {
                    if(loginResult.getRecentlyDeniedPermissions().contains("user_posts")) {
                        iSocialAction.socialNotAdded(6);
                    } else {
                        iSocialAction.socialAdded(6);
                    }
                }
                isAuthLoading = false;
                destroyFragment();
            }

        }

        @Override
        public void onCancel() {
            if(iSocialAction != null) {
                iSocialAction.socialNotAdded(6);
            }
            isAuthLoading = false;
            destroyFragment();
        }

        @Override
        public void onError(FacebookException error) {
            if(iSocialAction != null) {
                iSocialAction.socialNotAdded(6);
            }
            isAuthLoading = false;
            destroyFragment();
        }
    };

    /**
     * True from auth() until any callback outcome ends the flow.
     */
    private boolean isAuthLoading = false;

    private ArrayList<String> getReadPermissions() {
        ArrayList<String> readPermissions = new ArrayList<>();
        readPermissions.add("user_posts");

        return readPermissions;
    }

    private ArrayList<String> getPublishPermissions() {
        ArrayList<String> publishPermissions = new ArrayList<>();
        publishPermissions.add("publish_actions");
        publishPermissions.add("publish_pages");
        publishPermissions.add("manage_pages");
        return publishPermissions;
    }

    public void auth() {
        isAuthLoading = true;
        // A new CallbackManager is made on each auth call, and onActivityResult always forwards to
        // the latest one.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, facebookCallback);
        loginManager.logInWithReadPermissions(this, getReadPermissions());
    }

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        // The isAdded check keeps getActivity() from being used after the fragment has been
        // detached.
        if (isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
