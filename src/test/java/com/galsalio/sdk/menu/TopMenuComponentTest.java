/*
 * Drives a MenuComponentActivity whose menu is either the drawer (DLMenuComponent) or the action
 * bar (ActionbarController). The choice comes from the static flag MenuActivity.useDrawer, which
 * is set before the activity is built. setContentView(menu, layout) lets the component place the
 * layout under its toolbar, and menu choices come back through onTopMenuItemSelected into the
 * selected list. navigationButton finds the toolbar's navigation icon, and settle runs the main
 * looper frame by frame so that drawer slides finish before the checks.
 */
package com.galsalio.sdk.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.ui.base.MenuComponentActivity;
import com.galsalio.zboard.AppHost;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The drawer and the action bar menus, each in an activity that sets its content through them. */
@RunWith(RobolectricTestRunner.class)
public class TopMenuComponentTest {

    public static class MenuActivity extends MenuComponentActivity {
        /**
         * The flag is static because Robolectric constructs the activity. Each test sets it before
         * buildActivity, and recreate reads the same value again.
         */
        static boolean useDrawer;
        final List<Integer> selected = new ArrayList<>();
        TopMenuComponent menu;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the toolbar and layout inflate with
            // it.
            setTheme(R.style.Theme_Galsalio);
            super.onCreate(savedInstanceState);
            setTitle("Videos");
            if (useDrawer) {
                DLItem[] items = {new DLItem(11, "Community"), new DLItem(12, "My videos")};
                menu = new DLMenuComponent(this, new DLActivityConfiguration(this, items,
                        R.color.neutral_medium_dark, android.R.string.ok, android.R.string.cancel));
            } else {
                menu = new ActionbarController(this, R.menu.menu_keyboard_setup);
            }
            setContentView(menu, R.layout.activity_single_fragment);
        }

        @Override
        public void onTopMenuItemSelected(int action) {
            selected.add(action);
        }
    }

    @Before
    public void setUp() {
        // Each test starts from an initialized context, and tearDown clears it.
        Galsalio2Init.init(new AppHost().app, true);
    }

    @After
    public void tearDown() {
        GalsalioContext.clearInstance();
    }

    /**
     * Returns the toolbar's first ImageButton child, which is where the navigation icon sits.
     * Fails the test if the toolbar shows none.
     */
    private static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Runs 100 frames of 16 ms, about 1.6 s of main-looper time. computeScroll is called each
     * frame so the drawer's scroller advances with the clock.
     */
    private static void settle(View view) {
        // the drawer slides while the view draws its frames
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsItemReachesTheActivity() {
        MenuActivity.useDrawer = true;
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.galsalio_toolbar);
        assertEquals("Videos", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        // The drawer only counts as open after settle has run its slide.
        navigationButton(toolbar).performClick();
        settle(activity.findViewById(R.id.drawer_layout));
        assertTrue(((DLMenuComponent) activity.menu).isSideNaviOpen());
        // the toggle hears the drawer: the open drawer shows the activity's title
        assertEquals("Videos", activity.getSupportActionBar().getTitle().toString());

        // a recreated activity (after rotation) opens its drawer again
        activity = controller.recreate().get();
        // The recreated activity builds a new menu in onCreate, and after settling its drawer is
        // open again.
        settle(activity.findViewById(R.id.drawer_layout));
        DLMenuComponent drawer = (DLMenuComponent) activity.menu;
        assertTrue(drawer.isSideNaviOpen());

        ListView list = activity.findViewById(R.id.left_drawer);
        // Position 1 is "My videos", whose DLItem id is 12.
        assertEquals("My videos", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // The item click passes id 12 to the activity and closes the drawer.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle(activity.findViewById(R.id.drawer_layout));

        assertEquals(List.of(12), activity.selected);
        assertFalse(drawer.isSideNaviOpen());
    }

    @Test
    public void actionBarBackArrowReachesTheActivity() {
        MenuActivity.useDrawer = false;
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Videos", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        navigationButton((Toolbar) activity.findViewById(R.id.galsalio_toolbar)).performClick();

        // In the action-bar variant the back arrow reports android.R.id.home, and the activity
        // finishes.
        assertEquals(List.of(android.R.id.home), activity.selected);
        assertTrue(activity.isFinishing());
    }
}
