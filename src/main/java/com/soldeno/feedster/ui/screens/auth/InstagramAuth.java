/*
 * Runs the Instagram login through an OAuthDialog on the web login page and stores the session
 * values it gets back. When both cookies are present, onAuthResult saves the user id, the content
 * id and the CSRF token. It reports the outcome with id 1, and closing the dialog removes the
 * fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;

import java.util.Map;

public class InstagramAuth extends Fragment {

    public static final String AUTH_URL = "https://www.instagram.com/accounts/login/";
    private ISocialAction iSocialAction;
    /**
     * True from auth until onAuthResult runs, so the dismiss listener reports a failure only when
     * the user closes the dialog before any result.
     */
    private boolean isAuthLoading = false;

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (isAuthLoading) {
                if (iSocialAction != null) {
                    iSocialAction.socialNotAdded(1);
                }
            }
            destroyFragment();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction){
        this.iSocialAction = iSocialAction;
    }

    public void auth() {
        isAuthLoading = true;
        OAuthDialog oAuthDialog = OAuthDialog.newInstance(1, AUTH_URL);
        oAuthDialog.show(getChildFragmentManager(), "Auth");
        oAuthDialog.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(String dsId, Map<String, String> cookies, Dialog dialog){
        boolean isAdded = false;

        String clientId = cookies.get("ds_user_id");
        String csrf = cookies.get("csrftoken");

        // Both cookies must be non-null and non-empty. If csrftoken is missing, for example,
        // nothing is saved and socialNotAdded(1) is reported.
        if(clientId != null && !clientId.isEmpty() && csrf != null && !csrf.isEmpty()) {
            isAdded = true;
            SocialsPreferenceManager.getInstance().setInstagramClientId(clientId);
            SocialsPreferenceManager.getInstance().setInstagramContentId(dsId);
            SocialsPreferenceManager.getInstance().setInstagramCsrf(csrf);
            isAuthLoading = false;
        }

        if(iSocialAction != null) {
            if(isAdded){
                iSocialAction.socialAdded(1);
            }else{
                iSocialAction.socialNotAdded(1);
            }
        }

        // Cleared before cancelling the dialog, so the dismissal that follows does not report the
        // outcome a second time.
        isAuthLoading = false;

        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void destroyFragment() {
        if (this.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
