package com.tonicartos.superslim;

import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

/**
 * Stand-in for SuperSLiM's GridSLM (com.tonicartos.superslim): the layout parameters through which
 * an adapter configures its sections. The first view of a section sets the section's layout and
 * column width; a view with a header display is the section's header.
 */
public class GridSLM {

    public static final int ID = 2;

    public static class LayoutParams extends GridLayoutManager.LayoutParams {

        /** Zero for content; any other value marks the view as its section's header. */
        public int headerDisplay;
        public int marginStart;
        public int marginEnd;
        private int mSlm = ID;
        private int mColumnWidth;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                headerDisplay = other.headerDisplay;
                marginStart = other.marginStart;
                marginEnd = other.marginEnd;
                mSlm = other.mSlm;
                mColumnWidth = other.mColumnWidth;
            }
        }

        /** The section's layout: {@link GridSLM#ID} for a grid; any other id lays out one item a row. */
        public void setSlm(int slm) {
            mSlm = slm;
        }

        public int getSlm() {
            return mSlm;
        }

        public void setColumnWidth(int columnWidth) {
            mColumnWidth = columnWidth;
        }

        public int getColumnWidth() {
            return mColumnWidth;
        }

        public boolean isHeader() {
            // In this stub any non-zero value makes a full-row header, whereas in SuperSLiM
            // headerDisplay's flags also choose inline, side or sticky headers.
            return headerDisplay != 0;
        }
    }
}
