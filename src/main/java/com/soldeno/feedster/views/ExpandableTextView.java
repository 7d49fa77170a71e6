/*
 * Shows a block of text that can be cut to a few lines with a "more" label below it, and expands
 * or collapses with a height animation. setText stores the full source, shortens it with "..." to
 * a remembered cut index or to 300 characters, and sets isRefresh. The next onMeasure measures the
 * text at full length. If the text is too long, it limits it to maxLinesCount, shows the label,
 * records the collapsed height and, once, the character index where the last visible line ends.
 * Tapping the label either swaps in the full text and lets the following onMeasure start the
 * expand animation, or animates at once. Tapping the expanded text collapses it again.
 */
package com.soldeno.feedster.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.feedster.BetterLinkMovementMethod;
import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class ExpandableTextView extends LinearLayout {

    public static final int FEED_MAX_LINES = 4;
    public static final int BOOKMARK_MAX_LINES = 3;

    /**
     * Character cap used when no cut index is known yet; with the three-character ellipsis a
     * 350-character text becomes its first 297 characters plus "...", 300 in all.
     */
    private final int MAX_CHARS = 300;
    private final String ELLIPSIZE = "...";

    private NoScrollTextView tvText;
    private TextView tvMore;

    private int maxLinesCount;
    private String sourceText;
    private Spanned sourceSpannedText;

    /**
     * Heights in pixels that the animations run between; collapseHeight is measured with
     * maxLinesCount lines, while expandHeight is worked out lazily and reset to 0 by every
     * setText.
     */
    private int collapseHeight;
    private int expandHeight;
    /**
     * Line count of the text measured with no line limit during the last refresh measure.
     */
    private int expandLineCount;
    private float textSize;

    /**
     * Set when the more tap swaps in the full text, so the next onMeasure can size and start the
     * expansion.
     */
    private boolean isMoreClick;
    private boolean isHtml;
    private boolean isSpannable;
    private boolean isExpandable;
    private boolean isWithExpandButton;
    /**
     * True after an expandable setText until onMeasure has worked out the collapsed state.
     */
    private boolean isRefresh;
    private boolean isLinkify;

    /**
     * Character index where line maxLinesCount ends, captured once in onMeasure; 0 means not yet
     * known. It is reset only in init, so later setText calls cut to the index found for an
     * earlier text.
     */
    private int textEndIndex;

    public ExpandableTextView(Context context, boolean isWithExpandButton, Boolean isHtml, boolean isExpandable, int maxLinesCount) {
        super(context);
        init(null, isWithExpandButton, isHtml, isExpandable, maxLinesCount, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    public ExpandableTextView(Context context, boolean isWithExpandButton, Boolean isHtml, boolean isExpandable, int maxLinesCount, int textSize, boolean isMediumFont, boolean isLinkify) {
        super(context);
        init(null, isWithExpandButton, isHtml, isExpandable, maxLinesCount, textSize, isMediumFont, isLinkify);
    }

    /**
     * Layout-inflated views always get the expand button, FEED_MAX_LINES, the platform autolink
     * mask (isHtml null) and the preference text size.
     */
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null, true, FEED_MAX_LINES, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null, true, FEED_MAX_LINES, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    /**
     * The isHtml argument here only chooses the link mode of the inner view; the field is reset to
     * false and set per call by setText. Both children must exist before setTextSize, which writes
     * to each.
     */
    private void init(AttributeSet attributeSet, boolean isWithExpandButton, Boolean isHtml, boolean isExpandable, int maxLinesCount, int textSize, boolean isMediumFont, boolean isLinkify) {
        this.isWithExpandButton = isWithExpandButton;
        this.maxLinesCount = maxLinesCount;
        this.textSize = textSize;
        this.isLinkify = isLinkify;
        sourceText = "";
        textEndIndex = 0;
        expandLineCount = 0;
        isMoreClick = false;
        isSpannable = false;
        this.isHtml = false;

        tvText = createNoScrollTextView(isHtml, isLinkify);
        tvMore = createTvMore(isMediumFont);
        setTextSize(textSize);
        if (isExpandable) {
            // Without this listener the label can still appear, but tapping it does nothing.
            tvMore.setOnClickListener(moreClick);
        }

        if (attributeSet != null) {
            final TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);

            // default color is black color text
            int colorText = Color.BLACK;
            // default color is black color "more"
            int colorMore = Color.BLACK;
            colorText = array.getColor(2, colorText);
            colorMore = array.getColor(0, colorMore);
            // In read mode the theme's bookmarks title color replaces the styled label color.
            if(PreferenceManager.getInstance().isReadMode()){
                colorMore = ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(),R.attr.bookmarksTitleMoreColor));
            }

            setTextColor(colorText);
            setMoreColor(colorMore);

            array.recycle();
        }

        setOrientation(VERTICAL);
    }

    private NoScrollTextView createNoScrollTextView(Boolean isHtml, boolean isLinkify) {
        NoScrollTextView tvText = new NoScrollTextView(getContext());

        tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvText.setId(R.id.tvText);
        tvText.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1.0f);
        // setTextDirection exists from API 17, so the check is strictly above JELLY_BEAN (API 16).
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvText.setTextDirection(TEXT_DIRECTION_RTL);
        }
        if (isLinkify) {
            // A null isHtml uses the platform autolink mask; true and false use the helper's HTML
            // or plain linking.
            if (isHtml == null) {
                tvText.setAutoLinkMask(Linkify.ALL);
            } else if (isHtml) {
                BetterLinkMovementMethod.linkifyHtml(tvText);
            } else {
                BetterLinkMovementMethod.linkify(Linkify.ALL, tvText);
            }
        }
        addView(tvText);

        return tvText;
    }

    private TextView createTvMore(boolean isMediumFont) {
        TextView tvMore = new TextView(getContext());
        tvMore.setId(R.id.tvMore);
        tvMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvMore.setText(R.string.feed_expandable_more);
        if (isMediumFont) {
            tvMore.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        // Stays hidden until onMeasure finds the text longer than the limit.
        tvMore.setVisibility(GONE);
        addView(tvMore);

        return tvMore;
    }

    public void setText(final String text, final int textSize, boolean isExpandable, boolean isHtml, boolean isSelectable) {
        this.setText(text, null, textSize, isExpandable, isHtml, isSelectable);
    }

    public void setText(final Spanned spannedText, final int textSize, boolean isExpandable, boolean isHtml, boolean isSelectable) {
        this.setText(null, spannedText, textSize, isExpandable, isHtml, isSelectable);
    }

    /**
     * The string is read when isHtml is false and the Spanned when it is true, so the one matching
     * isHtml must be non-null.
     */
    public void setText(final String newText, final Spanned newSpannedText, final int textSize, boolean isExpandable, boolean isHtml, boolean isSelectable) {
        // Only expandable texts make onMeasure run the collapse check; other text is shown whole.
        isRefresh = isExpandable;
        isSpannable = false;
        expandHeight = 0;

        String text = sourceText = newText;
        Spanned spannedText = sourceSpannedText = newSpannedText;
        this.isHtml = isHtml;
        this.isExpandable = isExpandable;

        if (this.textSize != textSize) {
            setTextSize(textSize);
        }

        if (isExpandable) {
            if (!isHtml) {
                // Example: with textEndIndex 120 and a 200-character text, the first 117
                // characters plus "..." are shown; with no index yet, the 300-character cap
                // applies instead.
                if (textEndIndex != 0 && text.length() > textEndIndex) {
                    text = text.substring(0, textEndIndex - ELLIPSIZE.length()) + ELLIPSIZE;
                } else if (text.length() > MAX_CHARS) {
                    text = text.substring(0, MAX_CHARS - ELLIPSIZE.length()) + ELLIPSIZE;
                }
            } else { // html
                spannedText = ellipsizeSpannedText(spannedText);
            }
        }

        // Clears any fixed height left by an earlier animation so the new text is measured at its
        // own size.
        tvText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        applyText(text, spannedText);
    }

    /**
     * Same cut rules as the plain-text branch; copying the kept part into a SpannableStringBuilder
     * keeps its spans.
     */
    private Spanned ellipsizeSpannedText(Spanned spannedText) {
        if (textEndIndex != 0 && spannedText.length() > textEndIndex) {
            spannedText = new SpannableStringBuilder(spannedText.subSequence(0, textEndIndex - ELLIPSIZE.length())).append(ELLIPSIZE);
        } else if (spannedText.length() > MAX_CHARS) {
            spannedText = new SpannableStringBuilder(spannedText.subSequence(0, MAX_CHARS - ELLIPSIZE.length())).append(ELLIPSIZE);
        }
        return spannedText;
    }

    private void applyText(final String text, final Spanned spannedText) {
        tvText.setText(!isHtml ? text : spannedText);

        // Plain text is linked again after each change of text.
        if (!isHtml && isLinkify) {
            BetterLinkMovementMethod.linkify(Linkify.ALL, tvText);
        }

        // Keeps the collapsed text from taking taps; the collapse listener is attached only once
        // the label is tapped.
        if (isExpandable) {
            unclickable();
        }
    }

    private void unclickable() {
        tvText.setClickable(false);
        tvText.setLongClickable(false);
    }

    /**
     * Builder text is shown as is with no cut, and isSpannable makes the more tap and onMeasure
     * skip the index and length checks.
     */
    public void setText(SpannableStringBuilder sb, final int textSize, boolean isExpandable) {
        isRefresh = isExpandable;
        isSpannable = true;
        expandHeight = 0;
        if (this.textSize != textSize) {
            setTextSize(textSize);
        }
        tvText.setText(sb);
    }

    private OnClickListener moreClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // From now on a tap on the text collapses it.
            tvText.setOnClickListener(view -> collapseText());

            int textLenght = getSourceTextLength();
            // Text cut with "..." must be replaced by the full source before expanding; its height
            // is known only after the next measure, so isMoreClick hands the rest to onMeasure.
            if ((textEndIndex != 0 && textLenght > textEndIndex) || textLenght > MAX_CHARS) {
                if (!isSpannable) {
                    isMoreClick = true;
                    tvText.setText(isHtml ? sourceSpannedText : sourceText);
                    if (!isHtml && isLinkify) {
                        BetterLinkMovementMethod.linkify(Linkify.ALL, tvText);
                    }
                } else {
                    expandText();
                }
            } else {
                // The whole text is already set and only limited by maxLines, so the height from
                // expandLineCount can be used directly.
                expandText();
            }
        }
    };

    private void expandText() {
        // Example: a line height of 40 px and 7 measured lines give 280 px.
        if (expandHeight == 0) {
            expandHeight = (tvText.getLineHeight() * expandLineCount);
        }

        AnimatorUtils.expand(tvText, collapseHeight, expandHeight, -1, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Lifting the line limit at the start lets the growing view draw every line
                // instead of stopping at maxLinesCount.
                tvText.setMaxLines(Integer.MAX_VALUE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                tvMore.setVisibility(View.GONE);
                if (PreferenceManager.getInstance().isShowCollapseTextTooltip()) {
                    // The context must be an Activity whenever this preference is on, or the cast
                    // fails.
                    Tooltip.getInstance().showOnTextTapCollapse((Activity) getContext(), ExpandableTextView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    private void collapseText() {
        // Setting a listener marks the view clickable, so both flags are reset after removing it;
        // in the collapsed state only the label reacts to taps.
        tvText.setOnClickListener(null);
        unclickable();

        AnimatorUtils.collapse(tvText, collapseHeight, expandHeight, -1, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                tvMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (tvMore.getVisibility() == View.GONE) {
                    tvMore.setVisibility(View.VISIBLE);
                }
                // The line limit is restored only after the animation so lines are not cut off
                // while the view shrinks.
                tvText.setMaxLines(maxLinesCount);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Size is in scaled pixels and applies to the text and the label alike.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTextColor(final int color) {
        tvText.setTextColor(color);
        // In read mode links take the text color instead of the default link color.
        if(PreferenceManager.getInstance().isReadMode()){
            tvText.setLinkTextColor(color);
        }
    }

    public void setMoreColor(final int color) {
        tvMore.setTextColor(color);
    }

    private int getSourceTextLength() {
        return isHtml ? sourceSpannedText.length() : sourceText.length();
    }

    /**
     * Returns true when the character at index is a newline or index lies past the end of the
     * source, since result starts as '\n'; onMeasure then leaves textEndIndex at 0.
     */
    private boolean isEmptySymbol(int index) {
        char result = '\n';

        if (isHtml && sourceSpannedText.length() > index) {
            result = sourceSpannedText.charAt(index);
        } else if (!isHtml && sourceText.length() > index) {
            result = sourceText.charAt(index);
        }

        return result == '\n';
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Plain measure when no refresh is pending or the view is gone. After a more tap, the text
        // now holds its full source, so its line count gives the target height, and expandText is
        // posted to run after this layout pass.
        if (!isRefresh || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (isMoreClick) {
                expandHeight = tvText.getLineHeight() * tvText.getLineCount();
                isMoreClick = false;
                tvText.post(this::expandText);
            }
            return;
        }

        // First pass: measure with no line limit and the label hidden to learn the full line
        // count.
        isRefresh = false;
        tvMore.setVisibility(View.GONE);
        tvText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        expandLineCount = tvText.getLineCount();

        int textLenght = getSourceTextLength();
        // Collapses when there are more lines than allowed, or, for non-builder text over 300
        // characters, when no cut index is known or the text exceeds it; && binds tighter than ||,
        // so the second group is one condition.
        if (expandLineCount > maxLinesCount || (textEndIndex == 0 || textLenght > textEndIndex) && textLenght > MAX_CHARS && !isSpannable) {
            tvText.setMaxLines(maxLinesCount);
            if (isWithExpandButton) {
                tvMore.setVisibility(View.VISIBLE);
            }
            // Second pass with the line limit gives the collapsed height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            collapseHeight = tvText.getMeasuredHeight();
            // Records once the character index after the last allowed line, so later cuts land at
            // a line end; getLineEnd takes a zero-based line, hence maxLinesCount - 1.
            if (tvText.getLineCount() >= maxLinesCount && !isSpannable && textEndIndex == 0) {
                int end = tvText.getLayout().getLineEnd(maxLinesCount - 1);

                if (!isEmptySymbol(end)) {
                    textEndIndex = end;
                }
            }
        }
    }
}
