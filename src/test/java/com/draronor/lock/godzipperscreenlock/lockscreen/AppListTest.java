/*
 * Robolectric tests for the catalog lists FirstActivity shows per drawer category, served by a
 * local HTTP server started before each test. pick opens a category and waits on its loading
 * dialog, while waitFor drives the main looper as Volley works. The tests check rows, the ad slot,
 * icons and store links, the messages for empty, malformed or unreachable answers, and that a
 * screen turn or view rebuild fills the list only once.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.lock.godzipperscreenlock.main.dummy.AppController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import appcatalog.CatalogServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private HttpServer server;
    private ActivityController<FirstActivity> controller;
    private FirstActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server binds the port named by the http.proxyPort system property; setup then
        // creates, starts and resumes the activity before each test.
        server = CatalogServer.start(Integer.getInteger("http.proxyPort"));
        controller = Robolectric.buildActivity(FirstActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Idles the main looper, advancing its clock, until Volley has delivered (at most 10 s).
     * ImageLoader delivers in 100 ms batches, hence the clock.
     */
    private static void waitFor(BooleanSupplier delivered) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s limit. Each round sleeps real time so Volley's threads
        // can work, then moves the looper clock on by the same 20 ms so delayed posts come due.
        // The loop never fails by itself, so callers assert the condition afterwards.
        for (int i = 0; i < 500 && !delivered.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Picks a drawer category and waits, idling the main looper, until Volley has delivered. */
    private View pick(int navItem) throws InterruptedException {
        // Runs the drawer item as a tap would; idling then commits the list fragment and shows its
        // loading dialog.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(navItem, 0);
        shadowOf(getMainLooper()).idle();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(loading).getMessage().toString().startsWith("Loading"));
        waitFor(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        return activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer).getView();
    }

    @Test
    public void categoryListsItsAppsWithAdSlotAfterEveryThree() throws Exception {
        View list = pick(R.id.navArtdesign);
        assertEquals(activity.getString(R.string.art_design), activity.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        RecyclerView recycler = list.findViewById(R.id.list);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // Expected rows in order: three apps, then an ad slot marked null, then the fourth app,
        // five rows in all.
        String[] titles = {"Sketch Pad", "Color Studio", "Doodle Board", null, "Pixel Paint"};
        assertEquals(titles.length, recycler.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View item = recycler.findViewHolderForAdapterPosition(i).itemView;
            if (titles[i] == null) {
                assertEquals(1, item.<android.view.ViewGroup>findViewById(R.id.relads).getChildCount());
            } else {
                assertEquals(titles[i], item.<TextView>findViewById(R.id.txtappname).getText().toString());
            }
        }
        ImageView icon = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgcircle);
        waitFor(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        // Row 4 holds Pixel Paint; clicking it must start a view intent on that app's store page.
        recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.pixelpaint", open.getDataString());

        // A one-row category replaces the list; back from it returns to the settings fragment.
        View other = pick(R.id.navFrames);
        RecyclerView otherRecycler = other.findViewById(R.id.list);
        assertEquals(1, otherRecycler.getAdapter().getItemCount());
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer) instanceof SettingsFragment);
    }

    @Test
    public void screenTurnWhileLoadingAndRebuiltListShowTheAppsOnce() throws Exception {
        AtomicInteger answered = new AtomicInteger();
        // Counts every finished catalog request, failed or not, through the queue's finished
        // listener.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("getAppdata.php")) {
                answered.incrementAndGet();
            }
        });
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.navArtdesign, 0);
        shadowOf(getMainLooper()).idle();
        // The screen turns after the category is picked but before its answer has been handled;
        // answered reaching 2 means the recreated activity asked again.
        activity = controller.recreate().get();
        waitFor(() -> answered.get() == 2);
        Fragment apps = null;
        // Keeps the last AppListFragment found; if there is none, apps stays null and the check
        // below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppListFragment) {
                apps = fragment;
            }
        }
        // Five rows, not ten, shows the two answers were not added to one list.
        assertEquals(5, apps.getView().<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount());

        FragmentManager manager = activity.getSupportFragmentManager();
        // Detaching and attaching with commitNow rebuild the fragment's view at once; the rebuilt
        // view sends a third request and the list must still hold five rows.
        manager.beginTransaction().detach(apps).commitNow();
        manager.beginTransaction().attach(apps).commitNow();
        waitFor(() -> answered.get() == 3);
        assertEquals(5, apps.getView().<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount());
    }

    @Test
    public void malformedAnswerStillClosesTheLoadingDialog() throws Exception {
        // Keeps the port but replaces the catalog server with one that answers every path with
        // status 200 and an HTML page.
        int port = server.getAddress().getPort();
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // A length of 0 means chunked transfer, so the body may follow the headers.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>busy</html>".getBytes());
            exchange.close();
        });
        server.start();
        assertEquals(View.VISIBLE, pick(R.id.navTools).findViewById(R.id.txtconnection).getVisibility());
    }

    @Test
    public void emptyCategorySaysNoRelatedApps() throws Exception {
        // Besides closing the dialog, this category's answer must bring up the shared message view
        // with the no-related-apps text.
        TextView message = pick(R.id.navSuit).findViewById(R.id.txtconnection);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_releted_app), message.getText().toString());
    }

    @Test
    public void unreachableServerAsksToCheckConnection() throws Exception {
        // With nothing listening the request fails, and the same message view asks the user to
        // check the connection.
        server.stop(0);
        TextView message = pick(R.id.navTools).findViewById(R.id.txtconnection);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.check_your_connection), message.getText().toString());
    }
}
