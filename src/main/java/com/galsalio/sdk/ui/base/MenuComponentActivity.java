package com.galsalio.sdk.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.galsalio.sdk.menu.DLMenuComponent;
import com.galsalio.sdk.menu.TopMenuComponent;

/**
 * Routes options menu, configuration and menu-key events to mTopMenu when one was set through
 * setContentView(TopMenuComponent, int).
 */
public class MenuComponentActivity extends AppCompatActivity implements TopMenuComponent.TopMenuCallback {

    protected TopMenuComponent mTopMenu;
    protected boolean sideNaveState;
    protected String SIDE_NAV_STATE = "sideNavState";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Sets the layout through the menu component, which wraps it with the
    // standard menu
    public void setContentView(TopMenuComponent menu, int layoutResID) {
        mTopMenu = menu;
        menu.setCallback(this);
        menu.setContentView(layoutResID);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mTopMenu != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mTopMenu.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mTopMenu != null) {

            // Pass any configuration change to the drawer toggle
            mTopMenu.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mTopMenu != null) {
        //    If we return false, then Android will not show the menu.
        mTopMenu.onCreateOptionsMenu(menu);
        }
        // Always returns true, so Android shows the menu even without a top menu.
        return true;
    }

    /**
     * Final so subclasses cannot bypass the top menu. When it reports the event handled, super is
     * not called.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        // Before we handle menu we will let the menu drawer intercept any
        // menu events.
        boolean handled = false;

        if (mTopMenu != null) {
            handled = mTopMenu.onPrepareOptionsMenu(menu);
        }

        // Let super handle menu
        return handled ? true : super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If the drawer menu wants to handle the press, we will let it.
        boolean handled = false;
        if (mTopMenu != null) {
            handled = mTopMenu.onOptionsItemSelected(item);
        }
        // Let the super class handle it.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (mTopMenu != null) {
            // Only the hardware menu key goes to the top menu. Other keys go to super.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Let the drawer toggle handle the menu key press !
                handled = mTopMenu.onMenuKeyDown();
            }
        }
        // Let the super class handle it.
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopMenuItemSelected(int action) {
    }

    @Override
    public void onTopMenuPrepared(Menu menu) {
    }



    @Override
    protected void onResume() {
        super.onResume();

        if (mTopMenu != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mTopMenu.syncState();
        }

        // Reopens the side navigation when the restored flag says it was open.
        if (mTopMenu != null && mTopMenu instanceof DLMenuComponent) {
            if (sideNaveState) {
                ((DLMenuComponent) mTopMenu).openSideNavigation();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTopMenu instanceof DLMenuComponent) {
            outState.putBoolean(SIDE_NAV_STATE, ((DLMenuComponent) mTopMenu).isSideNaviOpen());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read before super. A missing key yields false, so the side navigation stays closed.
        sideNaveState = savedInstanceState.getBoolean(SIDE_NAV_STATE);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
