/*
 * Picks a Google account for YouTube access as a retained fragment with no view. auth opens the
 * account chooser; onActivityResult saves the chosen account name and, on Android 6.0 and later,
 * makes sure GET_ACCOUNTS is granted; onRequestPermissionsResult finishes that check. Every path
 * ends in success or error, which report code 0, clear isAuthLoading and remove the fragment.
 * isAuthLoading stays true while the chooser or the permission prompt is open.
 */
package com.soldeno.feedster.socials.youtube;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.utils.ThemeUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

public class YouTubeAuth extends Fragment {

    /**
     * Public request code for the GET_ACCOUNTS prompt, matched in onRequestPermissionsResult.
     */
    public static final int ACCOUNT_PERMISSION_REQ = 1; // Accounts permission

    /**
     * Request code for the chooser, matched in onActivityResult.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 0; // Account picker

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

        // The credential serves only to build the chooser intent with the YouTube scope and is not
        // kept afterwards.
        GoogleAccountCredential googleAccountCredential = GoogleAccountCredential
                .usingOAuth2(getContext(), Arrays.asList(new String[]{"https://www.googleapis.com/auth/youtube"}));

        googleAccountCredential.setBackOff(new ExponentialBackOff());

        Intent googleAccountPickerIntent = googleAccountCredential.newChooseAccountIntent();
        // The overrideTheme extra is added only when the theme's dark attribute is false.
        if (!ThemeUtils.getBooleanFromTheme(getContext(), R.attr.dark))
            googleAccountPickerIntent.putExtra("overrideTheme", 1);

        try {
            startActivityForResult(googleAccountPickerIntent, REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {
            error();
        }
    }

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        if (isAdded()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Allowing state loss lets the removal go through even when a result arrives after the
            // activity saved its state, where commit would throw.
            transaction.remove(this).commitAllowingStateLoss();
        }
    }

    private void success() {
        if (iSocialAction != null)
            iSocialAction.socialAdded(0);

        isAuthLoading = false;
        destroyFragment();
    }

    private void error() {
        if (iSocialAction != null)
            iSocialAction.socialNotAdded(0);

        isAuthLoading = false;
        destroyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled chooser, a missing intent or missing extras all end in error.
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName =
                            data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The name is saved before the permission check, so it stays stored even
                        // if the permission is then denied.
                        SocialsPreferenceManager.getInstance().setYoutubeAccountName(accountName);

                        // Below Android 6.0 permissions are granted at install, so success follows
                        // at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getContext().checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Requested through the activity with ACCOUNT_PERMISSION_REQ;
                                // completion waits for onRequestPermissionsResult, and
                                // isAuthLoading stays true meanwhile.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS},
                                        ACCOUNT_PERMISSION_REQ);

                            } else {
                                success();
                            }
                        } else {
                            success();
                        }
                    } else
                        error();
                } else
                    error();

                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ACCOUNT_PERMISSION_REQ:
                // An empty grantResults array, as when the prompt is interrupted, counts as
                // denied; otherwise only the first entry, for GET_ACCOUNTS, decides.
                if (grantResults.length > 0) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        success();
                    } else {
                        error();
                    }
                } else
                    error();
        }
    }
}
