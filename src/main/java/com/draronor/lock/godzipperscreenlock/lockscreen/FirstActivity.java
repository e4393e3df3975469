/*
 * Main screen with a navigation drawer, an options menu and one fragment container that starts
 * with a SettingsFragment. On creation it asks for the draw-over-other-apps permission when that
 * is missing on Android 6.0 and later. The answer comes back through onActivityResult, which turns
 * the lock setting on the current settings fragment on or off. Drawer category items swap the
 * container to an AppListFragment labelled with the category name. Share, rate, more-apps and exit
 * behave the same from the drawer and the options menu. Back closes an open drawer first,
 * otherwise it puts back a settings fragment and the app title before the default back handling.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.draronor.adsconfig.EventTracker;

@Keep
public class FirstActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code shared by the overlay settings launch and the check in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static so the static requestOverlayPermission can reach it; it is reassigned in onCreate and
     * in onBackPressed, so it points at the most recently added settings fragment.
     */
    private static SettingsFragment settingFragment;
    private Toolbar toolbar;
    private NavigationView navigationView;

    /**
     * ID of the last drawer item chosen, kept so onBackPressed can uncheck it; it stays 0 until a
     * drawer item is picked.
     */
    private int menuID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // The overlay permission is a runtime check only from API 23; below that nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                // Reached only when the permission is missing, so requestOverlayPermission shows
                // the dialog and never touches settingFragment, which is not assigned until
                // further down in onCreate.
                requestOverlayPermission(FirstActivity.this);
            }
        }

        EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity onCreate");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

        settingFragment = new SettingsFragment();
        navigationView.setNavigationItemSelectedListener(this);

        // Added without a back-stack entry, so it is the base content that displayAppsFragment
        // later removes directly.
        getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, settingFragment, null).commit();
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because by onDestroy the state has already been saved,
        // and a plain commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.frmContainer)).commitAllowingStateLoss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including unknown ones, so no item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.share_app:
                selectShareApp(this);
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick ShareApp");
                break;

            case R.id.rate_us:
                selectRateUs(this);
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick RateUs");
                break;

            case R.id.more_app:
                selectMoreApps(this);
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick More App");
                break;

            case R.id.exit_app:
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick Exit App");
                finish();
                break;

            default:
                break;
        }

        return true;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        menuID = menuItem.getItemId();

        switch (menuID) {

            case R.id.navArtdesign:
                displayAppsFragment(getString(R.string.art_design));
                break;

            case R.id.navLivewallpaper:
                displayAppsFragment(getString(R.string.live_wallpaper));
                break;

            case R.id.navFrames:
                displayAppsFragment(getString(R.string.frames));
                break;

            case R.id.navSuit:
                displayAppsFragment(getString(R.string.suit));
                break;

            case R.id.navTools:
                displayAppsFragment(getString(R.string.tools));
                break;

            case R.id.navEntertainment:
                displayAppsFragment(getString(R.string.entertainment));
                break;

            case R.id.nav_share:
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick  Navigation ShareApp");
                selectShareApp(this);
                break;

            case R.id.nav_rate:
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick  Navigation RateUs");
                selectRateUs(this);
                break;

            case R.id.navMore:
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick  Navigation More App");
                selectMoreApps(this);
                break;

            case R.id.navExit:
                EventTracker.getInstance(getApplicationContext()).logEvent("FirstActivity Onclick  Navigation Exit App");
                finish();
                break;

            default:
                break;
        }
        // Runs after every item, exit included, so the drawer closes whatever was chosen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Replaces the container content with an AppListFragment whose "type" argument is the category
     * label, and the same string becomes the toolbar title.
     */
    private void displayAppsFragment(String type) {

        EventTracker.getInstance(getApplicationContext()).logEvent("Click - " + type);

        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(bundle);
        toolbar.setTitle(type);

        // Queues a pop of any earlier category entry, then removes the current fragment without
        // recording it, and adds the new fragment as a "startfragment" back-stack entry. Back
        // therefore undoes only the add and does not bring back what was removed.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.frmContainer)).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, fragment).addToBackStack("startfragment").commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Because the removal in displayAppsFragment is not on the back stack, a fresh
            // settings fragment is added and the static reference repointed before super pops the
            // category entry. When no entry is left, super finishes the activity instead.
            settingFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, settingFragment).commit();
            toolbar.setTitle(R.string.app_name);

            // findItem returns null for an ID not in the menu, such as the starting value 0.
            if (navigationView.getMenu().findItem(menuID) != null) {
                navigationView.getMenu().findItem(menuID).setChecked(false);
            }

            super.onBackPressed();
        }
    }

    /**
     * It Will call when user will press on app share button
     */
    public static void selectShareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        String packageName = activity.getPackageName();
        // The share text builds the store link from the installed package name, so it always
        // points at this app's own listing.
        String mail = "Hey! Try this app " + appName + " \nhttps://play.google.com/store/apps/details?id=" + packageName + " \n(Open it in Google Play Store to Download the Application)";
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mail);
        emailIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(emailIntent, "Share App To"));
    }

    public static void selectRateUs(Activity activity) {
        // Opens the store page for this package with whatever app handles the link; startActivity
        // throws ActivityNotFoundException if no app can.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(i);
    }

    public static void selectMoreApps(Activity activity) {
        // The target address comes from the moreapps_url string resource.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.moreapps_url))));
    }

    /**
     * On API 23 and later, a missing permission shows the prompt, while an already granted one
     * switches the lock on in settingFragment, which must be set by then. Below API 23 the method
     * does nothing.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                showPermissionDialog("This App required system overlay Permission", activity);
            } else {
                settingFragment.setLockEnabled(true);
            }
        }
    }

    private static void showPermissionDialog(String msg, final Activity activity) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        // Not cancelable, so the only way out is the Ok button, which opens the system overlay
        // permission screen for this package.
        bld.setCancelable(false);
        bld.setTitle(activity.getString(R.string.app_name));
        bld.setMessage(msg);
        bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    // The result arrives in onActivityResult under PERMISSION_REQUEST_CODE, where
                    // canDrawOverlays is checked again instead of reading resultCode.
                    activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                    dialog.dismiss();
                }
            }
        });
        bld.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows a toast and sets the lock toggle to match whether the permission is now held.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Overlay Permission not Granted", Toast.LENGTH_SHORT).show();
                    settingFragment.setLockEnabled(false);
                } else {
                    Toast.makeText(this, "Overlay Permission Granted", Toast.LENGTH_SHORT).show();
                    settingFragment.setLockEnabled(true);
                }
            }
        }

        // Every result, overlay or not, is passed on to the current settings fragment.
        settingFragment.onActivityResult(requestCode, resultCode, data);
    }
}
