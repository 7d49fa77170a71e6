/*
 * Runs the Instagram login inside a retained, headless fragment that shows an OAuthDialog with id
 * 1 on the web login page. When the dialog hands back the page's cookies, onAuthResult saves the
 * user id, content cookie and CSRF token to preferences and reports success or failure. Closing
 * the dialog before any result arrives reports failure. Every dismissal removes the fragment.
 */
package com.soldeno.feedster.socials.instagram;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.soldeno.feedster.dialogs.OAuthDialog;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.socials.ISocialAction;

import java.util.Map;

public class InstagramAuth extends Fragment {
    public static final String AUTH_URL = "https://www.instagram.com/accounts/login/";

    private ISocialAction iSocialAction;

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // isAuthLoading stays true until a login result has been reported, so closing the
            // dialog before that reports failure.
            if(isAuthLoading && iSocialAction != null){
                iSocialAction.socialNotAdded(1);
            }
            destroyFragment();
        }
    };

    private boolean isAuthLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    public void auth(){
        isAuthLoading = true;
        OAuthDialog fragment = OAuthDialog.newInstance(1, AUTH_URL);
        fragment.show(getChildFragmentManager(), "Auth");
        fragment.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(String contentCookie, Map<String, String> cookies, @Nullable Dialog dialog){
        boolean cookieAdded = false;
        // Map lookups return null for a missing cookie, which the check below treats the same as
        // an empty value.
        String clientID = cookies.get("ds_user_id");
        String csrfToken = cookies.get("csrftoken");
        // Only the user id and CSRF cookies are checked. The contentCookie argument is stored as
        // given.
        if(clientID != null && !clientID.isEmpty() && csrfToken != null && !csrfToken.isEmpty()) {
            SocialsPreferenceManager.getInstance().setInstagramClientId(clientID);
            SocialsPreferenceManager.getInstance().setInstagramContentId(contentCookie);
            SocialsPreferenceManager.getInstance().setInstagramCsrf(csrfToken);
            cookieAdded = true;
            isAuthLoading = false;
        }
        if(iSocialAction != null) {
            if(cookieAdded) {
                iSocialAction.socialAdded(1);
            } else {
                iSocialAction.socialNotAdded(1);
            }
        }
        // Cleared on both outcomes, so a later dismissal doesn't report a second failure.
        isAuthLoading = false;
        if(dialog != null) dialog.cancel();
    }

    public void destroyFragment(){
        // Skips removal when the fragment is already detached, where getActivity() would be null.
        if(isAdded()){
            getActivity().getSupportFragmentManager().beginTransaction().remove(InstagramAuth.this).commit();
        }
    }
}
