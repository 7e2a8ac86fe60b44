package com.tonicartos.superslim;

import java.util.List;

/**
 * Stand-in for SuperSLiM's SectionAdapter (com.tonicartos.superslim): an adapter that describes
 * its items as a tree of sections, each covering the adapter positions start..end (both
 * inclusive). {@link LayoutManager} reads the tree to lay the sections out.
 */
public interface SectionAdapter<T extends SectionAdapter.Section<T>> {

    List<T> getSections();

    class Section<T extends Section<T>> {
        public int start;
        public int end;
        public List<T> subsections;

        public Section() {
        }

        public Section(int start) {
            this.start = start;
        }

        public List<T> getSubsections() {
            return subsections;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }
}
