/*
 * Exposes the video table, the video-liker table and a list of search-suggestion tags through the
 * Android ContentProvider interface. Each operation first maps its URI to an integer code through
 * a lazily built UriMatcher that every instance in the process shares. Query and update turn that
 * code into a SelectionBuilder over the matching table. Insert and delete call SQLiteDatabase
 * directly. Tag inserts, bulk inserts and suggestion queries go to the shared VideoTagSearch
 * instead of the database. The database helper is set in onCreate, so the methods that touch the
 * database need it to have run first.
 */
package com.galsalio.sdk.db;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galsalio.sdk.db.util.SelectionBuilder;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.search.VideoTagSearch;

import java.util.ArrayList;
import java.util.List;

public class GalsalioProvider extends ContentProvider {

    public static final String TAG = DefaultLogger.makeLogTag(GalsalioProvider.class);

    /**
     * Static, so the matcher built by the first getUriMatcher call, including the authority read
     * from that call's Context, is reused by every instance in the process.
     */
    private static UriMatcher CACHED_URI_MATCHER;
    /**
     * Set in onCreate; query, insert, update, delete and applyBatch all ask it for a writable
     * database, including query.
     */
    private VideoDatabase mOpenHelper;
    public static final String DATABASE_NAME = "zoobecam.db";
    /**
     * Version 1 matches the sinceVersion(1) given to both table definitions in GalsalioTable.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Match codes start at 20 and step by one. They only need to differ from each other and from
     * UriMatcher.NO_MATCH (-1), since every switch compares them directly.
     */
    private static final int VIDEO = 20;
    private static final int VIDEO_ID = VIDEO + 1;
    private static final int TAGS = VIDEO + 2;
    /**
     * Matched by search_suggest_query followed by one more segment, which query reads as the term
     * typed so far.
     */
    private static final int TAGS_SEARCHTERM = VIDEO + 3;
    private static final int VIDEOLIKER = VIDEO + 4;
    private static final int VIDEOLIKER_ID = VIDEO + 5;

