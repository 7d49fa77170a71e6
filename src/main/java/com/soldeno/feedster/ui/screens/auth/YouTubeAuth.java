/*
 * Lets the user pick a Google account for YouTube access and reports the outcome to an
 * ISocialAction listener under social type 0. onCreate calls auth(), which builds an OAuth2
 * credential for the YouTube scope and launches its account chooser. onActivityResult saves the
 * chosen account name, then reports success at once or first asks for the GET_ACCOUNTS permission
 * on Android M and later, finishing in onRequestPermissionsResult. Every ending path clears the
 * loading flag and removes the fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.utils.ThemeUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

public class YouTubeAuth extends Fragment {

    /**
     * Request code for the GET_ACCOUNTS permission prompt, checked in onRequestPermissionsResult.
     */
    public static final int ACCOUNT_PERMISSION_REQ = 1;
    /**
     * Request code for the account chooser, matched in onActivityResult.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 0;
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
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                getContext(), Arrays.asList("https://www.googleapis.com/auth/youtube"));
        // Exponential back-off is set on the credential for retrying its requests.
        credential.setBackOff(new ExponentialBackOff());
        Intent intent = credential.newChooseAccountIntent();
        // When the app theme's dark attribute is false, the overrideTheme extra is added to the
        // chooser intent.
        if (!ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark)) {
            intent.putExtra("overrideTheme", 1);
        }
        try {
            startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException exception) {
            error();
        }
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
            iSocialAction.socialAdded(0);
        }
        isAuthLoading = false;
        destroyFragment();
    }

    private void error() {
        if (iSocialAction != null) {
            iSocialAction.socialNotAdded(0);
        }
        isAuthLoading = false;
        destroyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled chooser or a result without extras counts as a failure.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The account name is stored before the permission check, so it is kept
                        // even if the permission is later refused.
                        SocialsPreferenceManager.getInstance().setYoutubeAccountName(accountName);
                        // Before Android M the permission is granted at install time, so no
                        // runtime check is needed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int hasAccountsPermission = getContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                            if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS},
                                        ACCOUNT_PERMISSION_REQ);
                            } else {
                                success();
                            }
                        } else {
                            success();
                        }
                    } else {
                        error();
                    }
                } else {
                    error();
                }

                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCOUNT_PERMISSION_REQ) {
            // An empty result array, as when the prompt is interrupted, is treated as a refusal.
            if (grantResults.length > 0) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    success();
                } else {
                    error();
                }
            } else {
                error();
            }
        }
    }
}
