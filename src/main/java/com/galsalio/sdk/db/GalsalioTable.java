/*
 * Describes the two tables the provider serves. For each table it holds the name, the MIME types
 * returned by the provider's getType, a default sort clause, the column names, the content URI and
 * a TableBuilder schema. The provider uses TABLE_NAME for its URI paths and SQL calls. It uses
 * getVideoId to read the hash from item URIs and getContentUri to build the URIs it returns from
 * insert. In both tables an item URI names rows by the hash column rather than by _id.
 */
package com.galsalio.sdk.db;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galsalio.sdk.db.util.TableBuilder;
import com.galsalio.sdk.logging.DefaultLogger;

public class GalsalioTable {
    public static final String TAG = DefaultLogger.makeLogTag(GalsalioTable.class);

    /**
     * Rows hold a video hash, a user name, a timestamp and two integer fields. The hash is a plain
     * text column with no foreign key, so nothing in the schema ties it to a video row.
     */
    public static final class VideoLikerData implements BaseColumns {

        public static final String TABLE_NAME = "videolikerdata";

        /**
         * Returned by GalsalioProvider.getType for the table URI. CONTENT_ITEM_TYPE is returned for
         * .../videolikerdata/<hash>.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.galsalio.videolikerdata";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.galsalio.videolikerdata";
        /**
         * An ORDER BY clause for newest like first; the provider's query applies only the
         * sortOrder its caller passes, so callers must pass this explicitly.
         */
        public static final String DEFAULT_SORT = VideoLikerData.KEY_LIKE_TIME + " DESC";

        public static final String KEY_ID = BaseColumns._ID;
        /**
         * Same column name as Video.KEY_VIDEO_ID, and the column that item URIs of this table are
         * matched against.
         */
        public static final String KEY_VIDEO_ID = "hash";
        public static final String KEY_LIKER_UNAME = "likerUname";
        public static final String KEY_LIKE_COUNT = "likeCount";
        public static final String KEY_LIKE_TYPE = "likeType";
        public static final String KEY_LIKE_TIME = "likeTimestamp";

