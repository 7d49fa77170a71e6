/*
 * Shows a feed item's attachments in a vertical layout that holds a grid and, below it, a hidden
 * "more" card showing how many items are left. addAttachments is the entry point: it sets the top
 * margin, passes the Glide request manager to the grid, and then either shows every item, shows
 * all of them in groups of five, or shows the first five plus the card. Tapping the card calls
 * addMoreAttachments, which adds the rest from attachmentItems in groups of five and hides the
 * card. The grid and the card are built once by the constructors and reused on each call.
 */
package com.soldeno.feedster.views.attachments_layout;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAttachmentsView extends LinearLayout {
    /**
     * Top margin in pixels, read once from resources; addAttachments applies it only when the
     * caller asks for a margin.
     */
    private int topMargin;
    private AttachmentsGridLayout attachmentsGridLayout;
    private LinearLayout viewMore;
    private TextView tvAttachmentsCount;
    /**
     * Full list from the last addAttachments call that had more than five items;
     * addMoreAttachments reads it in groups of five.
     */
    private ArrayList<AttachmentItem> attachmentItems;

    public ExpandableAttachmentsView(Context context, boolean isDetailed) {
        super(context);
        init(null, isDetailed);
    }

    public ExpandableAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, false);
    }

    public ExpandableAttachmentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, false);
    }

    /**
     * Every constructor ends here. The grid is added before the "more" card, so in this vertical
     * layout the card always sits below the grid.
     */
    private void init(AttributeSet attrs, boolean isDetailed) {
        attachmentsGridLayout = createAttachmentsGrid(isDetailed);
        viewMore = createLlViewMore();
        // viewMoreClick is a field initializer, so it has already run before the constructor body
        // calls init and is not null here.
        viewMore.setOnClickListener(viewMoreClick);//add click listener here
        setOrientation(VERTICAL);
        // Starts empty, so addMoreAttachments before any addAttachments call loops zero times and
        // only hides the card.
        attachmentItems = new ArrayList<>();
        topMargin = (int) getContext().getResources().getDimension(R.dimen.feed_attachments_margin_top);
    }

    private AttachmentsGridLayout createAttachmentsGrid(boolean isDetailed) {
        AttachmentsGridLayout attachmentsGridLayout = new AttachmentsGridLayout(getContext(), isDetailed);
        attachmentsGridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        attachmentsGridLayout.setId(R.id.glAttachments);
        int divProperties = ResourceUtils.getPx(R.dimen.feed_attachments_divider);
        attachmentsGridLayout.setDividerSize(divProperties);
        addView(attachmentsGridLayout);
        return attachmentsGridLayout;
    }

    private LinearLayout createLlViewMore() {
        LinearLayout llViewMore = new LinearLayout(getContext());
        llViewMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llViewMore.setId(R.id.viewMore);
        llViewMore.setOrientation(VERTICAL);
        // Stays hidden until addAttachments finds more than five items with expansion enabled.
        llViewMore.setVisibility(GONE);
        CardView cardViewMore = createCardView();
        llViewMore.addView(cardViewMore);
        View divider = createDivider();
        llViewMore.addView(divider);
        addView(llViewMore);
        return llViewMore;
    }

    private CardView createCardView() {
        CardView cardViewMore = new CardView(getContext());
        LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardViewParams.gravity = Gravity.CENTER;
        int margin = ResourceUtils.getPx( R.dimen.feed_action_margin);
        cardViewParams.setMargins(margin, margin, margin, margin);
        cardViewMore.setLayoutParams(cardViewParams);
        float cardElevation = ResourceUtils.getFloat(R.dimen.feed_attachments_more_elevation);
        cardViewMore.setCardElevation(cardElevation);
        int cardBackgroundTheme = R.attr.feedActionBackgroundColor;
        cardViewMore.setCardBackgroundColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), cardBackgroundTheme)));
        LinearLayout llMore = createLlMore();
        cardViewMore.addView(llMore);
        return cardViewMore;
    }

    private LinearLayout createLlMore() {
        LinearLayout llMore = new LinearLayout(getContext());

        int padding = ResourceUtils.getPx(R.dimen.feed_attachments_more_padding);
        llMore.setPadding(padding, padding, padding, padding);
        llMore.setGravity(Gravity.CENTER);
        llMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llMore.setOrientation(HORIZONTAL);

        TextView more = createMoreText();
        llMore.addView(more);

        // Kept in a field so setAttachmentsMoreCount can update the remaining count later without
        // searching the view tree.
        tvAttachmentsCount = createCountText();
        llMore.addView(tvAttachmentsCount);
        return llMore;
    }

    private TextView createMoreText() {
        TextView tvMoreText = new TextView(getContext());
        tvMoreText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tvMoreText.setAllCaps(true);
        tvMoreText.setText(R.string.feed_attachments_count_text);
        tvMoreText.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedAttachmentsMoreColor)));
        // Setting the text direction needs API 17 or later, so older devices keep the default
        // direction even in an Arabic UI.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvMoreText.setTextDirection(TextView.TEXT_DIRECTION_RTL);
        }

        return tvMoreText;
    }

    private TextView createCountText() {
        TextView tvCountText = new TextView(getContext());
        tvCountText.setId(R.id.tvAttachmentsCount);
        LinearLayout.LayoutParams tvAttachmentsCountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap goes on the side that faces the "more" label, which is the right side in an
        // Arabic UI and the left side otherwise.
        if (Utils.isArabicUi()) {
            tvAttachmentsCountParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_attachments_count_left_margin);
        } else {
            tvAttachmentsCountParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_attachments_count_left_margin);
        }
        tvCountText.setLayoutParams(tvAttachmentsCountParams);
        tvCountText.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedAttachmentsCountColor)));
        tvCountText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        return tvCountText;
    }

    private View createDivider() {
        int dividerTheme = R.attr.feedAttachmentsDivider;
        View divider = new View(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getPx(R.dimen.feed_attachments_more_divider)));
        divider.setBackground(ContextCompat.getDrawable(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), dividerTheme)));
        return divider;
    }

    public AttachmentsGridLayout getAttachmentsGridLayout() {
        return attachmentsGridLayout;
    }

    /**
     * Adds items to the grid in groups of five, each group in the next column index, at the grid's
     * current row count. When expandable, it skips the first five already shown and starts at
     * column 1. Example with 12 items, expandable: i=9 adds 5..9 in column 1, then i=11 is the
     * last index and adds 10..11 in column 2. With 12 items, not expandable: 0..4 in column 0,
     * 5..9 in column 1, 10..11 in column 2.
     */
    public void addMoreAttachments(boolean isExpandable, boolean isDetailed) {
        int first = 0;
        int column = 0;
        int count = 0;
        if (isExpandable) {
            first = 5;
            column = 1;
            count = 5;
        }
        int last = attachmentItems.size();
        for (int i = count; i < last; i++) {
            // A full group ends at every fifth index. The else branch handles a shorter final
            // group, so a size that is a multiple of five never reaches it.
            if ((i + 1) % 5 == 0) {
                attachmentsGridLayout.addMoreAttachments(attachmentItems.subList(first, i + 1),
                        attachmentsGridLayout.getRowCount(), column, true, isDetailed);
                first = first + 5;
                column++;
            } else if (i == attachmentItems.size() - 1) {
                attachmentsGridLayout.addMoreAttachments(attachmentItems.subList(first, i + 1),
                        attachmentsGridLayout.getRowCount(), column, true, isDetailed);
                break;
            }

        }
        // Hidden in every case, because after this call no items are left unshown.
        viewMore.setVisibility(GONE);
    }

    public void addAttachments(ArrayList<AttachmentItem> itemList, boolean isExpandable,
                               boolean isNeedMargin, int feedPosition, boolean isDetailed, RequestManager requestManager) {
        // The cast needs this view to already have margin-capable layout params from its parent,
        // or it throws. The margin is written only when it differs from the wanted value.
        MarginLayoutParams lpRlContainer = (MarginLayoutParams) this.getLayoutParams();
        if (isNeedMargin && lpRlContainer.topMargin != topMargin) {
            lpRlContainer.topMargin = topMargin;
        } else if (!isNeedMargin && lpRlContainer.topMargin != 0) {
            lpRlContainer.topMargin = 0;
        }

        attachmentsGridLayout.setRequestManager(requestManager);
        // Five or fewer items fit without a "more" card, and attachmentItems is left as it was.
        if (itemList.size() <= 5) {
            attachmentsGridLayout.addAttachments(itemList, feedPosition, isDetailed);
            viewMore.setVisibility(GONE);

            return;
        }
        // Without expansion, all items are shown at once through the grouping path, starting at
        // index 0 and column 0.
        if (itemList.size() > 5 && !isExpandable) {
            attachmentItems = itemList;
            addMoreAttachments(false, isDetailed);
            return;
        }
        // Expandable case: the list is kept for the card's click handler, and only the first five
        // items are shown for now.
        attachmentItems = itemList;
        List<AttachmentItem> subList = itemList.subList(0, 5);
        attachmentsGridLayout.addAttachments(subList, feedPosition, isDetailed);
        // For 12 items, the card reads the plus string followed by 7.
        setAttachmentsMoreCount(itemList.size() - subList.size());
        viewMore.setVisibility(VISIBLE);
    }

    public void setOnAttachmentClickListener(IAttachmentsView iAttachmentsView) {
        attachmentsGridLayout.setOnAttachmentClickListener(iAttachmentsView);
    }

    private void setAttachmentsMoreCount(int count) {
        String countText = getResources().getString(R.string.feed_attachments_plus) + count;
        tvAttachmentsCount.setText(countText);
    }

    /**
     * Expands from index 5 onward, matching the five items shown by the expandable branch of
     * addAttachments.
     */
    View.OnClickListener viewMoreClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ExpandableAttachmentsView.this.addMoreAttachments(true, false);
        }
    };
}
