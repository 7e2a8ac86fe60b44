/*
 * Keeps a sorted map from normalized tag to first-seen spelling, and answers a prefix search by
 * walking the map from the prefix onward. All access is synchronized on the instance, so adds and
 * searches may come from different threads.
 */
package com.galsalio.sdk.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The video tags known to this process, searched by prefix for the search suggestions. Tags are
 * matched without a leading '#' and without case; each is shown as it was first added.
 */
public class VideoTagSearch {

    public static class SearchResult {
        /** The tag as it was added. */
        public String displayVal;
        /** The tag as it is searched: lowercase, without '#'. */
        public String searchVal;

        SearchResult(String displayVal, String searchVal) {
            this.displayVal = displayVal;
            this.searchVal = searchVal;
        }
    }

    /** Search value to display value, sorted. */
    private final TreeMap<String, String> mTags = new TreeMap<String, String>();

    /**
     * For example, "  ##Summer " becomes "summer". Case is folded with US rules, so results do not
     * depend on the device locale.
     */
    private static String normalize(String tag) {
        String s = tag.trim();
        while (s.startsWith("#")) {
            s = s.substring(1);
        }
        return s.toLowerCase(Locale.US);
    }

    /** Null and empty tags are ignored. */
    public synchronized void addTag(String tag) {
        if (tag == null) {
            return;
        }
        String searchVal = normalize(tag);
        // Later spellings of a known tag are dropped, so "#Beach" added after "beach" still shows
        // "beach". A tag made only of '#' or spaces normalizes to empty and is skipped.
        if (!searchVal.isEmpty() && !mTags.containsKey(searchVal)) {
            mTags.put(searchVal, tag.trim());
        }
    }

    public synchronized void addTags(List<String> tags) {
        for (String tag : tags) {
            addTag(tag);
        }
    }

    /**
     * @return the tags that start with the prefix, in alphabetical order.
     */
    public synchronized List<SearchResult> searchTags(String prefix) {
        String start = normalize(prefix);
        List<SearchResult> results = new ArrayList<SearchResult>();
        // tailMap starts at the first key not less than the prefix. Keys with the prefix sort
        // together, so the first key without it ends the search. An empty prefix matches every
        // tag.
        for (Map.Entry<String, String> tag : mTags.tailMap(start, true).entrySet()) {
            if (!tag.getKey().startsWith(start)) {
                break;
            }
            results.add(new SearchResult(tag.getValue(), tag.getKey()));
        }
        return results;
    }
}
