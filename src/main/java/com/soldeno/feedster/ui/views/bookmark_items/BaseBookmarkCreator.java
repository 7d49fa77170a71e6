/*
 * Builds a bookmark card entirely in code. The constructor stores the context and then calls
 * create(), which makes the card and adds whatever the subclass's createFeedContent returns.
 * Subclasses build that content from the shared pieces here: a padded background column, an
 * expandable title, and a name row with a bookmark icon. Making the title and name row also fills
 * the tvTitle, tvName and ivBookmark fields that the getters return. Because createFeedContent
 * runs inside the superclass constructor, any subclass field it assigns must have no initializer,
 * or that initializer would reset the field once the super call returns.
 */
package com.soldeno.feedster.ui.views.bookmark_items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public abstract class BaseBookmarkCreator {

    /**
     * Added to the text size from PreferenceManager when the title is built, so the title starts
     * one unit larger than the user's chosen size.
     */
    public static final int BASE_TITLE_SIZE = 1;

    protected Context context;
    private View baseView;
    protected ExpandableTextView tvTitle;
    protected AppCompatTextView tvName;
    private ImageView ivBookmark;

    protected BaseBookmarkCreator(Context context) {
        // context must be set before create(), because every builder method reads it.
        this.context = context;
        baseView = create();
    }

    public View getBaseView() {
        return baseView;
    }

    public ExpandableTextView getTvTitle() {
        return tvTitle;
    }

    public AppCompatTextView getTvName() {
        return tvName;
    }

    public ImageView getIvBookmark() {
        return ivBookmark;
    }

    /**
     * Called from the constructor, so any override runs before subclass constructor bodies.
     */
    protected View create() {
        CardView cardView = createCard();
        cardView.addView(createFeedContent());

        return cardView;
    }

    protected CardView createCard() {

        CardView cardView = new CardView(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        layoutParams.rightMargin = layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);
        cardView.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
        ListUtils.setCardCompatPadding(cardView);
        cardView.setPreventCornerOverlap(false);
        cardView.setLayoutParams(layoutParams);
        // The theme's selectable background drawn as the card's foreground gives press feedback on
        // top of the content.
        cardView.setForeground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        cardView.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        cardView.setUseCompatPadding(true);

        return cardView;
    }

    protected LinearLayout createBaseFeedContent() {
        LinearLayout llFeedContent = new LinearLayout(context);
        llFeedContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llFeedContent.setId(R.id.llFeedContent);
        llFeedContent.setOrientation(LinearLayout.VERTICAL);
        llFeedContent.setPadding(0, 0, 0, ResourceUtils.getPx(R.dimen.bookmarks_padding_bottom));
        // The column background comes from the cardColor theme attribute, so it follows the
        // current theme.
        llFeedContent.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));

        return llFeedContent;
    }

    protected ExpandableTextView createTvTitle() {

        // The constructor arguments include 3 and the preference size plus BASE_TITLE_SIZE; what
        // each flag does is defined by ExpandableTextView.
        ExpandableTextView tvTitle = new ExpandableTextView(
                context,
                true,
                false,
                false,
                3,
                PreferenceManager.getInstance().getTextSize() + BASE_TITLE_SIZE,
                false,
                false
        );

        tvTitle.setId(R.id.tvTitle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);

        tvTitle.setLayoutParams(layoutParams);
        // The dimension is in pixels and setTextSize(float) takes scaled units, so dividing by
        // density converts it back; for example 48 px at density 3 gives 16.
        tvTitle.setTextSize(ResourceUtils.getFloat(R.dimen.bookmarks_title_size) / DisplayUtils.getDisplayMetrics(context).density);
        tvTitle.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedMessageColor)));
        tvTitle.setMoreColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.bookmarksTitleMoreColor)));

        return tvTitle;

    }

    /**
     * Side effect: assigns tvName and ivBookmark, so their getters return null until a subclass
     * calls this.
     */
    protected RelativeLayout createRlName() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.bookmarks_name_margin_top);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        relativeLayout.setLayoutParams(layoutParams);
        // tvName is added before ivBookmark but refers to it by id; RelativeLayout resolves these
        // rules at layout time, so the add order does not matter.
        relativeLayout.addView(tvName = createTvName());
        relativeLayout.addView(ivBookmark = createIvBookmark());
        return relativeLayout;
    }

    private AppCompatTextView createTvName() {
        AppCompatTextView tvName = new AppCompatTextView(context);
        RelativeLayout.LayoutParams tvNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Start and end rules and margins exist from API 17 and follow RTL layouts; older devices
        // fall back to fixed left and right rules.
        if (Build.VERSION.SDK_INT > 16) {
            tvNameParams.addRule(RelativeLayout.START_OF, R.id.ivBookmark);
            tvNameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            tvNameParams.setMarginEnd(ResourceUtils.getPx(R.dimen.activity_horizontal_margin));
        } else {
            tvNameParams.addRule(RelativeLayout.LEFT_OF, R.id.ivBookmark);
            tvNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvNameParams.rightMargin =  ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        }
        // tvName sits between the parent's start and the icon, and is cut to one line with a
        // trailing ellipsis when it would run into the icon.
        tvNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvName.setLayoutParams(tvNameParams);
        tvName.setId(R.id.tvName);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // COMPLEX_UNIT_PX makes the dimension's pixel value apply unchanged, unlike the title's
        // size.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.bookmarks_name_size));
        tvName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedActionCountColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvName.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
        return tvName;
    }


    private ImageView createIvBookmark() {
        ImageView ivBookmark = new ImageView(context);
        // This id must match the one tvName's rules point at, or the name would not stop at the
        // icon.
        ivBookmark.setId(R.id.ivBookmark);
        // The padding makes the touch area larger than the icon itself.
        int paddingDeleteIcon = ResourceUtils.getPx(R.dimen.bookmarks_delete_icon_padding);
        ivBookmark.setPadding(paddingDeleteIcon, paddingDeleteIcon, paddingDeleteIcon, paddingDeleteIcon);
        ivBookmark.setBackgroundResource(ThemeUtils.getResourceFromTheme(context, R.attr.selectableItemBackgroundBorderless));
        ivBookmark.setImageResource(R.drawable.ic_bookmark);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT > 16) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        ivBookmark.setLayoutParams(layoutParams);

        return ivBookmark;
    }

    /**
     * Called from the base constructor; whatever it returns is added as the card's only child.
     */
    public abstract View createFeedContent();

}
