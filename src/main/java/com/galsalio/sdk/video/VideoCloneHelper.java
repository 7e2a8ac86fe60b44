/*
 * Builds a JobCreator from a video and the current content model. It installs the job in the
 * context only when both its bundle and story resolve. The result says whether that happened and
 * whether the bundle is owned.
 */
package com.galsalio.sdk.video;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;

/**
 * Makes a video's bundle, story and background the current job, so the user can make the same
 * video with a new recording.
 */
public class VideoCloneHelper {
    private static final String TAG = DefaultLogger.makeLogTag(VideoCloneHelper.class);

    /** INVALID: nothing to clone; OWNED / UNOWNED: the job was set and the user does or does not own its bundle. */
    public enum CloneBundleStatus {
        INVALID, OWNED, UNOWNED
    }

    public static CloneBundleStatus cloneVideoIntoJob(VideoData video) {
        GalsalioContext galsalio = GalsalioContext.getInstance();
        // With no context instance the model is null too, so both cases end as INVALID below.
        ContentJSONModel model = galsalio == null ? null : galsalio.getContentModel();
        if (video == null || model == null) {
            DefaultLogger.e(TAG, "cloneVideoIntoJob - no video or no content");
            return CloneBundleStatus.INVALID;
        }

        JobCreator job = new JobCreator();
        job.cloneVideo(video, model);
        // A failed lookup leaves the context's current job as it was.
        if (job.getBundle() == null || job.getStory() == null) {
            DefaultLogger.e(TAG, "cloneVideoIntoJob - unknown bundle/story of video " + video.getId());
            return CloneBundleStatus.INVALID;
        }
        // Reached only with a bundle and story set, so isOwned below always has a bundle.
        galsalio.setJob(job);
        return job.getBundle().isOwned() ? CloneBundleStatus.OWNED : CloneBundleStatus.UNOWNED;
    }
}
