/*
 * List item view for the keyboard's video grid. It turns off full-screen playback after inflation,
 * exposes the send container, and shortens long titles after the base class binds the video.
 */
package com.galsalio.zboard.keyboard;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.ui.video.views.VideoListItemView;
import com.galsalio.zboard.R;

public class GalsalioKeyboardItem extends VideoListItemView {

    /**
     * Null until onFinishInflate runs.
     */
    public LinearLayout send;

    public GalsalioKeyboardItem(Context context) {
        this(context, null);
    }

    public GalsalioKeyboardItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with a null attribute set and a zero default style.
     */
    public GalsalioKeyboardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        super.disableFullScreen();
        send = (LinearLayout)findViewById(R.id.send);
    }

    @Override
    public void setVideo(VideoData videoData, String listCat, FragmentActivity activity) {
        super.setVideo(videoData, listCat, activity);
        TextView videoTittle = (TextView)findViewById(R.id.videoTitle);
        String videoTittleString = videoData.getTitle();
        if(videoTittleString != null) {
            if(videoTittleString.length() > 20) {
                videoTittleString = videoTittleString.substring(0, 20);
                videoTittleString += "...";
                videoTittle.setText(videoTittleString);
            }
        }
    }

}
