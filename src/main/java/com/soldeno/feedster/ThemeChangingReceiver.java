/*
 * Forwards every broadcast it receives, whatever its action or extras, to themeChanged() on the
 * BaseFunctions object given at construction; a null target makes it a no-op.
 */
package com.soldeno.feedster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldeno.feedster.functionional_logic.BaseFunctions;

public class ThemeChangingReceiver extends BroadcastReceiver {

    private BaseFunctions baseFunctionsActivity;

    public ThemeChangingReceiver(BaseFunctions baseFunctionsActivity){
        this.baseFunctionsActivity = baseFunctionsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (baseFunctionsActivity != null)
            baseFunctionsActivity.themeChanged();
    }
}
