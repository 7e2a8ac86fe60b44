package com.galsalio.sdk.sprites;

import android.content.Context;
import android.content.Intent;
import com.galsalio.sdk.models.CharStory;

// SKELETON
public class AnimationDownloadReceiver extends android.content.BroadcastReceiver {
    public AnimationDownloadReceiver(Context p0) {
    }
    public void loadAnimation(com.galsalio.sdk.models.CharStory.Animation p0) {
    }
    public void registerReceiver() {
    }
    public void setListener(AnimationDownloadReceiver.AnimationDownloadListener p0) {
    }

    public interface AnimationDownloadListener {
        void onSpriteDownloadError(String p0);
        void onSpriteDownloaded(String p0);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
