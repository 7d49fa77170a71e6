/*
 * Shows text collapsed to a fixed number of lines or a character cap, with a "more" label that
 * animates it open and a tap on the text that animates it closed. setText stores the source text,
 * either a plain String or a Spanned HTML text, cuts it with an ellipsis when asked, and sets
 * isRefresh. The next onMeasure then counts the full lines, caps the lines and shows the label if
 * needed, and records the collapsed height. It also records the character index where the last
 * visible line ends. That index, textEndIndex, outlives later setText calls and drives their
 * ellipsizing. Clicking the label either reloads the uncut text so a later measure pass starts
 * expandText, or expands at once; collapseText runs the animation back using the stored heights.
 */
package com.soldeno.feedster.ui.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldeno.feedster.BetterLinkMovementMethod;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.views.tutoshowcase.Tooltip;
import com.soldeno.feedster.utils.AnimatorUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;

public class ExpandableTextView extends LinearLayout {

    public static final int FEED_MAX_LINES = 4;
    public static final int BOOKMARK_MAX_LINES = 3;
    /**
     * Cap used for ellipsizing while no line-end index is known: a 500-char plain text becomes its
     * first 297 chars plus "...", 300 in total.
     */
    private final int MAX_CHARS = 300;
    private final String ELLIPSIZE = "...";
    private NoScrollTextView tvText;
    private boolean isWithExpandButton;
    private TextView tvMore;
    private boolean isRefresh;
    private int maxLinesCount;
    /**
     * Height of the text view with lines capped, measured in onMeasure; the start point of
     * expansion and the end point of collapse.
     */
    private int collapseHeight;
    /**
     * Zero means "recompute"; expandText then derives it from line height times expandLineCount.
     */
    private int expandHeight;
    /**
     * Zero means no line-end index has been measured yet; once set in onMeasure it is never reset.
     */
    private int textEndIndex;
    private int expandLineCount;
    private float textSize;
    private boolean isExpandable;
    /**
     * Set by moreClick after reloading the full text, so the next non-refresh measure pass
     * computes the full height and starts the expansion.
     */
    private boolean isMoreClick;
    private String sourceText;
    private Spanned sourceSpannedText;
    /**
     * True only after the SpannableStringBuilder setter; then onMeasure caps by line count alone
     * and moreClick always expands directly.
     */
    private boolean isSpannable;
    private boolean isHtml;
    private boolean isLinkify;

    /**
     * Installs the tap-to-collapse listener first, so the expanded text can be closed. If the
     * shown text was cut (longer than textEndIndex, or than MAX_CHARS) it reloads the uncut
     * source; the height of that text is unknown until laid out, so expansion waits for onMeasure.
     * Otherwise it expands right away.
     */
    private OnClickListener moreClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tvText.setOnClickListener(v1 -> collapseText());

