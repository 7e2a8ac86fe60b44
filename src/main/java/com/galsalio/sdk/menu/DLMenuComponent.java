/*
 * Builds a navigation-drawer screen around an AppCompatActivity: a DrawerLayout with a ListView
 * fed by DLActivityConfiguration, a support Toolbar with a custom title view, and an
 * ActionBarDrawerToggle that links the two. setContentView installs the drawer layout, inflates
 * the caller's layout into content_frame and runs initDL, which sets mDrawerEnabled; until that
 * happens most TopMenuComponent methods skip drawer work and return false. Drawer item clicks turn
 * a list position into a DLItem id for the callback, and the highlighted id is remembered in
 * mHighlightedId so it can be reapplied once the list exists and again on each syncState.
 */
package com.galsalio.sdk.menu;

import static com.galsalio.sdk.logging.DefaultLogger.d;
import static com.galsalio.sdk.logging.DefaultLogger.e;
import static com.galsalio.sdk.logging.DefaultLogger.makeLogTag;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalio.sdk.R;

/**
 * Encapsulates Drawer Layout Component to reuse in various Activities
 *
 */
public class DLMenuComponent implements TopMenuComponent {

    private static final String TAG = makeLogTag(DLMenuComponent.class);

    private AppCompatActivity mActivity;
    private TopMenuCallback mCallback;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private TextView mCustomActionbarTitle;
    /**
     * Stays 0 unless set elsewhere; it is inflated only when mUseActionbar is true.
     */
    private int mActionbarMenuResId = 0;
    private DLActivityConfiguration mDLConfig;
    private ImageView mShadows;
    private Toolbar mToolbar;
    /**
     * When false, onCreateOptionsMenu inflates nothing and onOptionsItemSelected handles only the
     * home item.
     */
    private boolean mUseActionbar = false;
    /**
     * Becomes true only inside initDL; it guards every call on mDrawerToggle, which is null before
     * then.
     */
    private boolean mDrawerEnabled = false;
    /**
     * 0 means no item is highlighted; any positive id is reapplied in setContentView and
     * syncState.
     */
    private int mHighlightedId = 0;

    public DLMenuComponent(AppCompatActivity activity, DLActivityConfiguration config) {
        mActivity = activity;
        mDLConfig = config;
    }

    @Override
    public void setCallback(TopMenuCallback callback) {
        this.mCallback = callback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setContentView(int mainLayoutResId) {
        if (mActivity.findViewById(R.id.content_frame) == null) {
            mActivity.setContentView(R.layout.drawer_layout);
        }

        mToolbar = (Toolbar) mActivity.findViewById(R.id.galsalio_toolbar);
        mShadows = (ImageView) mActivity.findViewById(R.id.toolbar_fake_shadows);
        mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) mActivity.findViewById(R.id.left_drawer);

        // If setSupportActionBar throws NoClassDefFoundError the method returns here, before the
        // caller's layout is inflated and before initDL, so mDrawerEnabled stays false and the
        // drawer-dependent methods do nothing.
        try {
            mActivity.setSupportActionBar(mToolbar);
        } catch (NoClassDefFoundError ex) {
            e(TAG, "Samsung 4.4.2 Toolbar bug!", ex);
            return;
        }

        FrameLayout container = (FrameLayout) mActivity.findViewById(R.id.content_frame);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        inflater.inflate(mainLayoutResId, container, true);
        initDL();
        // Applies a highlight requested before the list existed, when highlightItemById could only
        // record the id.
        if (mHighlightedId > 0) {
            highlightItemById(mHighlightedId);
        }
    }

    public boolean isSideNaviOpen() {
        // Needs setContentView to have run first, since mDrawerLayout is null until then.
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openSideNavigation() {
        mDrawerLayout.openDrawer(mDrawerList);
    }

    private void initDL() {
        mDrawerEnabled = true;
        // Reads the activity title before it is cleared below, so the closed-drawer and
        // open-drawer titles both start as the original title.
        mTitle = mDrawerTitle = mActivity.getTitle();

        mDrawerList.setAdapter(mDLConfig.getBaseAdapter());
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        initDrawerShadow();

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_custom_view);

            View customActionbar = actionBar.getCustomView();

            mCustomActionbarTitle = (TextView) customActionbar.findViewById(R.id.actionbar_title);
            mCustomActionbarTitle.setText(mActivity.getTitle());
            mActivity.setTitle("");

            // A tap anywhere on the custom title view opens or closes the drawer, like the home
            // button.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            };
            customActionbar.setOnClickListener(clickListener);
        }

        d(TAG, String.format("toolbar l=%d r=%d", mToolbar.getContentInsetLeft(),
            mToolbar.getContentInsetRight()));

        d(TAG, "toolbar nav=" + mToolbar.getNavigationIcon());

        // make the toolbar content insets symmetric
        int max = Math.max(mToolbar.getContentInsetLeft(), mToolbar.getContentInsetRight());
        // Uses the larger inset on both sides; for example, left 72 and right 16 become 72 and 72,
        // so the custom view is offset equally from each edge.
        mToolbar.setContentInsetsAbsolute(max,max);

        mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, mToolbar,
                mDLConfig.getDrawerOpenDesc(), mDLConfig.getDrawerCloseDesc()) {
            @Override
            public void onDrawerClosed(View view) {
                d(TAG, "onDrawerClosed");
                setActionbarTitle(mTitle);
                ActivityCompat.invalidateOptionsMenu(mActivity);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                d(TAG, "onDrawerOpened");
                setActionbarTitle( mDrawerTitle);
                ActivityCompat.invalidateOptionsMenu(mActivity);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        d(TAG, "initDL");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mUseActionbar) {
            mActivity.getMenuInflater().inflate(mActionbarMenuResId, menu);
        }
        return true;
    }

    protected void initDrawerShadow() {
        mDrawerLayout.setDrawerShadow(mDLConfig.getDrawerShadow(), GravityCompat.START);
    }

    @Override
    public void syncState() {
        d(TAG, "syncState "+mDrawerEnabled+(mDrawerEnabled ? " -- enabled="+mDrawerToggle.isDrawerIndicatorEnabled()+" -- isOpen="+mDrawerLayout.isDrawerOpen(GravityCompat.START) : ""));
        // Calls on mDrawerToggle are skipped until initDL has created it.
        if (mDrawerEnabled) {
            // workaround fix for issue with left drawer: re-apply layout params while open
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                resetDrawerToggleParams();
            }
            if (mHighlightedId > 0) {
                highlightItemById(mHighlightedId);
            }

            // Turns the hamburger indicator back on and lets the toggle match its icon to the
            // drawer's current open or closed state.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
        }
    }

    /**
     * Sets a fresh copy of each child's DrawerLayout.LayoutParams, which makes the view request a
     * new layout pass with the same values.
     */
    private void resetDrawerToggleParams() {
        for (int i = 0; i < mDrawerLayout.getChildCount(); i++) {
            View v = mDrawerLayout.getChildAt(i);
            if (v.getLayoutParams() instanceof DrawerLayout.LayoutParams) {
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) v.getLayoutParams();
                v.setLayoutParams(new DrawerLayout.LayoutParams(lp));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mDrawerEnabled) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no list of ids to hide, or before initDL, the menu is left as it is.
        if (!mDrawerEnabled || mDLConfig.getActionMenuItemsToHideWhenDrawerOpen() == null) {
            return false;
        }
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Each listed id must be present in this menu, because the result of findItem is used
        // without a null check.
        for (int iItem : mDLConfig.getActionMenuItemsToHideWhenDrawerOpen()) {
            menu.findItem(iItem).setVisible(!drawerOpen);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        d(TAG, "onOptionsItemSelected "+item.getItemId());
        boolean result = false;
        if (!mDrawerEnabled) {
            return result;
        }
        // The action bar home/up action should open or close the drawer.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            result = true;
        } else if (mUseActionbar) {
            if (mCallback != null) {
                mCallback.onTopMenuItemSelected(item.getItemId());
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onMenuKeyDown() {
        boolean result = false;
        if (mDrawerEnabled) {
            toggleDrawer();
            result = true;
        }
        return result;
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Notifies the callback about the selected item and closes the drawer
     */
    public void selectItem(int position) {
        d(TAG, "selectItem " + position);

        DLItem selectedItem = mDLConfig.getNavItems()[position];
        if (mCallback != null) {
            mCallback.onTopMenuItemSelected(selectedItem.getId());
        }
        // close the drawer
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Can be called before setContentView: the id is stored in any case and applied later once
     * mDrawerList exists.
     */
    public void highlightItemById(int id) {
        d(TAG, "highlightItemById - " + id + "   drawerList?=" + (mDrawerList != null));

        mHighlightedId = id;
        if (mDrawerList != null) {
            // Highlight the item with the given id
            mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Checks the first item whose id matches and stops there; an unknown id changes no
            // selection.
            for (int pos = 0; pos<mDLConfig.getNavItems().length; pos++) {
                DLItem item = mDLConfig.getNavItems()[pos];
                if (item.getId() == id) {
                    d(TAG, "highlightItemById pos=" + pos + " item=" + item.getLabel());
                    mDrawerList.setItemChecked(pos, true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean setTitle(CharSequence title) {
        boolean result = false;
        if (mDrawerEnabled) {
            mTitle = title;
            // Stores the title as given but shows it upper-cased; onDrawerClosed later shows the
            // stored mTitle as it is, without upper-casing it.
            setActionbarTitle(title.toString().toUpperCase());
            result = true;
        }
        return result;
    }

    private void setActionbarTitle(CharSequence title) {
        // Requires a support action bar, which setContentView sets from mToolbar.
        mActivity.getSupportActionBar().setTitle(title);
    }

    public void applyShadows(boolean apply) {
        // Can only make the shadow visible; passing false leaves its current visibility unchanged.
        if (mShadows != null && apply) {
            mShadows.setVisibility(View.VISIBLE);
        }
    }
}