        /**
         * Collection URI; the provider appends the new _id to it for the URI that insert returns
         * and notifies.
         */
        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + GalsalioProviderUtil.getAuthority(context) + "/" + TABLE_NAME);
        }

        public static String getVideoId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * The _id type is given by hand as INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never
         * reuses the id of a deleted row.
         */
        public static TableBuilder getTable() {
            // sinceVersion(1) equals GalsalioProvider.DATABASE_VERSION.
            return new TableBuilder().sinceVersion(1)
                    .other(KEY_ID, "INTEGER PRIMARY KEY AUTOINCREMENT")
                    .text(KEY_VIDEO_ID)
                    .text(KEY_LIKER_UNAME)
                    .integer(KEY_LIKE_TIME)
                    .integer(KEY_LIKE_TYPE, 1)
                    .integer(KEY_LIKE_COUNT, 1);
        }

    }

    /**
     * One row per video: remote and local URLs, location, images, creation settings, cached server
     * statistics and extra properties. The hash identifies a video in item URIs, while _id is the
     * SQLite row id that insert returns.
     */
    public static final class Video implements BaseColumns {

        public static final String TABLE_NAME = "video";

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.galsalio.video";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.galsalio.video";
        /**
         * ORDER BY clause for the newest creation date first; the date column is declared integer,
         * so the order is numeric.
         */
        public static final String DEFAULT_SORT = Video.KEY_CREATION_DATE + " DESC";

        public static final String KEY_ID = BaseColumns._ID;
        /**
         * Not declared unique in getTable, so several rows can share one hash. A delete through an
         * item URI removes all of them.
         */
        public static final String KEY_VIDEO_ID = "hash";

        public static final String KEY_VIDEO_HD = "hdUrl";
        public static final String KEY_VIDEO_SD = "sdUrl";
        public static final String KEY_VIDEO_SHARE = "shareUrl";

        public static final String KEY_VIDEO_LOCAL = "localUri";

        public static final String KEY_LOCATION = "loc";
        /**
         * Latitude and longitude are declared as real columns; the location is a separate text
         * column.
         */
        public static final String KEY_LATITUDE = "lat";
        public static final String KEY_LONGITUDE = "long";
        public static final String KEY_CREATION_DATE = "date";
        public static final String KEY_THUMBNAIL = "thumbnail";
        public static final String KEY_BG_IMAGE = "bgImage";
        public static final String KEY_CHAR_IMAGE = "charImage";
        public static final String KEY_TITLE = "title";
        public static final String KEY_STATE = "state";

        // workshop data
        // -------------
        public static final String KEY_BUNDLE_ID = "bundleId";
        public static final String KEY_BG_ID = "backgroundId";
        public static final String KEY_BG_TYPE = "backgroundType";
        public static final String KEY_AUDIO_FILE = "audiFile";
        public static final String KEY_AUDIO_TYPE = "audioType";
        public static final String KEY_AUDIO_DURATION = "audioDuration";
        public static final String KEY_AUDIO_METADATA_FILE = "audioMetaFile";
        public static final String KEY_FX_TYPE = "fxType";
        public static final String KEY_FX_PITCH = "fxPitchFactor";
        public static final String KEY_FX_DATA = "fxMetadata";
        public static final String KEY_CAT_ID = "categoryId";
        public static final String KEY_CLONE_VIDEO_ID = "clonePrototypeVideoId";

        // video stats saved from server
        public static final String KEY_LIKED = "isLiked";
        public static final String KEY_VIEWS = "userViews";
        public static final String KEY_SHARES = "userShares";
        public static final String KEY_REPORTED = "isReported";
        /**
         * Declared as an integer column, with 0 passed alongside it in getTable.
         */
        public static final String KEY_IS_PUBLISHED = "publishStatus";
        public static final String KEY_PUBLISH_DATE = "publishDate";
        public static final String KEY_SAVE_STATE = "saveState";
        public static final String KEY_VIDEO_TYPE = "videoType";
        public static final String KEY_TAGS = "tags";

        // columns added to support additional properties
        public static final String KEY_EXTRA_DATA = "extraData";

        public static final String KEY_BUNDLE_NAME = "bundleName";
        public static final String KEY_STORY_NAME = "storyName";

        public static final String KEY_REST_API_URL = "restApiUrl";

        public static final String KEY_SERVER_VIEWS = "serverViews";
        public static final String KEY_SERVER_LIKES = "serverLikes";
        public static final String KEY_SERVER_DOWNLOADS = "serverDownloads";
        public static final String KEY_SERVER_SHARES = "serverShares";
        public static final String KEY_SERVER_REPORTED = "serverReported";
        public static final String KEY_LAST_SERVER_SYNC_DATE = "lastServerSyncDate";
        public static final String KEY_USER_NAME = "userName";
        public static final String KEY_USER_ID = "userId";
        public static final String KEY_STORY_ID = "storyId";
        /**
         * Declared as text in getTable, unlike the integer isLiked and isReported columns, so it
         * has to be read as a string.
         */
        public static final String KEY_ADVERTISED = "isAdvertised";

        public static final String KEY_CREATION_FILTER_ID = "filterId"; // filter at creation time

        public static final String KEY_CREATION_STORY_FEATURED = "storyFeatured";
        /**
         * Passed with -1 in getTable, while storyFeatured is passed with 0.
         */
        public static final String KEY_CREATION_STORY_POSITION = "storyPosition";

        public static final String KEY_CREATION_SOURCE = "creationSource";

        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + GalsalioProviderUtil.getAuthority(context) + "/" + TABLE_NAME);
        }

        /**
         * Appends the hash as one extra segment, giving a URI the provider matches as VIDEO_ID.
         * appendPath encodes the value, so "a b" becomes a%20b, and getVideoId gets it back
         * decoded because getPathSegments decodes.
         */
        public static Uri buildVideoUri(final String videoId, final Context context) {
            return getContentUri(context).buildUpon().appendPath(videoId).build();
        }

        /**
         * Yields a VIDEO_ID match only when uri is the video collection URI; any other base leaves
         * the hash in a different segment.
         */
        public static Uri buildVideoUri(Uri uri, String videoId) {
            return uri.buildUpon().appendPath(videoId).build();
        }

        /**
         * Reads segment 1, the one after "video". Called on a collection URI, which has only one
         * segment, it throws IndexOutOfBoundsException.
         */
        public static String getVideoId(final Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Declares every other KEY_ constant of this class as a column, with storyId placed among
         * the creation settings. The calls with a second argument (publishStatus 0, saveState
         * "YES", videoType "USER", storyFeatured 0, storyPosition -1) pass that extra value to
         * TableBuilder.
         */
        public static TableBuilder getTable() {
            return new TableBuilder().sinceVersion(1).other(KEY_ID, "INTEGER PRIMARY KEY AUTOINCREMENT").

                    text(KEY_VIDEO_ID).

                    text(KEY_VIDEO_HD).
                    text(KEY_VIDEO_SD).
                    text(KEY_VIDEO_SHARE).
                    text(KEY_VIDEO_LOCAL).

                    text(KEY_LOCATION).
                    real(KEY_LATITUDE).
                    real(KEY_LONGITUDE).
                    integer(KEY_CREATION_DATE).

                    text(KEY_THUMBNAIL).
                    text(KEY_BG_IMAGE).
                    text(KEY_CHAR_IMAGE).
                    text(KEY_TITLE).
                    text(KEY_STATE).

                    // workshop data
                    // --------------
                    text(KEY_BUNDLE_ID).
                    text(KEY_STORY_ID).

                    text(KEY_BG_ID).
                    text(KEY_BG_TYPE).

                    text(KEY_AUDIO_FILE).
                    text(KEY_AUDIO_TYPE).
                    real(KEY_AUDIO_DURATION).
                    text(KEY_AUDIO_METADATA_FILE).

                    text(KEY_FX_TYPE).
                    real(KEY_FX_PITCH).
                    text(KEY_FX_DATA).

                    text(KEY_CAT_ID).
                    text(KEY_CLONE_VIDEO_ID).

                    // server stats cache
                    integer(KEY_LIKED).
                    integer(KEY_VIEWS).
                    integer(KEY_REPORTED).
                    integer(KEY_SHARES).
                    integer(KEY_IS_PUBLISHED, 0).
                    integer(KEY_PUBLISH_DATE).
                    text(KEY_SAVE_STATE, "YES").
                    text(KEY_VIDEO_TYPE, "USER").
                    text(KEY_TAGS).

                    // additional properties
                    text(KEY_EXTRA_DATA).
                    text(KEY_BUNDLE_NAME).
                    text(KEY_STORY_NAME).
                    text(KEY_REST_API_URL).

                    integer(KEY_SERVER_VIEWS).
                    integer(KEY_SERVER_LIKES).
                    integer(KEY_SERVER_DOWNLOADS).
                    integer(KEY_SERVER_SHARES).
                    integer(KEY_SERVER_REPORTED).
                    integer(KEY_LAST_SERVER_SYNC_DATE).
                    text(KEY_USER_NAME).
                    text(KEY_USER_ID).
                    text(KEY_ADVERTISED).

                    text(KEY_CREATION_FILTER_ID).
                    text(KEY_CREATION_SOURCE).
                    integer(KEY_CREATION_STORY_FEATURED, 0).
                    integer(KEY_CREATION_STORY_POSITION, -1);
        }
    }

}
