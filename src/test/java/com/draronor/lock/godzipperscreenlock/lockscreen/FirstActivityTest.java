/*
 * Robolectric tests of FirstActivity's main screen. Each test launches a fresh activity and drives
 * the lock and sound switches, the overlay-permission dialog and its result, the theme card and
 * BackgroundThemeActivity, the rate, share and more-apps actions, exit and back navigation, and
 * the native ad slot. Choices are read back from default SharedPreferences, and service starts and
 * stops from the application's shadow. A second launched activity shows whether a choice survives.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.draronor.lock.godzipperscreenlock.vq3.service.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * The application whose preferences and started or stopped services the checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private FirstActivity launch() {
        // setup runs create, start and resume, so the settings fragment and any dialog exist on
        // return.
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /**
     * Callers pass the opposite of the expected value as default, so a pass proves the key was
     * written rather than missing.
     */
    private boolean stored(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, defValue);
    }

    private void assertServiceStarted() {
        // getNextStartedService takes the oldest unread start from the shadow's queue, so each
        // call checks one more start.
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void assertServiceStopped() {
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void opensWithSettingsDrawerAndOverlayPermissionDialog() {
        FirstActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer) instanceof SettingsFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(10, nav.getMenu().size());
        // Without overlay permission the launch shows this dialog straight away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This App required system overlay Permission",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Checks the lock switch and presses the dialog's Ok: returns the permission screen's request. */
    private static Intent askForOverlayPermission(FirstActivity activity, CheckBox lock) {
        lock.performClick();
        // button1 is the dialog's positive button; idling runs what its click posted before the
        // request is read.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void lockSwitchAsksForOverlayPermissionAndStartsServiceWhenGranted() {
        FirstActivity activity = launch();
        CheckBox lock = activity.findViewById(R.id.isLock);
        assertFalse(lock.isChecked());

        Intent request = askForOverlayPermission(activity, lock);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // Nothing starts until the permission screen returns.
        assertNull(shadowOf(app).peekNextStartedService());

        // Permission is granted before the result is delivered, as on a device after the user
        // allows it; the choice must then be stored, the service started, and a new activity must
        // show the box checked.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(stored("ISLOCK", false));
        assertServiceStarted();
        assertTrue(Robolectric.buildActivity(FirstActivity.class).setup().get().<CheckBox>findViewById(R.id.isLock).isChecked());
    }

    @Test
    public void lockSwitchIsUncheckedWhenOverlayPermissionIsRefused() {
        FirstActivity activity = launch();
        CheckBox lock = activity.findViewById(R.id.isLock);
        Intent request = askForOverlayPermission(activity, lock);

        // A cancelled result with permission still refused must undo the check, store false and
        // stop the service.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isChecked());
        assertFalse(stored("ISLOCK", true));
        assertServiceStopped();
    }

    @Test
    public void lockSwitchWithPermissionStartsAndStopsService() {
        // With permission already granted no dialog opens, and the switch acts at once.
        ShadowSettings.setCanDrawOverlays(true);
        FirstActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        CheckBox lock = activity.findViewById(R.id.isLock);

        lock.performClick();
        assertTrue(stored("ISLOCK", false));
        assertServiceStarted();

        // A second click turns the lock off again and stops the service.
        lock.performClick();
        assertFalse(stored("ISLOCK", true));
        assertServiceStopped();

        // A settings fragment that is not attached to the screen starts nothing.
        new SettingsFragment().setLockEnabled(true);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void soundSwitchStoresChoiceAndShowsStartAppAd() {
        FirstActivity activity = launch();
        CheckBox sound = activity.findViewById(R.id.isSound);
        // Sound starts checked when nothing is stored.
        assertTrue(sound.isChecked());

        sound.performClick();
        assertFalse(stored("ISSOUND", true));
        // Turning sound off is expected to show a toast reading Ad and to log its event through
        // EventTracker, whose tag these log lines carry.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertEquals("SettingFragment isSound", ShadowLog.getLogsForTag("EventTracker").get(ShadowLog.getLogsForTag("EventTracker").size() - 1).msg);
        // A new activity reads the stored false back.
        assertFalse(launch().<CheckBox>findViewById(R.id.isSound).isChecked());

        sound.performClick();
        assertTrue(stored("ISSOUND", false));
    }

    @Test
    public void themeCardShowsInterstitialThenPickedBackgroundIsShown() {
        // The controller is kept so the same activity can be paused and resumed after the pick.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity activity = controller.get();
        View main = activity.findViewById(R.id.main);
        // bg1 is the background when no theme is stored.
        assertEquals(R.drawable.bg1, shadowOf(main.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.cardviewTheme).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // With a network, the card first shows a progress dialog and starts nothing; idling lets
        // the interstitial step finish, closes the dialog and opens the theme screen.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());
        Intent themeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundThemeActivity.class.getName(), themeIntent.getComponent().getClassName());

        BackgroundThemeActivity themes = Robolectric.buildActivity(BackgroundThemeActivity.class, themeIntent).setup().get();
        assertEquals("Select Theme", themes.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        GridView grid = themes.findViewById(R.id.gridview);
        // Ten themes; position 3 is the fourth, so bg4 is expected once FirstActivity has been
        // paused and resumed.
        assertEquals(10, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        assertTrue(themes.isFinishing());

        controller.pause().resume();
        assertEquals(R.drawable.bg4, shadowOf(main.getBackground()).getCreatedFromResId());
    }

    @Test
    public void themeCardWithoutNetworkOpensThemesAtOnceAndUpReturns() {
        // With no active network the card skips the progress step and opens the theme screen at
        // once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FirstActivity activity = launch();
        activity.findViewById(R.id.cardviewTheme).performClick();
        Intent themeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundThemeActivity.class.getName(), themeIntent.getComponent().getClassName());

        BackgroundThemeActivity themes = Robolectric.buildActivity(BackgroundThemeActivity.class, themeIntent).setup().get();
        Toolbar toolbar = themes.findViewById(R.id.toolbar);
        // The toolbar's ImageButton is its navigation (Up) button; clicking it must finish the
        // theme screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(themes.isFinishing());
    }

    /**
     * Starts the same action from the card, the options menu and the drawer and returns the three
     * intents in that order; each getNextStartedActivity consumes the intent it returns, so none
     * is read twice.
     */
    private Intent[] fromCardMenuAndDrawer(FirstActivity activity, int card, int menuItem, int navItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.findViewById(card).performClick();
        Intent fromCard = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(menuItem);
        Intent fromMenu = shadowOf(activity).getNextStartedActivity();
        nav.getMenu().performIdentifierAction(navItem, 0);
        Intent fromDrawer = shadowOf(activity).getNextStartedActivity();
        return new Intent[]{fromCard, fromMenu, fromDrawer};
    }

    @Test
    public void rateUsOpensStorePage() {
        FirstActivity activity = launch();
        for (Intent intent : fromCardMenuAndDrawer(activity, R.id.cardviewRate, R.id.rate_us, R.id.nav_rate)) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The link targets the running package, so it follows the application id.
            assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), intent.getDataString());
        }
    }

    @Test
    public void shareAppOpensChooserWithStoreLink() {
        FirstActivity activity = launch();
        for (Intent intent : fromCardMenuAndDrawer(activity, R.id.cardviewShare, R.id.share_app, R.id.nav_share)) {
            assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
            // The chooser wraps the real share intent under EXTRA_INTENT, whose text carries the
            // app's name and store link.
            Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.contains(app.getString(R.string.app_name)));
            assertTrue(text.contains("details?id=" + app.getPackageName()));
        }
    }

    @Test
    public void moreAppsOpensMoreAppsPage() {
        FirstActivity activity = launch();
        for (Intent intent : fromCardMenuAndDrawer(activity, R.id.cardviewMore, R.id.more_app, R.id.navMore)) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The more-apps link comes from a string resource, not from the package.
            assertEquals(app.getString(R.string.moreapps_url), intent.getDataString());
        }
    }

    @Test
    public void exitFromMenuAndFromDrawerFinishes() {
        FirstActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.exit_app);
        // The options menu's exit finishes the activity; a fresh one is launched to check the
        // drawer's exit too.
        assertTrue(activity.isFinishing());

        activity = launch();
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.navExit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenReturnsFromCategoryToFreshSettings() {
        FirstActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The drawer opens without animation; back must close it rather than leave the screen.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The close slides, so a second of looper time lets it run before the last frame settles
        // it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame a device would draw once the slide has run
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.navFrames, 0);
        // Checking the item by hand mirrors the drawer's own selection, so the back step can be
        // seen to clear it.
        nav.getMenu().findItem(R.id.navFrames).setChecked(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer) instanceof AppListFragment);

        // Back from a category returns to a new settings fragment, resets the toolbar title and
        // clears the drawer selection instead of finishing.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer) instanceof SettingsFragment);
        assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
        assertFalse(nav.getMenu().findItem(R.id.navFrames).isChecked());
        assertFalse(activity.isFinishing());
        // The lock switch on the returned settings screen must still store its choice and start
        // the service.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.isLock).performClick();
        assertTrue(stored("ISLOCK", false));
        assertServiceStarted();

        // Back on the settings screen with the drawer closed finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAdIsAddedOnlyWithNetwork() {
        ViewGroup ad = launch().findViewById(R.id.adnative);
        // With a network the ad container holds one ad view; with no active network a new launch
        // leaves it empty.
        assertEquals(1, ad.getChildCount());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ad = launch().findViewById(R.id.adnative);
        assertEquals(0, ad.getChildCount());
    }
}
