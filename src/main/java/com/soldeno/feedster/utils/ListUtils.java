/*
 * Computes spacing and margins for feed cards and finds visible item positions across the app's
 * linear and staggered layout managers. Dimension values are read from resources once and cached
 * in static fields, with 0 meaning "not yet loaded". Card padding is the exception: only
 * setCardCompatPadding sets it, so margins that include it count it as 0 until that method has
 * run.
 */
package com.soldeno.feedster.utils;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldeno.feedster.CustomLinearLayoutManager;
import com.soldeno.feedster.CustomStaggeredGridLayoutManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

public class ListUtils {

	/**
	 * A resource value that really is 0 is re-read on every call.
	 */
	private static int gridSpacing;
	private static int cardPadding;
	private static int linearCardMargin;
	private static int linearBookmarkCardMargin;

	public static int getHalfGridSpacing() {
		if (gridSpacing == 0) {
			gridSpacing = ResourceUtils.getPx(R.dimen.feed_list_grid_spacing);
		}

		return gridSpacing / 2;
	}

	/**
	 * Padding is the card's maximum elevation rounded up, because offset is 0 and the cosine term
	 * adds nothing, e.g. 2.5 gives 3. The first card measured fixes the value for the rest of the
	 * process.
	 */
	public static int setCardCompatPadding(CardView card) {
		if (cardPadding == 0) {
			double maxRadius = card.getMaxCardElevation();
			double offset = 0;

			double padding = maxRadius + (1 - Math.cos(Math.toRadians(45))) * offset;

			cardPadding = (int) Math.ceil(padding);
		}
		return cardPadding;
	}

	public static int getCardPadding() {
		return cardPadding;
	}

	public static int getCardMargin() {
		if (linearCardMargin == 0) {
			linearCardMargin = ResourceUtils.getPx(R.dimen.feed_card_horizontal_margin);
		}

		return linearCardMargin;
	}

	public static int getBookmarkCardMargin() {
		if (linearBookmarkCardMargin == 0) {
			linearBookmarkCardMargin = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);
		}

		return linearBookmarkCardMargin;
	}

	/**
	 * Grid margin is three half spacings plus padding on both sides, e.g. spacing 8 and padding 3
	 * give 4*3 + 3*2 = 18. Non-grid styles use the linear margin.
	 */
	public static int getGridMargin() {
		return isGridFeedStyle() ? getHalfGridSpacing() * 3 + getCardPadding() * 2 : getLinearListMargin();
	}

	public static int getLinearListMargin() {
		// A margin of 0 or less gives 0 without adding padding; otherwise, e.g., margin 16 and
		// padding 3 give 16*2 + 3*2 = 38.
		return getCardMargin() <= 0 ? 0 : getCardMargin() * 2 + getCardPadding() * 2;
	}

	public static int getLinearBookmarksListMargin() {
		return getBookmarkCardMargin() <= 0 ? 0 : getBookmarkCardMargin() * 2 + getCardPadding() * 2;
	}

	public static boolean isGridFeedStyle() {
		int currentFeedListView = PreferenceManager.getInstance().getFeedListView();
		// Grid-based feed list styles
		return currentFeedListView == 1 ||
				currentFeedListView == 4;
	}

	/**
	 * Returns -1 for a null manager. Any manager other than the custom linear one is cast to
	 * StaggeredGridLayoutManager, and the first span's position is returned.
	 */
	public static int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager == null) {
			return -1;
		}

		int pos = -1;
		if (layoutManager instanceof CustomLinearLayoutManager) {
			pos = ((CustomLinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		} else {
			// An array sized for two spans is passed in, and the array the call returns is the one
			// that is read.
			int[] firstVisibleItemPositions = new int[2];
			firstVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstVisibleItemPositions);
			if (firstVisibleItemPositions.length > 0) {
				pos = firstVisibleItemPositions[0];
			}
		}
		return pos;
	}
	
	/**
	 * Requires a non-null manager; a manager that is not the custom linear one must be a
	 * CustomStaggeredGridLayoutManager.
	 */
	public static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
		int pos = -1;
		if (layoutManager instanceof CustomLinearLayoutManager) {
			pos = ((CustomLinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else {
			int[] lastVisibleItemPositions = new int[2];
			lastVisibleItemPositions = ((CustomStaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastVisibleItemPositions);
			if (lastVisibleItemPositions.length > 0) {
				pos = lastVisibleItemPositions[0];
			}
		}
		return pos;
	}
	
	public static int findLastCompletelyVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
		int pos = -1;
		if (layoutManager instanceof CustomLinearLayoutManager) {
			pos = ((CustomLinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
		} else {
			int[] lastVisibleItemPositions = new int[2];
			lastVisibleItemPositions = ((CustomStaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(lastVisibleItemPositions);
			if (lastVisibleItemPositions.length > 0) {
				// Takes the last span's entry, while the other two lookups take the first.
				pos = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
			}
		}
		return pos;
	}

}
