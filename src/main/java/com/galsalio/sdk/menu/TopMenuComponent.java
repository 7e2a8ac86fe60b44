package com.galsalio.sdk.menu;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Abstraction for navigation component:
 * 1. Abstraction for Toolbar, DrawerLayout menu components
 * 2. Allows to launch specific setupContentView for each custom component
 * 3. Allows to translate onclick event from menu componen to Activity via Callback
 *
 */
public interface TopMenuComponent {
    void setCallback(TopMenuCallback callback);

    /**
     * Receives menu item ids. Both implementations pass android.R.id.home for the home or up
     * action.
     */
    interface TopMenuCallback {
        void onTopMenuPrepared(Menu menu);
        void onTopMenuItemSelected(int menuId);
    }

    /**
     * Allows to initialize custom layout in the view
     */
    void setContentView(int layoutResId);

    /**
     * Returns false when the title could not be applied, for example before setContentView has
     * run.
     */
    boolean setTitle(CharSequence title);

    /**
     * 1. Sync drawer menu with activity state
     * 2. Sync toolbar state with activity state
     *
     */
    void syncState();

    void onConfigurationChanged(Configuration newConfig);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onMenuKeyDown();
}
