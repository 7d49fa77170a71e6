package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.FeedItem;

/**
 * Action row under a Feedly article. Feedly gives no actions, only the article's engagement, which
 * arrives as its like count and is shown read-only.
 */
public class FeedlyActionPanelView extends LinearLayout {

    private View dividerView;
    private ImageCountView icvLike;

    public FeedlyActionPanelView(Context context) {
        super(context);
        inflate(getContext(), R.layout.feedly_action_panel_view, this);

        dividerView = findViewById(R.id.actionDivider);
        icvLike = findViewById(R.id.icvLike);
        icvLike.setRipple(false);

        setOrientation(VERTICAL);
    }

    public void setDividerVisibility(boolean visibility) {
        if (visibility)
            dividerView.setVisibility(VISIBLE);
        else
            dividerView.setVisibility(GONE);
    }

    /**
     * The panel is hidden while the article has no engagement.
     */
    public void setInfo(FeedItem feedItem) {
        int count = feedItem.getLikeInfo().getLikesCount();
        icvLike.setCount(count, false);
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
