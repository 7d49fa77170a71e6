/*
 * Supplies the rows of a widget's collection view. Each refresh fetches the widget feed and blocks
 * to load one bitmap for each item's first attachment. Each row is then built as RemoteViews from
 * the cached list and bitmaps. onCreate must run before getCount or getViewAt, because it creates
 * the list and the map they read. onDataSetChanged rebuilds images and then replaces feedItems,
 * and getViewAt matches a row to its bitmap by item id. Subclasses choose the two row layouts and
 * how each Glide request is sized, transformed and resolved.
 */
package com.soldeno.feedster.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.NewsFeedRepository;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.helpers.FeedHelper;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public abstract class BaseFeedsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private int widgetID;
    /**
     * Rows currently shown. Replaced as a whole only when a refresh succeeds.
     */
    private List<FeedItem> feedItems;
    /**
     * Keyed by FeedItem id, so a row finds its bitmap without relying on its position. Items with
     * no entry show no image.
     */
    private Map<String, Bitmap> images;
    /**
     * Subscription of the refresh in progress. It is disposed before a new refresh starts.
     */
    private Disposable disposableFeed;


    public BaseFeedsFactory(final Context context, final Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id extra.
        this.widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        feedItems = new ArrayList<>();
        images = new HashMap<>();
    }

    @Override
    public void onDestroy() {

    }

    // One extra row at the end for the "view more" item
    @Override
    public int getCount() {
        return feedItems.size() + 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv;
        // With 5 feed items, positions 0 to 4 get item rows. Position 5, the extra row counted by
        // getCount, gets the view-more layout.
        if (position < feedItems.size()) {
            FeedItem feedItem = feedItems.get(position);

            rv = new RemoteViews(context.getPackageName(), getBaseViewId());

            initImage(rv, feedItem);
            initTitle(rv, feedItem);
            initName(rv, feedItem);
            // Only a fill-in intent is set here. It is merged into the click template that
            // BaseFeedsProvider sets on the list.
            setOnClickListener(rv, feedItem, R.id.llContainer);
        } else {
            rv = new RemoteViews(context.getPackageName(), getViewMoreId());
            // The view-more row passes null, so its click carries no item.
            setOnClickListener(rv, null, R.id.tvViewMore);
        }
        return rv;
    }

    public abstract int getBaseViewId();

    public abstract int getViewMoreId();

    public abstract Bitmap getImageBitmap(RequestBuilder<Bitmap> requestBuilder) throws ExecutionException, InterruptedException;

    private void initImage(final RemoteViews rv, final FeedItem feedItem) {
        if (images.containsKey(feedItem.getId())) {
            rv.setImageViewBitmap(R.id.ivImage, images.get(feedItem.getId()));
            rv.setViewVisibility(R.id.ivImage, View.VISIBLE);
        } else {
            // Items with no attachment, and items whose bitmap was not cached, hide the image view
            // instead of keeping an image from a reused view.
            rv.setViewVisibility(R.id.ivImage, View.GONE);
        }
    }

    private void initTitle(final RemoteViews rv, final FeedItem feedItem) {
        String title = FeedHelper.parseTitle(feedItem);
        // When the item has no title of its own, the parent post's title is tried next. If both
        // are empty, the title view is hidden.
        if (title.isEmpty()) title = FeedHelper.parseTitle(feedItem.getParentPostItem());
        if (!title.isEmpty()) {
            rv.setTextViewText(R.id.tvTitle, title);
            rv.setViewVisibility(R.id.tvTitle, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.tvTitle, View.GONE);
        }
    }

    private void initName(final RemoteViews rv, final FeedItem feedItem) {
        final int socialTinyBookmarkResId = SocialResources.getSocialTinyBookmarkResourceId(feedItem.getSocialType());
        // The parameters are start/left, top, end/right and bottom drawable ids, with 0 meaning
        // none. An Arabic UI puts the social icon after the name instead of before it.
        if (Utils.isArabicUi()) {
            rv.setTextViewCompoundDrawables(R.id.tvName, 0, 0, socialTinyBookmarkResId, 0);
        } else {
            rv.setTextViewCompoundDrawables(R.id.tvName, socialTinyBookmarkResId, 0, 0, 0);
        }

        rv.setTextViewText(R.id.tvName, FeedHelper.getName(feedItem, true));
    }

    private void setOnClickListener(final RemoteViews rv, final FeedItem feedItem, final int id) {
        final Intent fillInIntent = new Intent();
        // All rows share one click template, so this extra is what tells the clicked item apart.
        fillInIntent.putExtra("FeedItemParam", (Parcelable) feedItem);
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rv.setOnClickFillInIntent(id, fillInIntent);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used: the feed item row and the view-more row.
        return 2;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are simply positions, and hasStableIds reports them as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Disposing the previous refresh keeps two subscriptions from writing feedItems and
        // images.
        RxUtils.dispose(disposableFeed);

        // Read before init() runs. It is true only when SocialsManager was not yet initialized,
        // and it is passed to getFeed as the update-all argument.
        final boolean updateAll = !SocialsManager.isInitialized();

        disposableFeed = SocialsManager
                .init()
                .flatMap(socialsManager -> {
                    // Clears the stored widget feed before the new fetch.
                    socialsManager.feedRemovedAll(NewsFeedRepository.FeedType.WIDGET);
                    return socialsManager
                            .getFeed(true,
                                    null,
                                    null,
                                    false,
                                    Schedulers.from(Runnable::run),
                                    Schedulers.from(Runnable::run),
                                    SocialsManager.WIDGET_FEED_COUNT,
                                    updateAll,
                                    NewsFeedRepository.FeedType.WIDGET, null)
                            .toSingle();
                })
                .map(list -> {
                    // Only the first attachment of each item is loaded.
                    images.clear();
                    for (FeedItem feedItem : list) {
                        if (feedItem.getAttachments().size() > 0) {
                            final RequestBuilder<Bitmap> requestBuilder = Glide
                                    .with(context.getApplicationContext())
                                    .asBitmap()
                                    .load(feedItem.getAttachments().get(0).getImageUrl());

                            // Blocks until Glide delivers the bitmap. An exception goes to the
                            // empty error handler, which leaves feedItems as before while images
                            // holds only the bitmaps loaded so far.
                            final Bitmap bitmap = getImageBitmap(requestBuilder);
                            images.put(feedItem.getId(), bitmap);
                        }
                    }
                    return list;
                })
                .subscribe(list -> {
                    // The list is swapped only after all bitmaps are ready.
                    feedItems.clear();
                    feedItems.addAll(list);
                }, throwable -> {
                });
    }
}
