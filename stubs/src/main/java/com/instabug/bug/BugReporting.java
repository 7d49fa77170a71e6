package com.instabug.bug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.instabug.library.Instabug;

/**
 * Stand-in for Instabug's bug reporting (com.instabug.bug.BugReporting 8.x). With no Instabug
 * service, a report is written as an email: show opens the chooser of email apps.
 */
public class BugReporting {

    /**
     * reportType 0 is a bug report, 1 is feedback (Instabug's ReportType.BUG and FEEDBACK).
     * Instabug.Builder.build must have run.
     */
    public static void show(int reportType) {
        Context context = Instabug.getApplicationContext();
        String subject = context.getApplicationInfo().loadLabel(context.getPackageManager())
                + (reportType == 0 ? ": bug report" : ": feedback");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
