/*
 * Describes one download for FileDownloadTask: the url, the target file, and whether to continue a
 * partial file. The task writes success, and the tag ties the file to its VideoData.
 */
package com.galsalio.sdk.network.download;

import com.galsalio.sdk.models.VideoData;

import java.io.File;

/**
 * A file to fetch from a url into a local file. With resume, an existing partial file is
 * continued; otherwise it is downloaded from the start. The task sets success.
 */
public class FileDownloadRequest {
    public final String url;
    /**
     * Not final, unlike url, so the target file can be changed after construction.
     */
    public File localFile;
    public final boolean resume;
    public boolean success;
    private VideoData tag;

    public FileDownloadRequest(String url, File localFile, boolean resume) {
        this.url = url;
        this.localFile = localFile;
        this.resume = resume;
    }

    /** The video that the file belongs to. */
    public VideoData getTag() {
        return tag;
    }

    public void setTag(VideoData tag) {
        this.tag = tag;
    }
}
