/*
 * A small value type that names an image either by resource id or by URL. It yields the single int
 * key the pager cache uses for both.
 */
package com.galsalio.sdk.ui.pager.cache;

/**
 * An image for the pager: a drawable resource or a URL (a file path or any URL that
 * java.net.URL opens). The page range the transition draws it in is not needed to load it. Its
 * key is the resource id, or the URL's hash code.
 */
public class CachedImage {
    public final int resId;
    public final String url;

    public CachedImage(int resId, float startPage, float endPage) {
        this.resId = resId;
        // The page range is accepted but not stored.
        this.url = null;
    }

    public CachedImage(String url, float startPage, float endPage) {
        this.resId = 0;
        this.url = url;
    }

    public int getKey() {
        // For a URL such as "a", the key is "a".hashCode(), which is 97. For a resource, it is the
        // id itself.
        return url != null ? url.hashCode() : resId;
    }
}
