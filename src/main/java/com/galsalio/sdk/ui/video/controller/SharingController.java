/*
 * Builds ACTION_SEND intents for a video and the list of apps to offer. Each ShareApp is probed
 * against the package manager for an activity that accepts the matching MIME type. The chooser
 * entry, which has no package, is added last and the list is handed to SharingAppListSorting. On
 * sharing, the file is sent when the app takes files and a local copy exists, otherwise the final
 * link. The app's use is then recorded for later sorting.
 */
package com.galsalio.sdk.ui.video.controller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galsalio.sdk.R;
import com.galsalio.sdk.db.VideoDatabaseHelper;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.share.SharingAppInfo;
import com.galsalio.sdk.share.SharingAppListSorting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares a video with an app through an Android send intent: the downloaded file to the apps that
 * take files, the video's link otherwise (or when the file is not there).
 */
public class SharingController {
    private static final String TAG = DefaultLogger.makeLogTag(SharingController.class);

    private static final String VIDEO_MIME = "video/mp4";
    private static final String LINK_MIME = "text/plain";

    /**
     * Used for chooser titles, database fallback reads and usage sorting, even when another
     * context starts the share.
     */
    private final Context mContext;

    public SharingController(Context context) {
        mContext = context;
    }

    /**
     * The app of the given type when it is installed and takes a share, else null. GALSALIO, the
     * link shared through the system's chooser, is always there.
     */
    public static SharingAppInfo getSharingApp(Context context, VideoData video, ShareApp app) {
        // The video argument is not used in this lookup.
        if (app == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // An app with no package stands for the system chooser. It gets this app's own icon and no
        // component, so share() will wrap the intent in a chooser.
        if (app.getPackageName() == null) {
            return new SharingAppInfo(app, null, context.getString(R.string.galsalio_video_share),
                    context.getApplicationInfo().loadIcon(pm));
        }
        Intent probe = new Intent(Intent.ACTION_SEND);
        // File-sharing apps are probed with the video MIME type and the others with plain text, so
        // an app counts as installed only if it accepts that kind of share.
        probe.setType(app.sharesFile() ? VIDEO_MIME : LINK_MIME);
        probe.setPackage(app.getPackageName());
        List<ResolveInfo> activities = pm.queryIntentActivities(probe, 0);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Only the first matching activity of the package is used, and its component becomes the
        // explicit target.
        ActivityInfo activity = activities.get(0).activityInfo;
        return new SharingAppInfo(app, new ComponentName(activity.packageName, activity.name),
                activities.get(0).loadLabel(pm), activities.get(0).loadIcon(pm));
    }

    /** Every sharing app on the device, the most used first; among equals, the chooser last. */
    public static List<SharingAppInfo> getSharingApps(Context context, VideoData video) {
        List<SharingAppInfo> apps = new ArrayList<SharingAppInfo>();
        SharingAppInfo chooser = null;
        for (ShareApp app : ShareApp.values()) {
            SharingAppInfo info = getSharingApp(context, video, app);
            // The chooser entry is held back so that it is added after all the apps that were
            // found.
            if (info != null && app.getPackageName() == null) {
                chooser = info;
            } else if (info != null) {
                apps.add(info);
            }
        }
        // If no ShareApp has a null package, chooser is still null at this point.
        apps.add(chooser);
        new SharingAppListSorting(context).sort(apps);
        return apps;
    }

    public static boolean shareRequiresVideoDownloaded(SharingAppInfo app) {
        // False for null apps and for entries without a type. Those always share the link.
        return app != null && app.getType() != null && app.getType().sharesFile();
    }

    /** Shares from this controller's context (an activity). */
    public void doShare(VideoData video, SharingAppInfo app, String source) {
        share(video, app, source, mContext, false);
    }

    /**
     * Shares from the application, in a new task, for callers that are no activity or that finish
     * right away.
     */
    public void doShare(VideoData video, SharingAppInfo app, String source, Application application) {
        share(video, app, source, application, true);
    }

    private void share(VideoData video, SharingAppInfo app, String source, Context starter, boolean newTask) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String localUri = video.getLocalUriStr();
        // A file-sharing app without a local copy falls back to the link, so a missing download
        // never blocks sharing.
        if (shareRequiresVideoDownloaded(app) && localUri != null) {
            send.setType(VIDEO_MIME);
            send.putExtra(Intent.EXTRA_STREAM, toUri(localUri));
            // The receiver gets read access to the stream URI along with the intent.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String link = getVideoLink(video);
            // With neither a file nor a link, the share stops after logging. Nothing is started
            // and no usage is recorded.
            if (link == null) {
                DefaultLogger.e(TAG, "doShare - video " + video.getId() + " has neither file nor link");
                return;
            }
            send.setType(LINK_MIME);
            send.putExtra(Intent.EXTRA_TEXT, link);
        }

        Intent intent = send;
        // A known component makes the send explicit. Otherwise the system chooser is shown, titled
        // from this controller's context.
        if (app != null && app.getComponent() != null) {
            send.setComponent(app.getComponent());
        } else {
            intent = Intent.createChooser(send, mContext.getString(R.string.galsalio_video_share));
        }
        // The flag goes on the intent that is actually started, which is either the chooser or the
        // send itself.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        DefaultLogger.i(TAG, "doShare - " + video.getId() + " to " + (app == null ? "chooser" : app.getType())
                + " from " + source);
        starter.startActivity(intent);

        // The use is recorded even for the chooser entry, under its own type, so it takes part in
        // the most-used ordering too.
        if (app != null) {
            new SharingAppListSorting(mContext).notifyAppShared(app.getType());
        }
    }

    /** The video's final link; a video made just now has it only in the database yet. */
    private String getVideoLink(VideoData video) {
        String link = video.getRemoteFinalVideoUrl();
        // When the passed object has no final link, the video is read again by id and the stored
        // link is used instead.
        if (link == null) {
            VideoData stored = VideoDatabaseHelper.getVideoSync(mContext, video.getId());
            link = stored == null ? null : stored.getRemoteFinalVideoUrl();
        }
        return link;
    }

    private static Uri toUri(String localUri) {
        Uri uri = Uri.parse(localUri);
        return uri.getScheme() == null ? Uri.fromFile(new File(localUri)) : uri;
    }
}
