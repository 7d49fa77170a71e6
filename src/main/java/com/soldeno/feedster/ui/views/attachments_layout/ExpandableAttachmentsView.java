/*
 * Builds, in code, a vertical block with an attachments grid and, below it, a hidden "view more"
 * card that shows how many attachments are left. addAttachments picks one of three layouts by list
 * size: five or fewer go straight to the grid, larger non-expandable lists are laid out in full in
 * slices of five, and larger expandable lists show the first five plus the card. Tapping the card
 * calls addMoreAttachments, which adds the rest of the stored list from index five onward and
 * hides the card. The attachmentItems field links the two calls, so the click only adds items that
 * addAttachments stored.
 */
package com.soldeno.feedster.ui.views.attachments_layout;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAttachmentsView extends LinearLayout {

    /**
     * Number of attachments shown before the rest is collapsed behind the card; the click path
     * also resumes adding from this index.
     */
    private static final int SHOW_MAX_COUNT = 5;

    private AppCompatTextView tvAttachmentsCount;
    private AttachmentsGridLayout attachmentsGridLayout;
    private LinearLayout viewMore;
    private List<AttachmentItem> attachmentItems;
    /**
     * Pixel value read once in init; the cast drops any fraction of the float dimension.
     */
    private int topMargin;

    public ExpandableAttachmentsView(Context context, boolean isDetailed) {
        super(context);
        init(null, isDetailed);
    }

    public ExpandableAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, false);
    }

    public ExpandableAttachmentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, false);
    }

    /**
     * Every constructor runs this. The grid is added before viewMore, so the card sits below the
     * grid in this vertical layout, and building viewMore also sets tvAttachmentsCount.
     */
    private void init(AttributeSet attrs, boolean isDetailed) {
        attachmentsGridLayout = createAttachmentsGrid(isDetailed);
        viewMore = createLlViewMore();
        viewMore.setOnClickListener(viewMoreClick);
        setOrientation(VERTICAL);
        attachmentItems = new ArrayList<>();
        topMargin = (int) getContext().getResources().getDimension(R.dimen.feed_attachments_margin_top);
    }

    private AttachmentsGridLayout createAttachmentsGrid(boolean isDetailed) {
        AttachmentsGridLayout layout = new AttachmentsGridLayout(this.getContext(), isDetailed);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setId(R.id.glAttachments);
        layout.setDividerSize(ResourceUtils.getPx(R.dimen.feed_attachments_divider));
        addView(layout);
        return layout;
    }

    private LinearLayout createLlViewMore() {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setId(R.id.viewMore);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until the expandable branch of addAttachments makes it visible.
        layout.setVisibility(GONE);
        layout.addView(createCardView());
        layout.addView(createDivider());
        addView(layout);
        return layout;
    }

    private CardView createCardView() {
        CardView view = new CardView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int margin = ResourceUtils.getPx(R.dimen.feed_action_margin);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setCardElevation(ResourceUtils.getFloat(R.dimen.feed_attachments_more_elevation));
        view.setCardBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedActionBackgroundColor)));
        view.addView(createLlMore());
        return view;
    }

    private LinearLayout createLlMore() {
        LinearLayout layout = new LinearLayout(getContext());
        int padding = ResourceUtils.getPx(R.dimen.feed_attachments_more_padding);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(createMoreText());
        tvAttachmentsCount = createCountText();
        layout.addView(tvAttachmentsCount);
        return layout;
    }

    private TextView createMoreText() {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setAllCaps(true);
        view.setText(R.string.feed_attachments_count_text);
        view.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedAttachmentsMoreColor)));
        // setTextDirection only exists from API 17, so the SDK check guards the call on older
        // devices.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            view.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
        return view;
    }

    private AppCompatTextView createCountText() {
        AppCompatTextView view = new AppCompatTextView(getContext());
        view.setId(R.id.tvAttachmentsCount);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap goes on the side that faces the "more" text: the right side in an Arabic UI, the
        // left side otherwise.
        if (Utils.isArabicUi()) {
            params.rightMargin = ResourceUtils.getPx(R.dimen.feed_attachments_count_left_margin);
        } else {
            params.leftMargin = ResourceUtils.getPx(R.dimen.feed_attachments_count_left_margin);
        }
        view.setLayoutParams(params);
        view.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedAttachmentsCountColor)));
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return view;
    }

    private View createDivider() {
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getPx(R.dimen.feed_attachments_more_divider)));
        view.setBackground(ContextCompat.getDrawable(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedAttachmentsDivider)));
        return view;
    }

    public AttachmentsGridLayout getAttachmentsGridLayout() {
        return attachmentsGridLayout;
    }

    /**
     * A click always expands with isDetailed set to false and reads the list stored by the last
     * addAttachments call.
     */
    View.OnClickListener viewMoreClick = v -> addMoreAttachments(true, false);

    // Adds the attachments to the grid in rows of five, skipping the first row if it is already shown
    public void addMoreAttachments(boolean notFirstTime, boolean isDetailed) {

        // Trace with notFirstTime true and 12 items: start at index 5, row 1; i = 9 adds items 5
        // to 9 as row 1, then i = 11 adds items 10 and 11 as row 2.
        int startIndex = 0;
        int rowNumber = 0;

        if (notFirstTime) {
            rowNumber++;
            startIndex = SHOW_MAX_COUNT;
        }

        int sliceStart = startIndex;

        for (int i = startIndex; i < attachmentItems.size(); i++) {
            // Slice ends fall where the absolute index plus one is a multiple of 5. This literal
            // only matches startIndex while SHOW_MAX_COUNT is a multiple of five.
            if ((i + 1) % 5 == 0) {
                attachmentsGridLayout.addMoreAttachments(
                        attachmentItems.subList(sliceStart, i + 1),
                        attachmentsGridLayout.getRowCount(),
                        rowNumber,
                        true,
                        isDetailed);
                rowNumber++;
                sliceStart += 5;
            } else if (i == attachmentItems.size() - 1) {
                attachmentsGridLayout.addMoreAttachments(
                        attachmentItems.subList(sliceStart, i + 1),
                        attachmentsGridLayout.getRowCount(),
                        rowNumber, true, isDetailed);
                break;
            }
        }

        // Hidden on every call, even when the loop adds nothing because the list has no more than
        // startIndex items.
        viewMore.setVisibility(GONE);
    }

    public void addAttachments(ArrayList<AttachmentItem> attachmentItems,
                               boolean isExpandable,
                               boolean isNeedMargin,
                               int feedPosition,
                               boolean isDetailed,
                               boolean isPreviewOnly,
                               RequestManager requestManager) {
        // The cast requires the parent to have given this view MarginLayoutParams. The margin is
        // changed in place and only written when it differs from the wanted value.
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        if (isNeedMargin && marginLayoutParams.topMargin != topMargin) {
            marginLayoutParams.topMargin = topMargin;
        } else if (!isNeedMargin && marginLayoutParams.topMargin != 0) {
            marginLayoutParams.topMargin = 0;
        }

        attachmentsGridLayout.setRequestManager(requestManager);

        // With exactly five items the whole list goes to the grid and the card stays hidden.
        if (attachmentItems.size() <= SHOW_MAX_COUNT) {
            attachmentsGridLayout.addAttachments(attachmentItems, feedPosition, isDetailed, isPreviewOnly);
            viewMore.setVisibility(GONE);
        } else if (attachmentItems.size() > SHOW_MAX_COUNT && !isExpandable) {
            // Keeps the caller's list itself, not a copy. This path goes through the grid's
            // addMoreAttachments, which is given neither feedPosition nor isPreviewOnly.
            this.attachmentItems = attachmentItems;
            addMoreAttachments(false, isDetailed);
        } else {
            this.attachmentItems = attachmentItems;
            // subList is a view of the first five items. With 8 items the card count becomes 8 - 5
            // = 3.
            List<AttachmentItem> subList = attachmentItems.subList(0, SHOW_MAX_COUNT);
            attachmentsGridLayout.addAttachments(subList, feedPosition, isDetailed, isPreviewOnly);
            setAttachmentsMoreCount(attachmentItems.size() - subList.size());
            viewMore.setVisibility(VISIBLE);
        }
    }

    public void setOnAttachmentClickListener(IAttachmentsView listener) {
        attachmentsGridLayout.setOnAttachmentClickListener(listener);
    }

    private void setAttachmentsMoreCount(int count) {
        // The shown text is the feed_attachments_plus string followed by the count, set through
        // ViewUtils.setTextFuture.
        ViewUtils.setTextFuture(getResources().getString(R.string.feed_attachments_plus) + count, tvAttachmentsCount);
    }
}
