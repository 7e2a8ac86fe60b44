package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SuperSLiM's LayoutManager (com.tonicartos.superslim): lays out the sections of a
 * {@link SectionAdapter} as a grid. Each section's first view ({@link GridSLM.LayoutParams}) gives
 * its column width and tells whether it is the section's header; a header takes a full row, so
 * its section's items begin on a new one. The layout itself is done by RecyclerView's
 * GridLayoutManager, with as many columns as the first section's column width allows.
 */
public class LayoutManager extends GridLayoutManager {

    private final SectionAdapter<?> mAdapter;
    /** The leaf sections in position order, with what their first views said. */
    private final List<SectionInfo> mSections = new ArrayList<>();

    private static class SectionInfo {
        int start;
        int end;
        boolean hasHeader;
        boolean grid;
    }

    public static class Builder {
        private final Context mContext;
        private SectionAdapter<?> mAdapter;

        public Builder(Context context) {
            mContext = context;
        }

        public LayoutManager.Builder addAdapter(SectionAdapter<?> adapter) {
            mAdapter = adapter;
            return this;
        }

        public LayoutManager build() {
            return new LayoutManager(mContext, mAdapter);
        }
    }

    private LayoutManager(Context context, SectionAdapter<?> adapter) {
        super(context, 1);
        mAdapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeOf(position);
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!state.isPreLayout()) {
            readSections(recycler, state.getItemCount());
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Collects the leaf sections and binds each one's first view to read its parameters; the
     * first column width found sets the number of columns.
     */
    private void readSections(RecyclerView.Recycler recycler, int itemCount) {
        mSections.clear();
        List<SectionAdapter.Section<?>> leaves = new ArrayList<>();
        collectLeaves(mAdapter == null ? null : mAdapter.getSections(), leaves);
        int columns = 0;
        for (SectionAdapter.Section<?> section : leaves) {
            if (section.start >= itemCount || section.end < section.start) {
                continue;
            }
            SectionInfo info = new SectionInfo();
            info.start = section.start;
            info.end = Math.min(section.end, itemCount - 1);
            info.grid = true;
            View first = recycler.getViewForPosition(section.start);
            ViewGroup.LayoutParams params = first.getLayoutParams();
            if (params instanceof GridSLM.LayoutParams) {
                GridSLM.LayoutParams lp = (GridSLM.LayoutParams) params;
                info.hasHeader = lp.isHeader();
                info.grid = lp.getSlm() == GridSLM.ID;
                // In this stub only the first column width found counts, so every grid section
                // shares one column count, whereas SuperSLiM's GridSLM works out the columns per
                // section.
                if (columns == 0 && lp.getColumnWidth() > 0) {
                    int width = getWidth() - getPaddingLeft() - getPaddingRight()
                            - lp.marginStart - lp.marginEnd;
                    columns = Math.max(1, width / lp.getColumnWidth());
                }
            }
            recycler.recycleView(first);
            mSections.add(info);
        }
        if (columns > 0 && columns != getSpanCount()) {
            setSpanCount(columns);
        }
        getSpanSizeLookup().invalidateSpanIndexCache();
    }

    @SuppressWarnings("unchecked")
    private static void collectLeaves(List<? extends SectionAdapter.Section<?>> sections,
                                      List<SectionAdapter.Section<?>> leaves) {
        if (sections == null) {
            return;
        }
        for (SectionAdapter.Section<?> section : sections) {
            List<? extends SectionAdapter.Section<?>> subsections =
                    (List<? extends SectionAdapter.Section<?>>) section.getSubsections();
            if (subsections == null || subsections.isEmpty()) {
                leaves.add(section);
            } else {
                collectLeaves(subsections, leaves);
            }
        }
    }

    /** Headers and the items of a non-grid section take a whole row, grid items one column. */
    private int spanSizeOf(int position) {
        for (SectionInfo section : mSections) {
            if (position >= section.start && position <= section.end) {
                boolean header = section.hasHeader && position == section.start;
                // Headers in this stub only span a row and scroll away with their items, whereas
                // SuperSLiM can keep a section's header stuck at the top.
                return header || !section.grid ? getSpanCount() : 1;
            }
        }
        return 1;
    }
}
