/*
 * Builds a TabLayout from a list of CategoryTabInfo and tracks which category is selected.
 * setCategories resets the selection and rebuilds every tab, each with an inflated custom view
 * tagged with its category. Selecting a tab reads the category back from the tab's tag and marks
 * only the custom view holding that same instance as selected. The tab color comes from the
 * category's type.
 */
package com.galsalio.sdk.ui.video.adapters;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.galsalio.sdk.R;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.ui.video.controller.CategoryTabInfo;
import com.galsalio.sdk.ui.video.views.VideoCategoryTab;

import java.util.ArrayList;
import java.util.List;

public class VideoCategoryTabAdapter {
    private static final String TAG = DefaultLogger.makeLogTag(VideoCategoryTabAdapter.class);

    private List<CategoryTabInfo> mCategories = new ArrayList<>();
    private CategoryTabInfo mSelectedCategory;
    private List<View> mViewsList;

    private LayoutInflater mInflater;
    private TabLayout mTabLayout;

    private long mClickTime = 0;

    public VideoCategoryTabAdapter(Context context, TabLayout tabLayout) {
        mInflater = LayoutInflater.from(context);
        mTabLayout = tabLayout;
        mViewsList = new ArrayList<>();
        // Registered once here; only selection is handled, and unselect and reselect events are
        // ignored.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedCategory((CategoryTabInfo) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void setCategories(List<CategoryTabInfo> categories) {
        mCategories = categories;
        // The selection is cleared before rebuilding, so no new tab view starts selected.
        mSelectedCategory = null;
        populateTabLayout();
    }

    private void setSelectedCategory(CategoryTabInfo category) {

        DefaultLogger.d(TAG, "bqb setSelectedCategory category="+category+"  selected="+mSelectedCategory
            + " eq=" + (category == mSelectedCategory)
            + " view?="+(mViewsList!=null) );
        // Compared by identity, so selecting the same instance again does nothing, while an equal
        // but distinct object counts as a change.
        if (category != mSelectedCategory) {
            mSelectedCategory = category;

            if (mViewsList != null) {
                for (View view : mViewsList) {
                    // The view's tag is checked by reference against the category, leaving exactly
                    // the matching view selected.
                    view.setSelected(view.getTag() == category);
                }
            }
        }

    }

    public CategoryTabInfo getSelectedCategory() {
        return mSelectedCategory;
    }


    private void populateTabLayout() {

        // Tabs and mViewsList are both emptied before refilling, so each view in the list belongs
        // to a current tab.
        mTabLayout.removeAllTabs();
        mViewsList.clear();

        for (CategoryTabInfo category : mCategories) {

            TabLayout.Tab tab = mTabLayout.newTab().setText(category.getTitle());
            View view = mInflater.inflate(R.layout.view_video_category_tabbtn, mTabLayout, false);
            populateView(view, category);
            tab.setCustomView(view);
            mViewsList.add(view);

            tab.setTag(category);
            mTabLayout.addTab(tab);
        }
    }

    private void populateView(View view, CategoryTabInfo category){
        VideoCategoryTab btn = (VideoCategoryTab) view.findViewById(R.id.category_btn);
        btn.setText(category.getTitle());

        // The color follows an order: user categories first, then public ones that allow
        // publishing, and all others get the brand color.
        if (category.isUserCategory()) {
            btn.setTabColorId(R.color.accent_secondary);
        } else if (category.getPublicCategoryData() != null &&
                category.getPublicCategoryData().allowPublish) {
            btn.setTabColorId(R.color.accent_mixed);
        } else {
            btn.setTabColorId(R.color.accent_brand);
        }

        // The tag lets setSelectedCategory find this view from its category later.
        view.setTag(category);
        view.setSelected(category == mSelectedCategory);
    }

}