    /**
     * Column layout of every suggestion cursor: a running row number as _id, the text to display,
     * and the value delivered as intent data id when a suggestion is picked.
     */
    private static final String[] SUGGESTION_COLUMNS = new String[] {
        BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

    /**
     * Built on first use rather than in a static initializer because the authority needs a
     * Context; every later call returns the cached matcher.
     */
    private synchronized UriMatcher getUriMatcher() {
        if (GalsalioProvider.CACHED_URI_MATCHER != null) {
            return GalsalioProvider.CACHED_URI_MATCHER;
        } else {
            DefaultLogger.d(TAG, "getUriMatcher - creating Uri matcher");
            GalsalioProvider.CACHED_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
            // Paths use the lowercased table name, while GalsalioTable.getContentUri uses TABLE_NAME
            // as is. The two agree only while table names stay lowercase.
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), GalsalioTable.Video.TABLE_NAME.toLowerCase(), VIDEO);
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), GalsalioTable.Video.TABLE_NAME.toLowerCase() + "/*",
                    VIDEO_ID);
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), SearchManager.SUGGEST_URI_PATH_QUERY, TAGS);
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                    TAGS_SEARCHTERM);
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), GalsalioTable.VideoLikerData.TABLE_NAME.toLowerCase(),
                    VIDEOLIKER);
            GalsalioProvider.CACHED_URI_MATCHER.addURI(getAuthority(getContext()), GalsalioTable.VideoLikerData.TABLE_NAME.toLowerCase()
                    + "/*", VIDEOLIKER_ID);
            return GalsalioProvider.CACHED_URI_MATCHER;
        }
    }

    public static String getAuthority(Context context) {
        return GalsalioProviderUtil.getAuthority(context);
    }

    @Override
    public boolean onCreate() {

        mOpenHelper = VideoDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        // Only the four table codes have MIME types; a suggestion URI, like any unmatched URI,
        // throws IllegalArgumentException.
        switch (getUriMatcher().match(uri)) {
            case VIDEO:
                return GalsalioTable.Video.CONTENT_TYPE;
            case VIDEO_ID:
                return GalsalioTable.Video.CONTENT_ITEM_TYPE;
            case VIDEOLIKER:
                return GalsalioTable.VideoLikerData.CONTENT_TYPE;
            case VIDEOLIKER_ID:
                return GalsalioTable.VideoLikerData.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri result_uri;

        // Opened before the switch, so a TAGS insert also opens the database even though it does
        // not use it.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id;

        switch (getUriMatcher().match(uri)) {
            case VIDEO:

                // db.insert returns -1 on failure instead of throwing, so a non-positive id skips
                // the return and reaches the SQLException after the switch.
                id = db.insert(GalsalioTable.Video.TABLE_NAME, GalsalioTable.Video.TABLE_NAME, values);
                if (id > 0) {

                    result_uri = ContentUris.withAppendedId(GalsalioTable.Video.getContentUri(getContext()), id);
                    // Observers registered on the collection URI with descendants, as well as
                    // those on this item URI, hear about the new row.
                    getContext().getContentResolver().notifyChange(result_uri, null);
                    return result_uri;
                }
                // else Error handled by exception
                break;
            case VIDEOLIKER:

                id = db.insert(GalsalioTable.VideoLikerData.TABLE_NAME, GalsalioTable.VideoLikerData.TABLE_NAME, values);
                if (id > 0) {

                    result_uri = ContentUris.withAppendedId(GalsalioTable.VideoLikerData.getContentUri(getContext()), id);
                    getContext().getContentResolver().notifyChange(result_uri, null);
                    return result_uri;
                }
                // else Error handled by exception
                break;
            case TAGS:
                // Tags have no row id, so the request URI itself is returned and no change
                // notification is sent.
                String searchTerm = values.getAsString(SearchManager.SUGGEST_COLUMN_TEXT_1);
                getVideoTagSearch().addTag(searchTerm);
                return uri;
        }
        // if the _id does not exist here... it is an exception
        throw new SQLException("Failed to insert row into " + uri);
    }

    public static Uri getTagsUri(Context context) {
        Uri.Builder b = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority(context)).appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        return b.build();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        switch (getUriMatcher().match(uri)) {

            case TAGS:

                List<String> tags = new ArrayList<String>();
                for (ContentValues value : values) {
                    String searchTerm = value.getAsString(SearchManager.SUGGEST_COLUMN_TEXT_1);
                    if (searchTerm != null) {
                        tags.add(searchTerm);
                    }
                }
                getVideoTagSearch().addTags(tags);
                return tags.size();
            default:
                return 0;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = null;

        SelectionBuilder builder = null;

        int matchedUri = getUriMatcher().match(uri);
        switch (matchedUri) {
            case VIDEO:
                builder = buildSimpleSelection(uri);
                cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
                break;
            case VIDEO_ID:
                builder = buildSimpleSelection(uri);
                // For item URIs the caller's selection and selectionArgs are not applied; only the
                // hash condition from buildSimpleSelection filters the rows.
                cursor = builder.query(db, projection, sortOrder);
                break;

            case VIDEOLIKER:
                builder = buildSimpleSelection(uri);
                cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
                break;
            case VIDEOLIKER_ID:
                builder = buildSimpleSelection(uri);
                cursor = builder.query(db, projection, sortOrder);
                break;
            case TAGS:
                // Empty suggestion cursor for a request that carries no search term.
                cursor = new MatrixCursor(SUGGESTION_COLUMNS, 0);
                break;
            case TAGS_SEARCHTERM:
                // Results become rows numbered from 1 in result order. For example, results [a, b]
                // give rows (1, a.displayVal, a.searchVal) and (2, b.displayVal, b.searchVal).
                String searchTerm = uri.getLastPathSegment().toLowerCase();
                List<VideoTagSearch.SearchResult> tags = getVideoTagSearch().searchTags(searchTerm);

                MatrixCursor tagCursor = new MatrixCursor(SUGGESTION_COLUMNS, tags.size());
                int id = 1;
                for (VideoTagSearch.SearchResult res : tags) {
                    MatrixCursor.RowBuilder row = tagCursor.newRow();
                    row.add(id++);
                    row.add(res.displayVal);
                    row.add(res.searchVal);
                }
                cursor = tagCursor;
                break;
            default:
                DefaultLogger.e(TAG, "SQL query error",
                        new IllegalArgumentException("Unknown URI " + uri));
        }

        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int affectedRows = 0;

        SelectionBuilder builder = buildSimpleSelection(uri);
        if (builder == null) {
            return affectedRows;
        }

        affectedRows = builder.where(selection, selectionArgs).update(db, values);

        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int retVal;

        DefaultLogger.d(TAG, "match uri " + uri + " = " + getUriMatcher().match(uri));

        switch (getUriMatcher().match(uri)) {

            case VIDEO:
                retVal = db.delete(GalsalioTable.Video.TABLE_NAME, selection, selectionArgs);
                break;

            case VIDEO_ID:
                String videoId = GalsalioTable.Video.getVideoId(uri);
                String[] videoIdArgs = {videoId};
                retVal = db.delete(GalsalioTable.Video.TABLE_NAME, GalsalioTable.Video.KEY_VIDEO_ID + "=?", videoIdArgs);
                break;
            case VIDEOLIKER:
                retVal = db.delete(GalsalioTable.VideoLikerData.TABLE_NAME, selection, selectionArgs);
                break;

            case VIDEOLIKER_ID:
                String likerVideoId = GalsalioTable.VideoLikerData.getVideoId(uri);
                String[] likerVideoIdArgs = {likerVideoId};
                retVal = db.delete(GalsalioTable.VideoLikerData.TABLE_NAME, GalsalioTable.VideoLikerData.KEY_VIDEO_ID + "=?", likerVideoIdArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Sent for every matched URI, whatever the number of deleted rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    // ================ HELPER =============================

    /**
     * helper function to make the query build a bit smaller
     *
     * @param uri
     * @return SelectionBuilder object on success else NULL
     */
    private SelectionBuilder buildSimpleSelection(final Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();

        int matchedUri = getUriMatcher().match(uri);
        switch (matchedUri) {
            case VIDEO:
                return builder.table(GalsalioTable.Video.TABLE_NAME);
            case VIDEO_ID: {
                String id = GalsalioTable.Video.getVideoId(uri);
                return builder.table(GalsalioTable.Video.TABLE_NAME).where(GalsalioTable.Video.KEY_VIDEO_ID + "=?", id);
            }
            case VIDEOLIKER:
                return builder.table(GalsalioTable.VideoLikerData.TABLE_NAME);
            case VIDEOLIKER_ID: {
                String videoId = GalsalioTable.VideoLikerData.getVideoId(uri);
                return builder.table(GalsalioTable.VideoLikerData.TABLE_NAME).where(GalsalioTable.VideoLikerData.KEY_VIDEO_ID + "=?", videoId);
            }
            // The suggestion paths also land here, since they have no table.
            default:
                DefaultLogger.e(TAG,
                        "selectionbuilder : unknown uri - " + uri,
                        new SQLException("Unknown URI " + uri));
                return null;
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    // ================ TAG SEARCH HELPER ===================

    public static VideoTagSearch getVideoTagSearch() {
        // One VideoTagSearch shared process-wide through GalsalioProviderUtil, independent of the
        // database.
        return GalsalioProviderUtil.TAG_SEARCH;
    }

}