            int sourceTextLength = getSourceTextLength();
            // Example: textEndIndex 180 and a 250-char source means the view shows a cut copy, so
            // the full text must be set again before expanding.
            if (((textEndIndex != 0 && sourceTextLength > textEndIndex)
                    || (sourceTextLength > MAX_CHARS)) && !isSpannable) {
                isMoreClick = true;
                ViewUtils.setTextFuture(isHtml ? sourceSpannedText : sourceText, tvText);

                if (!isHtml && isLinkify) {
                    BetterLinkMovementMethod.linkify(Linkify.ALL, tvText);
                }
            } else {
                expandText();
            }
        }
    };

    /**
     * Used for XML inflation: feed line cap, preference text size, expand label, label clickable,
     * medium font and linkify all on.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null, true, FEED_MAX_LINES, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null, true, FEED_MAX_LINES, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    /**
     * linkType null means the auto-link mask, true means HTML links, false means plain-text
     * linkify.
     */
    public ExpandableTextView(Context context, boolean isWithExpandButton, Boolean linkType, boolean showLess, int maxLinesCount) {
        super(context);
        init(null, isWithExpandButton, linkType, showLess, maxLinesCount, PreferenceManager.getInstance().getTextSize(), true, true);
    }

    public ExpandableTextView(Context context, boolean isWithExpandButton, Boolean linkType, boolean showLess, int maxLinesCount,
                              int textSize, boolean isMediumFont, boolean isLinkify) {
        super(context);
        init(null, isWithExpandButton, linkType, showLess, maxLinesCount, textSize, isMediumFont, isLinkify);
    }

    /**
     * Resets all per-text state, so a new instance starts with no source text and no measured
     * line-end index.
     */
    private void init(AttributeSet attrs, boolean isWithExpandButton, Boolean linkType, boolean showLess, int maxLinesCount,
                      int textSize, boolean isMediumFont, boolean isLinkify) {
        this.isWithExpandButton = isWithExpandButton;
        this.maxLinesCount = maxLinesCount;
        this.textSize = textSize;
        this.isLinkify = isLinkify;
        sourceText = "";
        textEndIndex = 0;
        expandLineCount = 0;
        isMoreClick = false;
        isSpannable = false;
        isHtml = false;

        int textColor = 0xFF000000;
        int moreColor = 0xFF000000;

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            textColor = attributes.getColor(R.styleable.ExpandableTextView_etvTextColor, 0xFF000000);
            moreColor = attributes.getColor(R.styleable.ExpandableTextView_etvMoreColor, 0xFF000000);
            // When attrs are given this replaces the constructor's linkType: etvHtmlLinks true
            // selects HTML links, false selects the auto-link mask rather than plain linkify.
            linkType = attributes.getBoolean(R.styleable.ExpandableTextView_etvHtmlLinks, false) ? true : null;
            attributes.recycle();
        }

        // Both children must exist before setTextSize, which sizes both. The text view is added
        // first so it sits above the label in the vertical layout.
        tvText = createNoScrollTextView(linkType, isLinkify);
        tvMore = createTvMore(isMediumFont);
        setTextSize(textSize);

        // With showLess false the label gets no listener, so the text cannot be expanded from it.
        if (showLess) {
            tvMore.setOnClickListener(moreClick);
        }

        // Colors are only applied for XML-inflated views. In read mode the label color comes from
        // the theme attribute instead of etvMoreColor.
        if (attrs != null) {
            setTextColor(textColor);
            setMoreColor(PreferenceManager.getInstance().isReadMode() ?
                    ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)) :
                    moreColor);
        }

        setOrientation(VERTICAL);
    }

    private NoScrollTextView createNoScrollTextView(Boolean linkType, boolean isLinkify) {
        NoScrollTextView noScrollTextView = new NoScrollTextView(getContext());
        noScrollTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noScrollTextView.setId(R.id.tvText);
        noScrollTextView.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1);
        // setTextDirection needs API 17, hence the check above JELLY_BEAN.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            noScrollTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        if (isLinkify) {
            if (linkType == null) {
                noScrollTextView.setAutoLinkMask(Linkify.ALL);
            } else if (linkType) {
                BetterLinkMovementMethod.linkifyHtml(noScrollTextView);
            } else {
                BetterLinkMovementMethod.linkify(Linkify.ALL, noScrollTextView);
            }
        }

        addView(noScrollTextView);
        return noScrollTextView;
    }

    private TextView createTvMore(boolean isMediumFont) {
        TextView tvMore = new TextView(getContext());
        tvMore.setId(R.id.tvMore);
        tvMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvMore.setText(R.string.feed_expandable_more);

        if(isMediumFont) {
            tvMore.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        // Stays hidden until onMeasure finds text over the limits.
        tvMore.setVisibility(GONE);

        addView(tvMore);
        return tvMore;
    }

    public void setText(String value, int textSize, boolean isRefresh, boolean isReadMode) {
        setText(value, null, textSize, isRefresh, false, isReadMode);
    }

    public void setText(Spanned value, int textSize, boolean isRefresh, boolean isReadMode) {
        setText(null, value, textSize, isRefresh, true, isReadMode);
    }

    /**
     * isExpandable follows isRefresh, so only a refreshing call makes applyText turn the text
     * unclickable. The cut uses textEndIndex from an earlier measure when one exists, else
     * MAX_CHARS.
     */
    public void setText(String sourceText, Spanned sourceSpannedText, int textSize, boolean isRefresh, boolean isHtml,
                        boolean isReadMode) {
        this.isRefresh = isRefresh;
        isSpannable = false;
        this.sourceText = sourceText;
        this.sourceSpannedText = sourceSpannedText;
        this.isHtml = isHtml;
        isExpandable = isRefresh;

        if (this.textSize != textSize) {
            setTextSize(textSize);
        }

        if (isRefresh) {
            if (!isHtml) {
                // Ellipsize text
                if (textEndIndex != 0 && sourceText.length() > textEndIndex) {
                    // This assigns the parameter, not the field, so the field keeps the uncut text
                    // that moreClick reloads. Example: textEndIndex 120 gives the first 117 chars
                    // plus "...".
                    sourceText = sourceText.substring(0, textEndIndex - ELLIPSIZE.length()) + ELLIPSIZE;
                } else if (sourceText.length() > MAX_CHARS) {
                    sourceText = sourceText.substring(0, MAX_CHARS - ELLIPSIZE.length()) + ELLIPSIZE;
                }
            } else {
                sourceSpannedText = ellipsizeSpannedText(sourceSpannedText);
            }
        }

        // Resets the height so the next measure uses the new text's natural height.
        tvText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        applyText(sourceText, sourceSpannedText);
    }

    /**
     * Same rules as the plain-text branch; SpannableStringBuilder keeps the spans inside the kept
     * range.
     */
    private Spanned ellipsizeSpannedText(Spanned sourceSpannedText) {
        if (textEndIndex != 0 && sourceSpannedText.length() > textEndIndex) {
            return new SpannableStringBuilder(sourceSpannedText.subSequence(0, textEndIndex - ELLIPSIZE.length()))
                    .append(ELLIPSIZE);
        } else if (sourceSpannedText.length() > MAX_CHARS) {
            return new SpannableStringBuilder(sourceSpannedText.subSequence(0, MAX_CHARS - ELLIPSIZE.length()))
                    .append(ELLIPSIZE);
        }
        return sourceSpannedText;
    }

    private void applyText(String sourceText, Spanned sourceSpannedText) {
        ViewUtils.setTextFuture(isHtml ? sourceSpannedText : sourceText, tvText);

        // Plain text is linkified after it is set, so links are found in the new text.
        if (!isHtml && isLinkify) {
            BetterLinkMovementMethod.linkify(Linkify.ALL, tvText);
        }

        // Taps on a refreshed text do nothing until moreClick's setOnClickListener makes it
        // clickable again.
        if (isExpandable) {
            unclickable();
        }
    }

    private void unclickable() {
        tvText.setClickable(false);
        tvText.setLongClickable(false);
    }

    /**
     * Leaves the source fields and isExpandable as they were; setting isSpannable makes onMeasure
     * skip the character checks and never set textEndIndex.
     */
    public void setText(SpannableStringBuilder value, int textSize, boolean isRefresh) {
        this.isRefresh = isRefresh;
        isSpannable = true;

        if (this.textSize != textSize) {
            setTextSize(textSize);
        }

        ViewUtils.setTextFuture(value, tvText);
    }

    /**
     * Animates from collapseHeight to the full height. Example: line height 20 px and 7 lines
     * gives expandHeight 140. The line cap is lifted at the start so the extra lines draw while
     * growing; the label hides at the end. The tooltip casts the context, so the host context must
     * be an Activity.
     */
    private void expandText() {
        if (expandHeight == 0) {
            expandHeight = tvText.getLineHeight() * expandLineCount;
        }

        AnimatorUtils.expand(tvText, collapseHeight, expandHeight, -1, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvText.setMaxLines(Integer.MAX_VALUE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvMore.setVisibility(GONE);
                if (PreferenceManager.getInstance().isShowCollapseTextTooltip()) {
                    Tooltip.getInstance().showOnTextTapCollapse((Activity) getContext(), ExpandableTextView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Removes the tap listener so one tap starts one collapse. The label appears at the start, and
     * the line cap comes back only at the end so the text stays visible while shrinking.
     */
    private void collapseText() {
        tvText.setOnClickListener(null);
        unclickable();

        AnimatorUtils.collapse(tvText, collapseHeight, expandHeight, -1, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvMore.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tvMore.getVisibility() == GONE) {
                    tvMore.setVisibility(VISIBLE);
                }

                tvText.setMaxLines(maxLinesCount);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Both children use sp units, so label and text scale together with the user's font setting.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setTextColor(int textColor) {
        tvText.setTextColor(textColor);

        // In read mode links take the same color as the text.
        if (PreferenceManager.getInstance().isReadMode()) {
            tvText.setLinkTextColor(textColor);
        }
    }

    public void setMoreColor(int moreColor) {
        tvMore.setTextColor(moreColor);
    }

    private int getSourceTextLength() {
        return isHtml ? sourceSpannedText.length() : sourceText.length();
    }

    /**
     * True for a newline or for an index past the end, since the default symbol is a newline. Used
     * so a line ending on a newline does not become textEndIndex.
     */
    private boolean isEmptySymbol(int index) {
        char symbol = '\n';
        if (isHtml && sourceSpannedText.length() > index) {
            symbol = sourceSpannedText.charAt(index);
        } else if (!isHtml && sourceText.length() > index) {
            symbol = sourceText.charAt(index);
        }

        return symbol == '\n';
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A refresh pass measures once with no line cap to count all lines, then decides whether
        // to collapse.
        if (isRefresh && getVisibility() != GONE) {
            isRefresh = false;
            tvMore.setVisibility(GONE);
            tvText.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            expandLineCount = tvText.getLineCount();
            expandHeight = 0;
            int lengthSourceText = getSourceTextLength();

            // Collapse if there are more lines than the cap, or if non-spannable text is longer
            // than textEndIndex, or, with no index yet, longer than MAX_CHARS. Example: cap 4 and
            // 6 lines means the text is capped.
            if ((expandLineCount > maxLinesCount) || (((textEndIndex != 0 && lengthSourceText > textEndIndex)
                    || (textEndIndex == 0 && lengthSourceText > MAX_CHARS)) && !isSpannable)) {
                tvText.setMaxLines(maxLinesCount);

                // Show MORE
                if (isWithExpandButton) {
                    tvMore.setVisibility(VISIBLE);
                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Second measure with the cap applied gives the collapsed height.
                collapseHeight = tvText.getMeasuredHeight();

                if (tvText.getLineCount() >= maxLinesCount && !isSpannable) {
                    if (textEndIndex == 0) {
                        int lineEndIndex = tvText.getLayout().getLineEnd(maxLinesCount - 1);

                        // Check for empty symbol
                        if (!isEmptySymbol(lineEndIndex)) {
                            textEndIndex = lineEndIndex;
                        }
                    }
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // After moreClick's reload this pass has the full text laid out, so its line count
            // gives the true height. expandText is posted to run after the current layout pass.
            if (isMoreClick) {
                expandHeight = tvText.getLineHeight() * tvText.getLineCount();
                isMoreClick = false;

                tvText.post(() -> expandText());
            }
        }
    }
}
