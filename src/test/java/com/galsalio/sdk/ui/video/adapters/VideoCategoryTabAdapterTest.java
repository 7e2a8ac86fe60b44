/*
 * Fills a VideoCategoryTabAdapter with three categories and checks selection on the TabLayout. The
 * tabs carry TextView custom views. The test checks the default selection, then taps the third tab
 * and checks that the adapter's selected category, each view's selected state and the text colour
 * all follow the tap.
 */
package com.galsalio.sdk.ui.video.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.ui.video.controller.CategoryTabInfo;
import com.galsalio.sdk.video.loader.VideoDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The category tabs of a video screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoCategoryTabAdapterTest {

    /**
     * The TabLayout is the whole content view, so the tabs live in a real activity window.
     */
    public static class TabsActivity extends AppCompatActivity {
        TabLayout tabs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_Galsalio);
            super.onCreate(savedInstanceState);
            tabs = new TabLayout(this);
            setContentView(tabs);
        }
    }

    @Test
    public void tappingATabSwitchesTheCategory() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        VideoCategoryTabAdapter adapter = new VideoCategoryTabAdapter(activity, activity.tabs);
        // Two categories are built from VideoDataCache.Category objects and one from a plain title
        // string.
        List<CategoryTabInfo> categories = Arrays.asList(
                new CategoryTabInfo(new VideoDataCache.Category("community", "Community", true)),
                new CategoryTabInfo(new VideoDataCache.Category("featured", "Featured", false)),
                new CategoryTabInfo("Mine"));
        adapter.setCategories(categories);

        assertEquals(3, activity.tabs.getTabCount());
        // Right after setCategories, the first category is the selected one.
        assertSame(categories.get(0), adapter.getSelectedCategory());
        TextView mine = (TextView) activity.tabs.getTabAt(2).getCustomView();
        assertEquals("Mine", mine.getText().toString());
        assertFalse(mine.isSelected());

        ((android.view.View) mine.getParent()).performClick();

        assertSame(categories.get(2), adapter.getSelectedCategory());
        assertTrue(mine.isSelected());
        assertFalse(activity.tabs.getTabAt(0).getCustomView().isSelected());
        // The selected tab's text takes the accent_secondary colour.
        assertEquals(activity.getResources().getColor(R.color.accent_secondary), mine.getCurrentTextColor());
    }
}
