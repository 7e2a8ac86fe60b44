package com.tonicartos.superslim;

import android.content.Context;

// SKELETON
public class LayoutManager extends android.support.v7.widget.GridLayoutManager {

    public static class Builder {
        public Builder(Context p0) {
        }
        public LayoutManager.Builder addAdapter(SectionAdapter p0) {
            return null;
        }
        public LayoutManager build() {
            return null;
        }
    }
    public LayoutManager(Context context) {
        super(context, 1);
    }
}
