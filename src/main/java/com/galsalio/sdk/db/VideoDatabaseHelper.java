package com.galsalio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.models.job.JobCreatorData;

// SKELETON
public class VideoDatabaseHelper {
    public static void addVideo(Context p0, com.galsalio.sdk.models.VideoData p1, VideoDatabaseHelper.IVideoWriteCallback p2) {
    }
    public static void deleteVideo(Context p0, VideoData p1, VideoDatabaseHelper.IVideoWriteCallback p2) {
    }
    public static void getJobData(Context p0, VideoDatabaseHelper.IJobLoadCallback p1) {
    }
    public static void getVideo(Context p0, String p1, VideoDatabaseHelper.IVideoReadCallback p2) {
    }
    public static VideoData getVideoSync(Context p0, String p1) {
        return null;
    }
    public static void saveJobDataSync(Context p0, JobCreatorData p1) {
    }
    public static void updateSetSaved(Context p0, String p1, VideoDatabaseHelper.IVideoWriteCallback p2) {
    }
    public static void updateValue(Context p0, String p1, String p2, String p3, VideoDatabaseHelper.IVideoWriteCallback p4) {
    }
    public static void updateValues(Context p0, String p1, ContentValues p2, VideoDatabaseHelper.IVideoWriteCallback p3) {
    }

    public interface IJobLoadCallback {
        void onJob(JobCreator p0);
    }

    public interface IVideoReadCallback {
        void onVideo(VideoData p0);
    }

    public interface IVideoWriteCallback {
        void onVideoWrite(boolean p0);
    }
}
