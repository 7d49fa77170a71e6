/*
 * Keeps one table of post ids per network in AppDatabase. The DAO is chosen by an int socialType:
 * 0 YouTube, 1 Instagram, 2 Twitter, 3 Feedly, 4 Reddit, 5 VK. Ids are added with the current time
 * and a true mark, can be re-marked, and can be purged either by mark or by age. isIdCached
 * reports whether an id is present, and addCachedId relies on it to skip duplicates. Every method
 * gets the database through the application context, and any type outside 0 to 5 falls through its
 * switch untouched, so isIdCached returns false for it.
 */
package com.soldeno.feedster.socials;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.database.entities.Feedly;
import com.soldeno.feedster.database.entities.Instagram;
import com.soldeno.feedster.database.entities.Reddit;
import com.soldeno.feedster.database.entities.Twitter;
import com.soldeno.feedster.database.entities.Vk;
import com.soldeno.feedster.database.entities.YouTube;
import com.soldeno.feedster.managers.SocialsPreferenceManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PostsFilter {

    /**
     * Looks the id up first and inserts only when it is absent. The new row holds the id, the
     * current epoch time in milliseconds and true as its mark.
     */
    protected void addCachedId(int socialType, String id) {
        if (!isIdCached(socialType, id)) {
            switch (socialType) {
                case 0: // YouTube
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getYouTubeDao().addId(new YouTube(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
                case 1: // Instagram
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getInstagramDao().addId(new Instagram(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
                case 2: // Twitter
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getTwitterDao().addId(new Twitter(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
                case 3: // Feedly
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getFeedlyDao().addId(new Feedly(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
                case 4: // Reddit
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getRedditDao().addId(new Reddit(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
                case 5: // VK
                    AppDatabase.getDatabase(CustomApplication.applicationContext)
                            .getVkDao().addId(new Vk(id, Calendar.getInstance().getTimeInMillis(), true));
                    break;
            }
        }
    }

    /**
     * Updates the mark of an id in the network's table. For Twitter, marking an id with isUnread
     * false also updates the stored max feed id when the new id is smaller than it, or when
     * nothing has been stored yet (0).
     */
    public void markCachedId(int socialType, String id, boolean isUnread) {
        switch (socialType) {
            case 0: // YouTube
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getYouTubeDao().markId(id, isUnread);
                break;
            case 1: // Instagram
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getInstagramDao().markId(id, isUnread);
                break;
            case 2: // Twitter
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getTwitterDao().markId(id, isUnread);
                if (!isUnread) {
                    // Twitter ids must be numeric strings; otherwise Long.valueOf throws
                    // NumberFormatException. Example: with 500 stored, id "420" replaces it and id
                    // "600" does not.
                    long newId = Long.valueOf(id);
                    if (SocialsPreferenceManager.getInstance().getTwitterMaxFeedId() > newId ||
                            SocialsPreferenceManager.getInstance().getTwitterMaxFeedId() == 0) {
                        SocialsPreferenceManager.getInstance().setTwitterMaxFeedId(newId);
                    }
                }
                break;
            case 3: // Feedly
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getFeedlyDao().markId(id, isUnread);
                break;
            case 4: // Reddit
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getRedditDao().markId(id, isUnread);
                break;
            case 5: // VK
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getVkDao().markId(id, isUnread);
                break;
        }
    }

    /**
     * Passes the mark to the boolean deleteIds overload, which removes the network's ids carrying
     * that mark.
     */
    protected void deleteCachedIdsByMark(int socialType, boolean isUnread) {
        switch (socialType) {
            case 0: // YouTube
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getYouTubeDao().deleteIds(isUnread);
                break;
            case 1: // Instagram
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getInstagramDao().deleteIds(isUnread);
                break;
            case 2: // Twitter
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getTwitterDao().deleteIds(isUnread);
                break;
            case 3: // Feedly
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getFeedlyDao().deleteIds(isUnread);
                break;
            case 4: // Reddit
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getRedditDao().deleteIds(isUnread);
                break;
            case 5: // VK
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getVkDao().deleteIds(isUnread);
                break;
        }
    }

    /**
     * The cutoff is now minus periodInDays; for example, 7 days is 604,800,000 ms before now. It
     * goes to the long deleteIds overload. This method has no Feedly (3) case, so Feedly ids stay
     * untouched.
     */
    protected void deleteCachedIdsByDate(int socialType, int periodInDays) {
        long date = Calendar.getInstance().getTimeInMillis();
        date -= TimeUnit.DAYS.toMillis(periodInDays);
        switch (socialType) {
            case 0: // YouTube
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getYouTubeDao().deleteIds(date);
                break;
            case 1: // Instagram
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getInstagramDao().deleteIds(date);
                break;
            case 2: // Twitter
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getTwitterDao().deleteIds(date);
                break;
            case 4: // Reddit
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getRedditDao().deleteIds(date);
                break;
            case 5: // VK
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getVkDao().deleteIds(date);
                break;
        }
    }

    /**
     * Returns true when the DAO lookup gives a non-empty result. Unknown types keep the default
     * true for isEmptyId and so return false. The Feedly lookup takes an extra false argument that
     * the other networks' lookups do not take.
     */
    protected boolean isIdCached(int socialType, String id) {
        boolean isEmptyId = true;
        switch (socialType) {
            case 0: // YouTube
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getYouTubeDao().getId(id).isEmpty();
                break;
            case 1: // Instagram
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getInstagramDao().getId(id).isEmpty();
                break;
            case 2: // Twitter
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getTwitterDao().getId(id).isEmpty();
                break;
            case 3: // Feedly
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getFeedlyDao().getId(id, false).isEmpty();
                break;
            case 4: // Reddit
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getRedditDao().getId(id).isEmpty();
                break;
            case 5: // VK
                isEmptyId = AppDatabase.getDatabase(CustomApplication.applicationContext)
                        .getVkDao().getId(id).isEmpty();
                break;
        }

        return !isEmptyId;
    }
}
