/*
 * Inflates likes_more_layout into this RelativeLayout and keeps a reference to its ibLikeMore
 * button. Every constructor sends its attributes through init.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.soldeno.feedster.R;

public class LikesMoreView extends RelativeLayout {

    private ImageButton ibLikeMore;


    /**
     * Like the other constructors, this one calls init, which inflates the layout and sets
     * ibLikeMore.
     */
    public LikesMoreView(Context context) {
        super(context);
        init(null);
    }

    public LikesMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LikesMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is not read; the layout is inflated straight into this view.
     */
    private void init(final AttributeSet attrs) {
        inflate(getContext(), R.layout.likes_more_layout, this);

        ibLikeMore = findViewById(R.id.ibLikeMore);
    }

    public void setLikesAvatars() {

    }

}
