package com.galsalio.sdk.search;

import java.util.List;

// SKELETON
public class VideoTagSearch {
    public void addTag(String p0) {
    }
    public void addTags(List<String> p0) {
    }
    public List<VideoTagSearch.SearchResult> searchTags(String p0) {
        return null;
    }

    public static class SearchResult {
        public String displayVal;
        public String searchVal;
    }
}
