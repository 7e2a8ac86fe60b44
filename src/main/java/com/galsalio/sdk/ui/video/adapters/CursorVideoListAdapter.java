/*
 * Builds the private video list from a database cursor, keeping only unpublished videos. It shows
 * each one as a video item, and it can also inflate sticky cards for type 2. The adapter starts in
 * the loading state, and that state ends on the first updateCursor call. Each cursor replaces the
 * whole list. The item views receive the fixed category string and, when one was given, the
 * activity.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalio.sdk.R;
import com.galsalio.sdk.config.GalsalioConstants;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.video.VideoListItem;
import com.galsalio.sdk.ui.video.views.VideoListItemView;

public class CursorVideoListAdapter extends BaseVideoListAdapter {


    /**
     * Null when the adapter was built with the Context constructor; passed on to each video item
     * view as is.
     */
    public FragmentActivity mActivity;
    /**
     * Category passed to every video item view.
     */
    public final String catIdString = "private";

    // -------------------------------------------------
    // Constructors


    private Context mContext;

    public CursorVideoListAdapter(Context context) {
        super();

        // Starts in the loading state, so the loading view shows until the first cursor arrives.
        setLoading(true);
        this.mContext = context;
    }

    public CursorVideoListAdapter(FragmentActivity activity) {
        super();

        setLoading(true);
        this.mActivity = activity;
        // Only the application context is kept, so the context does not hold the activity.
        this.mContext = activity.getApplicationContext();
    }


    // -------------------------------------------------
    // Query Interface

    public void updateCursor(Cursor c) {
        // Each cursor rebuilds the list from scratch; the cursor is read but not closed here.
        mVideoItemsList.clear();

        // Rewinds before the first row so every row is read, wherever earlier users left the
        // cursor.
        c.moveToPosition(-1);

        while(c.moveToNext()) {
            VideoData videoData = new VideoData(c);

            VideoListItem item = new VideoListItem(videoData);

            // Ignore video if published
            if (!item.video.isPublished()) {
                mVideoItemsList.add(item);
            }
        }

        // Ends the loading state started in the constructor, so the empty view can appear when no
        // unpublished video was found.
        setLoading(false);
        updateEmptyView();

        notifyDataSetChanged();
    }


    // -------------------------------------------------
    // Implement Abstract Functions

    @Override
    public boolean isEmptyList() {

        // The list counts as empty unless some item has a video or a sticky. Example: two items
        // that both lack both count as empty.
        boolean isEmptyList = true;

        if(mVideoItemsList.size() == 0)
        {
            isEmptyList = true;
        }
        else if ( mVideoItemsList.size() > 0)
        {
            for(VideoListItem item : mVideoItemsList)
            {
                if ( item.video == null && item.sticky == null )
                    isEmptyList = true;
                else {
                    isEmptyList = false;
                    break;
                }
            }
        }

        return isEmptyList;
    }

    @Override
    public View onCreateView(ViewGroup parent, int viewType, LayoutInflater inflater) {
        View view = null;

        switch (viewType)
        {
            case VideoListItem.TYPE_VIDEO:

                view = inflater.inflate(R.layout.view_video_item_container, parent, false );

                break;
            // Type 2 gets a sticky card; any other unknown type returns null.
            case 2:

                view = inflater.inflate(R.layout.view_sticky_card, parent, false );

                break;
            default:

                break;
        }

        return view;
    }

    @Override
    public void onBindView(View view, VideoListItem item, int position) {

        switch (item.type)
        {
            case VideoListItem.TYPE_VIDEO:

                // The view is cast to the item view class, so TYPE_VIDEO must come from the video
                // item container layout.
                onBindVideoView((VideoListItemView) view, item.video, position);

                break;
            case 2:

                // Sticky cards need no binding
                break;
        }

    }

    @Override
    public void onRecycledView(View view, VideoListItem item, int position) {
        switch (item.type)
        {
            case VideoListItem.TYPE_VIDEO:

                ((VideoListItemView)view).recycleView();

                break;
            case 2:

                // Sticky cards need no recycling
                break;
        }
    }


    // -------------------------------------------------
    // Video Item Functions

    private void onBindVideoView(VideoListItemView itemView, VideoData video, int pos) {

        itemView.setVideo(video, catIdString, mActivity);
        // The private-profile source name is passed in lower case.
        itemView.setSource(GalsalioConstants.VideoSource.PROFILE_PRIVATE.name().toLowerCase());
    }

}
