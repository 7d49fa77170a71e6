/*
 * Publishes a feed widget and relays taps on its rows. On update, each widget gets a layout whose
 * list is backed by the subclass's service and whose rows share one broadcast template. A tapped
 * row's broadcast comes back to onReceive, which opens BaseActivity with the row's extras and
 * records an analytics event. Subclasses supply the layout, service and provider classes.
 */
package com.soldeno.feedster.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.soldeno.feedster.Constants;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.utils.AnalyticUtils;

public abstract class BaseFeedsProvider extends AppWidgetProvider {

    /**
     * Action the click template sets, and the action onReceive checks for.
     */
    final String ACTION_ON_CLICK = "com.soldeno.feedster.ui.widget.item_on_click";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // A new RemoteViews is built for every widget id, so each widget's adapter intent carries
        // its own id.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());

        setList(remoteViews, context, appWidgetId);
        setListClick(remoteViews, context, appWidgetId);

        remoteViews.setEmptyView(R.id.lvFeeds, R.id.flFeedsEmptyView);
        // Each update scrolls the list back to its first row.
        remoteViews.setScrollPosition(R.id.lvFeeds,0);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // Tells the host to call the factory's onDataSetChanged, so the feed is reloaded on every
        // update.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvFeeds);
    }

    public abstract Class<?> getProviderClass();

    public abstract int getLayoutId();

    public abstract Class<?> getServiceClass();

    private void setList(final RemoteViews remoteViews, final Context context, final int appWidgetId) {
        final Intent adapter = new Intent(context, getServiceClass());
        // BaseFeedsFactory's constructor reads this widget id.
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViews.setRemoteAdapter(R.id.lvFeeds, adapter);
    }

    private void setListClick(final RemoteViews remoteViews, final Context context, final int appWidgetId) {
        final Intent onClickIntent = new Intent(context, getProviderClass());
        onClickIntent.setAction(ACTION_ON_CLICK);
        // One template serves all rows. The host merges in each row's fill-in intent, so the
        // broadcast arrives carrying that row's FeedItem extra.
        final PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, 0);
        remoteViews.setPendingIntentTemplate(R.id.lvFeeds, onClickPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Other broadcasts, such as update requests, are handled only by super.onReceive.
        if (intent.getAction().equalsIgnoreCase(ACTION_ON_CLICK)) {
            final Intent mainActivityIntent = new Intent(context, BaseActivity.class);
            // Copies the extras of the merged broadcast, including FeedItemParam, but not its
            // action or flags.
            mainActivityIntent.putExtras(intent);
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
            // request code 0, so each click delivers its own item.
            final PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                mainActivityPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e("BaseFeedsProvider Err", "" + e);
            }

            // The event is recorded even when send failed.
            AnalyticUtils.event(Constants.Event.WIDGET_ITEM_CLICK.name());
        }
    }
}
