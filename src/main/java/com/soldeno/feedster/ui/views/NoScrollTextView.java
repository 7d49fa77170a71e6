package com.soldeno.feedster.ui.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose content never scrolls. A link movement method would otherwise scroll text cut by
 * maxLines when it is dragged or a link is tapped, so the shown lines stay the first ones.
 */
public class NoScrollTextView extends AppCompatTextView {

    public NoScrollTextView(Context context) {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
    }
}
