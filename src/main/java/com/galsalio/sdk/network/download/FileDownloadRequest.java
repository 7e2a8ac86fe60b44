package com.galsalio.sdk.network.download;

import com.galsalio.sdk.models.VideoData;
import java.io.File;

// SKELETON
public class FileDownloadRequest {
    public FileDownloadRequest(String p0, File p1, boolean p2) {
    }
    public File localFile;
    public boolean success;
    public VideoData getTag() {
        return null;
    }
    public void setTag(VideoData p0) {
    }
}
