/*
 * Watches a RecyclerView's scrolling to drive three things: showing or hiding a scroll-to-top
 * button through IFab, reporting completely visible item positions as they are first reached, and
 * asking an OnLoadListener for more data near the end of the list. onScrolled only records the
 * latest vertical delta. onScrollStateChanged reads the layout manager's visible range and makes
 * every decision, using that delta for direction. Positions reach lastItemVisible through a
 * PublishSubject on an io scheduler thread, while firstItemVisible is called directly on the
 * calling thread. State can be saved to and restored from a Bundle.
 */
package com.soldeno.feedster;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.interfaces.IFab;
import com.soldeno.feedster.utils.ListUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class FeedScrollListener extends RecyclerView.OnScrollListener {
    @Nullable
    private IFab iFab;
    @Nullable
    private OnVisibleItemListener visibleItemListener;
    private final String SAVED_LAST_VISIBLE_POS = "LastVisiblePos";
    private final String SAVED_FAB_STATE_IS_HIDDEN = "IsHidden";
    private final String SAVED_LOAD_STATE_IS_NEED_LOAD = "IsNeedLoad";
    /**
     * The last vertical delta from onScrolled. Positive values mean the list moved toward later
     * items, and only a value of zero or less lets the button appear.
     */
    private int dy;
    private OnLoadListener loadListener;
    /**
     * How many items before the last one loading starts. For example, with 50 items and a value of
     * 5, a load is requested once position 44 or later is visible.
     */
    private int startLoadFromEndPos;
    /**
     * Stays true after onLoad returns false, so the next state change asks again even when the
     * list is far from the end.
     */
    private boolean isNeedLoad;
    private boolean isHidden;
    private boolean isScrollToTopVisible;
    /**
     * Highest position already reported as completely visible, with -1 for none. It only grows in
     * checkItemsVisibility and is lowered by removedItems, resetLastVisibleItemPos or a restore.
     */
    private int lastCompletelyVisibleItemPos;
    private PublishSubject<Integer> publishSubject;
    private Disposable disposable;

    public FeedScrollListener(OnLoadListener loadListener, int startLoadFromEndPos) {
        this.loadListener = loadListener;
        this.startLoadFromEndPos = startLoadFromEndPos;
        this.isNeedLoad = false;
        this.isHidden = true;
        this.lastCompletelyVisibleItemPos = -1;
        this.publishSubject = PublishSubject.create();
        // An exception thrown by the listener reaches the empty error handler and ends this
        // subscription, so later positions are no longer delivered.
        disposable = publishSubject
                .observeOn(Schedulers.io())
                .subscribe(visibleItem -> {
                    // The field is read once into a local because it is written from other threads
                    // while this runs on the io scheduler.
                    OnVisibleItemListener listener = visibleItemListener;
                    if (listener != null) {
                        listener.lastItemVisible(visibleItem);
                    }
                }, e -> {
                });
    }

    public void onDestroy() {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        publishSubject = null;
        loadListener = null;
        visibleItemListener = null;
        iFab = null;
    }

    public void onSaveState(Bundle bundle) {
        bundle.putInt(SAVED_LAST_VISIBLE_POS, lastCompletelyVisibleItemPos);
        bundle.putBoolean(SAVED_FAB_STATE_IS_HIDDEN, isHidden);
        bundle.putBoolean(SAVED_LOAD_STATE_IS_NEED_LOAD, isNeedLoad);
    }

    public void onRestoreState(Bundle savedInstanceState) {
        lastCompletelyVisibleItemPos = savedInstanceState.getInt(SAVED_LAST_VISIBLE_POS, -1);
        isHidden = savedInstanceState.getBoolean(SAVED_FAB_STATE_IS_HIDDEN, true);
        isNeedLoad = savedInstanceState.getBoolean(SAVED_LOAD_STATE_IS_NEED_LOAD, false);
    }

    public void removedItems(int count) {
        // Shifts the marker back by count. For example, 20 with count 3 becomes 17, so positions
        // 18 to 20 are reported again once they are completely visible.
        lastCompletelyVisibleItemPos -= count;
    }

    public void resetLastVisibleItemPos() {
        lastCompletelyVisibleItemPos = -1;
    }

    public void setiFab(IFab iFab) {
        this.iFab = iFab;
    }

    public void setVisibleItemListener(OnVisibleItemListener listener) {
        visibleItemListener = listener;
    }

    public int getLastCompletelyVisibleItemPos() {
        return lastCompletelyVisibleItemPos;
    }

    public void setScrollToTopVisible(boolean isVisible) {
        isScrollToTopVisible = isVisible;
    }

    public boolean isFabHidden() {
        return isHidden;
    }

    public void scrollToTopVisibilityChanged(boolean isVisible) {
        this.isScrollToTopVisible = isVisible;

        // Hiding happens at once. Setting dy to 1 on becoming visible blocks showing until a later
        // scroll delta of zero or less arrives.
        if (!isVisible) {
            hideFabScroll();
        } else {
            dy = 1;
        }
    }

    public void hideFabScroll() {
        // Guarded by the current state and by iFab, so repeated calls do nothing. Without an iFab,
        // isHidden is left as it is.
        if (!isHidden && iFab != null) {
            isHidden = true;
            iFab.hideFabScrollToTop();
        }
    }

    public void showFabScroll() {
        if (isHidden && iFab != null) {
            isHidden = false;
            iFab.showFabScrollToTop();
        }
    }

    /**
     * Advances the marker when the completely visible position passes it. Otherwise it acts only
     * when no item is completely visible and exactly one item is partly visible beyond the marker,
     * which then counts as seen. For example, with marker 4, first and last at 7 and completely
     * visible -1, the marker becomes 7 and positions 5, 6 and 7 are emitted.
     */
    private void checkItemsVisibility(int firstVisibleItemPos, int lastVisibleItemPos, int lastCompletelyVisibleItemPos) {
        int previousPos = this.lastCompletelyVisibleItemPos;
        if (previousPos < lastCompletelyVisibleItemPos) {
            this.lastCompletelyVisibleItemPos = lastCompletelyVisibleItemPos;
        } else if (lastCompletelyVisibleItemPos != -1 || firstVisibleItemPos != lastVisibleItemPos || previousPos >= firstVisibleItemPos) {
            return;
        } else {
            this.lastCompletelyVisibleItemPos = firstVisibleItemPos;
        }

        // report every position that became visible since the previous check
        for (int i = previousPos + 1; i <= this.lastCompletelyVisibleItemPos; ++i) {
            publishSubject.onNext(i);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        int firstVisibleItemPos = ListUtils.findFirstVisibleItemPosition(recyclerView.getLayoutManager());
        int lastVisibleItemPos = ListUtils.findLastVisibleItemPosition(recyclerView.getLayoutManager());

        if (iFab != null) {
            // Showing needs the first visible position to be at least 10, the last delta to be
            // zero or less, and scroll-to-top to be enabled. Hiding happens when any of these
            // fails or there is no layout manager.
            if (isHidden && recyclerView.getLayoutManager() != null && firstVisibleItemPos >= 10 && dy <= 0 && isScrollToTopVisible) {
                showFabScroll();
            } else if ((!isHidden && (firstVisibleItemPos < 10 || !isScrollToTopVisible || dy > 0)) || recyclerView.getLayoutManager() == null) {
                hideFabScroll();
            }
        }
        if (publishSubject != null) {
            checkItemsVisibility(firstVisibleItemPos, lastVisibleItemPos, ListUtils.findLastCompletelyVisibleItemPosition(recyclerView.getLayoutManager()));
        }
        if (visibleItemListener != null) {
            visibleItemListener.firstItemVisible(firstVisibleItemPos);
        }

        int lastItemPos = recyclerView.getLayoutManager().getItemCount() - 1;
        // Lists with zero or one item never trigger a load.
        if (lastItemPos > 0 && !(lastVisibleItemPos < lastItemPos - startLoadFromEndPos && !isNeedLoad)) {
            isNeedLoad = true;
            // A true result clears the flag. A false result leaves it set, so every later state
            // change calls onLoad again.
            if (loadListener != null && loadListener.onLoad()) {
                isNeedLoad = false;
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.dy = dy;
    }

    public interface OnLoadListener {
        boolean onLoad();
    }

    public interface OnVisibleItemListener {
        void firstItemVisible(int position);

        /**
         * Empty by default, so implementers may handle only firstItemVisible.
         */
        default void lastItemVisible(int position) {
        }
    }
}
