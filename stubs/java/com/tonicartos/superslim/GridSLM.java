package com.tonicartos.superslim;

import android.view.ViewGroup;

// SKELETON
public class GridSLM {

    public static class LayoutParams extends android.support.v7.widget.GridLayoutManager.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams p0) {
            super(p0);
        }
        public int headerDisplay;
        public int marginEnd;
        public int marginStart;
        public void setColumnWidth(int p0) {
        }
        public void setSlm(int p0) {
        }
    }
}
