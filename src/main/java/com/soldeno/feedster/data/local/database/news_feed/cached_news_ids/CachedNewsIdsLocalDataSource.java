package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.local.database.entities.Feedly;
import com.soldeno.feedster.data.local.database.entities.Instagram;
import com.soldeno.feedster.data.local.database.entities.Reddit;
import com.soldeno.feedster.data.local.database.entities.Twitter;
import com.soldeno.feedster.data.local.database.entities.Vk;
import com.soldeno.feedster.data.local.database.entities.YouTube;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tracks the ids of posts already shown, with one table per network. The social types are 0
 * YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit and 5 VK. Any other value is ignored by
 * every method here. Every call runs on the calling thread, which must not be the main one.
 */
public class CachedNewsIdsLocalDataSource {

    private static volatile CachedNewsIdsLocalDataSource INSTANCE;

    public static CachedNewsIdsLocalDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (CachedNewsIdsLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CachedNewsIdsLocalDataSource();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Inserts the id only when it is absent, stamped with the current time and marked unread, so
     * repeated calls do not add duplicates.
     */
    public void addCachedId(int socialType, String id) {
        if (!isIdCached(socialType, id)) {
            AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
            long date = Calendar.getInstance().getTimeInMillis();
            switch (socialType) {
                case 0: // YouTube
                    database.getYouTubeDao().addId(new YouTube(id, date, true));
                    break;
                case 1: // Instagram
                    database.getInstagramDao().addId(new Instagram(id, date, true));
                    break;
                case 2: // Twitter
                    database.getTwitterDao().addId(new Twitter(id, date, true));
                    break;
                case 3: // Feedly
                    database.getFeedlyDao().addId(new Feedly(id, date, true));
                    break;
                case 4: // Reddit
                    database.getRedditDao().addId(new Reddit(id, date, true));
                    break;
                case 5: // VK
                    database.getVkDao().addId(new Vk(id, date, true));
                    break;
            }
        }
    }

    public void markCachedId(int socialType, String id, boolean isUnread) {
        AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
        switch (socialType) {
            case 0: // YouTube
                database.getYouTubeDao().markId(id, isUnread);
                break;
            case 1: // Instagram
                database.getInstagramDao().markId(id, isUnread);
                break;
            case 2: // Twitter
                database.getTwitterDao().markId(id, isUnread);
                break;
            case 3: // Feedly
                database.getFeedlyDao().markId(id, isUnread);
                break;
            case 4: // Reddit
                database.getRedditDao().markId(id, isUnread);
                break;
            case 5: // VK
                database.getVkDao().markId(id, isUnread);
                break;
        }
    }

    /**
     * Deletes every stored id whose mark equals isUnread.
     */
    public void deleteCachedIdsByMark(int socialType, boolean isUnread) {
        AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
        switch (socialType) {
            case 0: // YouTube
                database.getYouTubeDao().deleteIds(isUnread);
                break;
            case 1: // Instagram
                database.getInstagramDao().deleteIds(isUnread);
                break;
            case 2: // Twitter
                database.getTwitterDao().deleteIds(isUnread);
                break;
            case 3: // Feedly
                database.getFeedlyDao().deleteIds(isUnread);
                break;
            case 4: // Reddit
                database.getRedditDao().deleteIds(isUnread);
                break;
            case 5: // VK
                database.getVkDao().deleteIds(isUnread);
                break;
        }
    }

    /**
     * The cutoff is now minus periodInDays. Feedly has no case here, so its ids are never removed
     * by date.
     */
    public void deleteCachedIdsByDate(int socialType, int periodInDays) {
        AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
        long date = Calendar.getInstance().getTimeInMillis() - TimeUnit.DAYS.toMillis(periodInDays);
        switch (socialType) {
            case 0: // YouTube
                database.getYouTubeDao().deleteIds(date);
                break;
            case 1: // Instagram
                database.getInstagramDao().deleteIds(date);
                break;
            case 2: // Twitter
                database.getTwitterDao().deleteIds(date);
                break;
            case 4: // Reddit
                database.getRedditDao().deleteIds(date);
                break;
            case 5: // VK
                database.getVkDao().deleteIds(date);
                break;
        }
    }

    public List<Feedly> getFeedlyIds(boolean isUnread) {
        return AppDatabase.getDatabase(CustomApplication.applicationContext).getFeedlyDao().getIds(isUnread);
    }

    /**
     * Returns true when the network's table holds the id, and false for unknown types. The Feedly
     * lookup only matches entries stored with the false mark.
     */
    public boolean isIdCached(int socialType, String id) {
        AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
        switch (socialType) {
            case 0: // YouTube
                return !database.getYouTubeDao().getId(id).isEmpty();
            case 1: // Instagram
                return !database.getInstagramDao().getId(id).isEmpty();
            case 2: // Twitter
                return !database.getTwitterDao().getId(id).isEmpty();
            case 3: // Feedly
                return !database.getFeedlyDao().getId(id, false).isEmpty();
            case 4: // Reddit
                return !database.getRedditDao().getId(id).isEmpty();
            case 5: // VK
                return !database.getVkDao().getId(id).isEmpty();
        }
        return false;
    }

    /**
     * Returns true only for an id stored with the unread mark. An id that was never stored is not
     * unread.
     */
    public boolean isUnread(int socialType, String id) {
        AppDatabase database = AppDatabase.getDatabase(CustomApplication.applicationContext);
        switch (socialType) {
            case 0: // YouTube
                return !database.getYouTubeDao().getId(id, true).isEmpty();
            case 1: // Instagram
                return !database.getInstagramDao().getId(id, true).isEmpty();
            case 2: // Twitter
                return !database.getTwitterDao().getId(id, true).isEmpty();
            case 3: // Feedly
                return !database.getFeedlyDao().getId(id, true).isEmpty();
            case 4: // Reddit
                return !database.getRedditDao().getId(id, true).isEmpty();
            case 5: // VK
                return !database.getVkDao().getId(id, true).isEmpty();
        }
        return false;
    }
}
