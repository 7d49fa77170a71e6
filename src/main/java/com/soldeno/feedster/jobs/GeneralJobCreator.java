/*
 * Maps a job tag to a new instance of the matching job class when the job library asks for one,
 * and returns null for any unknown tag, so no job runs for it.
 */
package com.soldeno.feedster.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class GeneralJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Each case is that class's own TAG constant, so the tag a request was built with picks
        // the job that runs it.
        switch (tag) {
            case JobCreatorCache.TAG:
                return new JobCreatorCache();
            case JobCreatorTheme.TAG:
                return new JobCreatorTheme();
            case JobCreatorNotification.TAG:
                return new JobCreatorNotification();
            case JobCreatorWidget.TAG:
                return new JobCreatorWidget();
            default:
                return null;
        }
    }
}
