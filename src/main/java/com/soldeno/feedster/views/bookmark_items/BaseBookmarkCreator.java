/*
 * Builds bookmark list cards in code, without XML. The constructor calls create, which makes a
 * card and fills it with the view returned by the subclass's createFeedContent. Subclasses build
 * that content from helpers here: a themed vertical container, an expandable title, and a row
 * holding a one-line name and a bookmark icon. The title, name and icon are kept in fields so
 * holders can bind data through the getters after construction.
 */
package com.soldeno.feedster.views.bookmark_items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;

public abstract class BaseBookmarkCreator {
    /**
     * Added to the user's text-size preference to get the title's size setting.
     */
    public static final int BASE_TITLE_SIZE = 1;
    protected Context context;
    private View baseView;
    protected ExpandableTextView tvTitle;
    protected TextView tvName;
    private ImageView ivBookmark;

    protected BaseBookmarkCreator(Context context) {
        this.context = context;
        // Runs during superclass construction, before subclass field initializers. So subclass
        // fields set in createFeedContent must have no initializers, or they would be reset after
        // this returns. context is assigned first because every builder needs it.
        baseView = create();
    }

    public View getBaseView() {
        return baseView;
    }

    /**
     * Null unless the subclass assigned tvTitle inside createFeedContent.
     */
    public ExpandableTextView getTvTitle() {
        return tvTitle;
    }

    /**
     * tvName and ivBookmark are set only when the subclass calls createRlName; otherwise these
     * getters return null.
     */
    public TextView getTvName() {
        return tvName;
    }

    public ImageView getIvBookmark() {
        return ivBookmark;
    }

    protected View create() {
        CardView cardView = createCard();

        View llFeedContent = createFeedContent();

        cardView.addView(llFeedContent);

        return cardView;
    }

    protected CardView createCard() {
        CardView cardView = new CardView(context);
        FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardViewParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        int p = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);
        cardViewParams.leftMargin = p;
        cardViewParams.rightMargin = p;
        cardView.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
        ListUtils.setCardCompatPadding(cardView);
        cardView.setPreventCornerOverlap(false);
        cardView.setLayoutParams(cardViewParams);
        // Uses the theme's selectable background as the foreground, so touch feedback draws on top
        // of the card's content.
        cardView.setForeground(ContextCompat.getDrawable(context, ThemeUtils
                .getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        cardView.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    /**
     * Called from the constructor through create; implementations must build and return the card's
     * whole content and assign any fields their getters expose.
     */
    public abstract View createFeedContent();

    protected LinearLayout createBaseFeedContent() {
        LinearLayout llFeedContent = new LinearLayout(context);
        llFeedContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llFeedContent.setId(R.id.llFeedContent);
        llFeedContent.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding only, so the last child keeps a gap above the card's edge.
        llFeedContent.setPadding(0, 0, 0, ResourceUtils.getPx(R.dimen.bookmarks_padding_bottom));
        llFeedContent.setBackgroundColor(ContextCompat.getColor(context,
                ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));
        return llFeedContent;
    }

    protected ExpandableTextView createTvTitle() {
        // The size argument is BASE_TITLE_SIZE plus the stored text-size preference, so a
        // preference of 2 gives 3.
        ExpandableTextView tvTitle = new ExpandableTextView(context, true, false, false,
                3, BASE_TITLE_SIZE + PreferenceManager.getInstance().getTextSize(), false, false);
        tvTitle.setId(R.id.tvTitle);
        LinearLayout.LayoutParams postParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        postParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        postParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        postParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        tvTitle.setLayoutParams(postParams);
        // The dimension comes back in pixels, and setTextSize without a unit takes sp. Dividing by
        // density turns it into a dp value: 48px at density 3 gives 16.
        float textSize = ResourceUtils.getFloat(R.dimen.bookmarks_title_size);
        tvTitle.setTextSize(textSize / DisplayUtils.getDisplayMetrics(context).density);
        tvTitle.setTextColor(ContextCompat.getColor(context,
                ThemeUtils.getResourceFromTheme(context, R.attr.feedMessageColor)));
        tvTitle.setMoreColor(ContextCompat.getColor(context,
                ThemeUtils.getResourceFromTheme(context, R.attr.bookmarksTitleMoreColor)));

        return tvTitle;
    }

    /**
     * Assigns the tvName and ivBookmark fields as a side effect, in addition to returning the row.
     */
    protected RelativeLayout createRlName() {
        RelativeLayout rlName = new RelativeLayout(context);
        LinearLayout.LayoutParams rlNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlNameParams.topMargin = ResourceUtils.getPx(R.dimen.bookmarks_name_margin_top);
        rlNameParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        rlNameParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        rlName.setLayoutParams(rlNameParams);

        tvName = createTvName();
        rlName.addView(tvName);

        ivBookmark = createIvBookmark();
        rlName.addView(ivBookmark);

        return rlName;
    }

    private TextView createTvName() {
        TextView tvName = new TextView(context);
        RelativeLayout.LayoutParams tvNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Start/end rules and setMarginEnd need API 17 or later, so older versions use the
        // left/right forms. The two give the same layout in left-to-right text.
        if (Build.VERSION.SDK_INT > 16) {
            // Refers to the icon by id before the icon is added. RelativeLayout resolves the id
            // when it lays out its children, so adding the name first still works.
            tvNameParams.addRule(RelativeLayout.START_OF, R.id.ivBookmark);
            tvNameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            tvNameParams.setMarginEnd(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
        } else {
            tvNameParams.addRule(RelativeLayout.LEFT_OF, R.id.ivBookmark);
            tvNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvNameParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        }
        tvNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvName.setLayoutParams(tvNameParams);
        tvName.setId(R.id.tvName);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        float textSize = ResourceUtils.getFloat(R.dimen.bookmarks_name_size);
        // Unlike the title, the name's size is applied directly in raw pixels.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvName.setTextColor(ContextCompat.getColor(context,
                ThemeUtils.getResourceFromTheme(context, R.attr.feedActionCountColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The RTL text direction also needs API 17 or later, so it is set only there, and only for
        // an Arabic UI.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvName.setTextDirection(TextView.TEXT_DIRECTION_RTL);
        }
        return tvName;
    }

    private ImageView createIvBookmark() {
        ImageView ivBookmark = new ImageView(context);
        ivBookmark.setId(R.id.ivBookmark);
        int padding = ResourceUtils.getPx(R.dimen.bookmarks_delete_icon_padding);
        ivBookmark.setPadding(padding, padding, padding, padding);
        ivBookmark.setBackgroundResource(ThemeUtils.getResourceFromTheme(context,
                R.attr.selectableItemBackgroundBorderless));
        ivBookmark.setImageResource(R.drawable.ic_bookmark);
        RelativeLayout.LayoutParams ivBookmarkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivBookmarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pinned to the end edge, or the right edge before API 17, so the name fills the space up
        // to it.
        if (Build.VERSION.SDK_INT > 16) {
            ivBookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            ivBookmarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        ivBookmark.setLayoutParams(ivBookmarkParams);
        return ivBookmark;
    }
}
