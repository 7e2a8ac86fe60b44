/*
 * Wraps an AppCompatActivity's support Toolbar with a custom title view, using a menu resource and
 * an optional back navigator, and forwards menu and navigation events to a TopMenuCallback.
 * setContentView must run first: it installs the toolbar layout, assigns mToolbar, inflates the
 * caller's layout into content_frame and then calls initActionbar, which reads mToolbar. Title,
 * subtitle and menu calls depend on the views found there and quietly do nothing, returning false,
 * before it.
 */
package com.galsalio.sdk.menu;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.utils.MaterialAnimations;

/**
 * Controls custom view for application actionBar
 * 1. Sets custom layout to actionbar
 * 2. Sets navigator
 *
 */
public class ActionbarController implements TopMenuComponent {

    /**
     * Used to read the title, find views, inflate the menu and finish with a transition; set once
     * in the constructor.
     */
    private AppCompatActivity mActivity;
    /**
     * May be null; every use checks it first, so events are dropped until setCallback is called.
     */
    private TopMenuCallback callback;
    private int mMenuResourceId;
    private TextView mCustomActionbarTitle;
    private TextView mCustomActionbarSubTitle;
    private Toolbar mToolbar;
    /**
     * True by default from the two-argument constructor; false removes the back icon, shadow and
     * up affordance in setContentView.
     */
    private boolean mShowNavigator;

    public ActionbarController(AppCompatActivity activity, int menuResourceId) {
        this.mActivity = activity;
        this.mMenuResourceId = menuResourceId;
        this.mShowNavigator = true;
    }

    public ActionbarController(AppCompatActivity activity, int menuResourceId, boolean showNavigator) {
        this.mActivity = activity;
        this.mMenuResourceId = menuResourceId;
        this.mShowNavigator = showNavigator;
    }

    /**
     * @return exposes toolbar view
     */
    public Toolbar getToolbarView() {
        return mToolbar;
    }

    /**
     * Called only from setContentView, after mToolbar is assigned, because the navigation
     * listeners below reach the toolbar through getToolbarView.
     */
    private void initActionbar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_custom_view);

            View customActionbar = actionBar.getCustomView();

            // Without a navigator, the custom view gets MATCH_PARENT width so it spans the toolbar
            // instead of sitting after the navigation slot.
            if (!mShowNavigator) {
                Toolbar.LayoutParams layout = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                customActionbar.setLayoutParams(layout);
            }

            mCustomActionbarTitle = (TextView) customActionbar.findViewById(R.id.actionbar_title);
            // Copies the activity title into the custom view before clearing it, so the text
            // survives and the toolbar's built-in title stays empty.
            mCustomActionbarTitle.setText(mActivity.getTitle());
            mActivity.setTitle("");
            mCustomActionbarSubTitle = (TextView) customActionbar.findViewById(R.id.actionbar_subtitle);

            if (mShowNavigator) {
                // The back click finishes the activity with a transition first and only then
                // reports android.R.id.home to the callback.
                getToolbarView().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MaterialAnimations.finishActivityWithTransition(mActivity);
                        if (callback != null) {
                            callback.onTopMenuItemSelected(android.R.id.home);
                        }
                    }
                });
            }

            // Sets only the text; the subtitle's visibility is left as the layout defines it,
            // unlike setSubTitle.
            if (!GalsalioContext.getInstance().getConfiguration().inProduction) {
                mCustomActionbarSubTitle.setText("test mode");
            }

            // On API 16 exactly this listener replaces the one set above, so only the callback
            // runs and the activity is not finished here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                getToolbarView().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onTopMenuItemSelected(android.R.id.home);
                        }
                    }
                });
            }
        }
    }

    public void setMenuResourceId(int menuResourceId) {
        this.mMenuResourceId = menuResourceId;
    }

    @Override
    public void syncState() {
        // Runs whatever mShowNavigator is, so it sets the back icon again even after
        // setContentView cleared it.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.n_back_ic_enabled);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // do nothing
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mActivity.getMenuInflater().inflate(mMenuResourceId, menu);
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (callback != null) {
            callback.onTopMenuPrepared(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (callback != null) {
            callback.onTopMenuItemSelected(item.getItemId());
        }
        return true;
    }

    @Override
    public boolean onMenuKeyDown() {
        return false;
    }

    @Override
    public boolean setTitle(CharSequence title) {
        boolean result = false;
        if (mCustomActionbarTitle != null) {
            mCustomActionbarTitle.setText(title);
            result = true;
        }
        return result;
    }

    /**
     * A null or empty subtitle returns false and leaves the current text and visibility, for
     * example the test-mode text, unchanged.
     */
    public boolean setSubTitle(CharSequence subTitle) {
        boolean result = false;
        if (!TextUtils.isEmpty(subTitle)) {
            if (mCustomActionbarSubTitle != null) {
                mCustomActionbarSubTitle.setText(subTitle);
                mCustomActionbarSubTitle.setVisibility(View.VISIBLE);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setCallback(TopMenuCallback callback) {
        this.callback = callback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setContentView(int layoutResId) {
        // A second call finds content_frame and skips reinstalling the layout, so the new layout
        // is inflated beside the views already in the frame.
        if (mActivity.findViewById(R.id.content_frame) == null) {
            mActivity.setContentView(R.layout.toolbar_layout);
        }

        mToolbar = (Toolbar) mActivity.findViewById(R.id.galsalio_toolbar);
        mActivity.setSupportActionBar(mToolbar);

        FrameLayout container = (FrameLayout) mActivity.findViewById(R.id.content_frame);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        inflater.inflate(layoutResId, container, true);

        initActionbar();
        // Runs after initActionbar because that method enables home-as-up, which is switched off
        // here again.
        if (!mShowNavigator) {
            mActivity.findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
            mToolbar.setNavigationIcon(null);
            ActionBar abar = mActivity.getSupportActionBar();
            if (abar != null) {
                abar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }


}
