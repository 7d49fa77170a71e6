/*
 * Shows the socials screen full-screen after the guide, and replaces itself with BaseActivity on
 * back or through openBaseActivity. Activity and permission results are forwarded to whichever
 * fragment sits in the content container, so that fragment can finish the flows it started.
 */
package com.soldeno.feedster.ui.screens;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.custom.CustomActivity;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;

public class AfterGuideActivity extends CustomActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw behind the status bar while the layout keeps stable insets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The custom status bar colour is set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark), false);
        }

        // After a configuration change the fragment manager restores the existing fragment, so
        // this check prevents adding a second one.
        if(getSupportFragmentManager().findFragmentById(android.R.id.content) == null){
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SocialsFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    public void setBackBtnVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
     * The action value travels as the "PageType" extra. Finishing right after the start keeps this
     * screen off the back stack, and the transition override follows so it applies to this switch.
     */
    public void openBaseActivity(int action){
        Intent intent = new Intent(getApplicationContext(), BaseActivity.class);
        intent.putExtra("PageType", action);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void onBackPressed() {
        openBaseActivity(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects a fragment in the container, which onCreate ensures.
        getSupportFragmentManager()
                .findFragmentById(android.R.id.content)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        getSupportFragmentManager()
                .findFragmentById(android.R.id.content)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
