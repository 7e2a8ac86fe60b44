package com.tonicartos.superslim;

import com.galsalio.sdk.ui.keyboard.animationpicker.adapters.KeyboardStoryListAdapter;
import java.util.List;

// SKELETON
public interface SectionAdapter<T extends SectionAdapter.Section<T>> {
    List<KeyboardStoryListAdapter.Section> getSections();

    public static class Section<T> {
        public Section(int p0) {
        }
        public Section() {
        }
        public int end;
        public int start;
        public List<T> subsections;
        public List<T> getSubsections() {
            return null;
        }
        public void setEnd(int p0) {
        }
    }
}
