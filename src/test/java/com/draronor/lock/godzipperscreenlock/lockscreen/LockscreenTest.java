/*
 * Robolectric tests of LockscreenService and LockscreenActivity. The service is started as on a
 * device and the activity it launches is built from that same intent; the activity's overlay is
 * then found among the window manager's views by its root layout. Tests check the foreground
 * notification, screen-off relaunch and keyguard handling, the overlay's theme and fonts, the
 * clock, the battery display, and the zipper drag that unlocks, with sounds counted through a
 * media-info provider and battery state sent as sticky broadcasts.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draronor.lock.godzipperscreenlock.vq3.service.LockscreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts each data source the media players are given, so 0 means no sound was loaded.
     */
    private int sounds;
    private LockscreenActivity lockscreen;

    @Before
    public void setUp() {
        sounds = 0;
        // A device's decoder knows the sound; the host is told what it would report.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds++;
            // Each sound reports 80 ms of playback and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(80, 0);
        });
        // Every test starts at 45 percent, unplugged.
        setBattery(45, 0);
    }

    private void setBattery(int level, int plugged) {
        // Sticky, so receivers registered later still get the latest state; idling delivers it to
        // receivers already registered.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(getMainLooper()).idle();
    }

    private ServiceController<LockscreenService> startService() {
        Intent intent = new Intent(app, LockscreenService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startCommand with flags 0 and start id 1 runs onStartCommand with the intent, as a first
        // start would.
        return Robolectric.buildService(LockscreenService.class, intent).create().startCommand(0, 1);
    }

    /** Launches the lock screen the way the service does, and returns its overlay or null. */
    private View launchLockscreen() {
        startService();
        Intent launched = shadowOf(app).getNextStartedActivity();
        lockscreen = Robolectric.buildActivity(LockscreenActivity.class, launched).setup().get();
        // Returns the first window view holding rootLayout, the overlay's root.
        for (View view : windowViews()) {
            if (view.findViewById(R.id.rootLayout) != null) {
                return view;
            }
        }
        return null;
    }

    private List<View> windowViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void serviceRunsInForegroundLaunchesLockscreenAndDisablesInsecureKeyguard() {
        ServiceController<LockscreenService> controller = startService();

        // The service runs in the foreground with an ongoing notification titled with the app
        // name.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.apps_logo, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(LockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // The keyguard is expected to be disabled while it is not secure.
        assertFalse(new ShadowKeyguardManager.ShadowKeyguardLock().isEnabled());

        // Each screen-off broadcast launches the lock screen again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals(LockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // During a ringing call screen-off launches nothing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Destroying the service removes its receiver and restores the keyguard.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(new ShadowKeyguardManager.ShadowKeyguardLock().isEnabled());
    }

    @Test
    public void serviceKeepsSecureKeyguardAndStickyRestartShowsNothing() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        LockscreenService service = Robolectric.buildService(LockscreenService.class).create().get();
        // A null intent is what a sticky restart delivers; with a secure keyguard the service
        // shows nothing, posts no notification and leaves the keyguard on.
        service.onStartCommand(null, 0, 1);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(new ShadowKeyguardManager.ShadowKeyguardLock().isEnabled());
    }

    @Test
    public void lockscreenOverlayShowsChosenBackgroundAndFont() {
        // selecttheme stores the chosen background's drawable id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("selecttheme", R.drawable.bg7).apply();
        View overlay = launchLockscreen();

        assertEquals(R.drawable.bg7, resId(overlay.findViewById(R.id.rootLayout)));
        TextView date = overlay.findViewById(R.id.tv_date);
        TextView power = overlay.findViewById(R.id.tv_power);
        TextView time = overlay.findViewById(R.id.tv_time);
        // Date and battery share one typeface and the time uses another.
        assertEquals(date.getTypeface(), power.getTypeface());
        assertFalse(date.getTypeface().equals(time.getTypeface()));
    }

    @Test
    public void lockscreenAddsNoOverlayWhenLockIsOff() {
        // With ISLOCK false the activity still launches but adds no overlay, so the search returns
        // null.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISLOCK", false).apply();
        assertNull(launchLockscreen());
    }

    private static String clockText() {
        // Same text as the time view, a slash, then the date view, in US English, so the two views
        // can be compared to one string.
        return new SimpleDateFormat("h : mm a / d, MMMM yyyy", Locale.US).format(new Date());
    }

    /** The time read before and after the clock was filled: a minute may turn in between. */
    private static void assertShowsNow(String before, TextView time, TextView date) {
        String shown = time.getText() + " / " + date.getText();
        // Passing on either reading tolerates a minute turning while the clock was filled; the
        // message shows what was on screen.
        assertTrue(shown, shown.equals(before) || shown.equals(clockText()));
    }

    @Test
    public void clockIsFilledAtOnceAndOnEveryTick() {
        // The zone is set so that it is noon now: a 12-hour clock shows 12 then, not 0.
        TimeZone zone = TimeZone.getDefault();
        // Worked case: at 15:00 UTC the offset is 12 - 15 = -3, giving GMT-03:00, where it is
        // 12:00; at 00:00 UTC it is GMT+12:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - utcHour)));
        String before = clockText();
        View overlay = launchLockscreen();
        TextView time = overlay.findViewById(R.id.tv_time);
        TextView date = overlay.findViewById(R.id.tv_date);
        assertShowsNow(before, time, date);

        // The views are emptied so only the tick can refill them.
        time.setText("");
        date.setText("");
        before = clockText();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertShowsNow(before, time, date);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("12 : "));
        TimeZone.setDefault(zone);
    }

    @Test
    public void batteryShowsLevelImageOrChargingAnimation() {
        View overlay = launchLockscreen();
        TextView level = overlay.findViewById(R.id.tv_power);
        View battery = overlay.findViewById(R.id.batteryImg);
        View plug = overlay.findViewById(R.id.power);
        // At 45 percent unplugged the plug icon is hidden and bet5 is shown.
        assertEquals("45%", level.getText().toString());
        assertEquals(View.GONE, plug.getVisibility());
        assertEquals(R.drawable.bet5, resId(battery));

        setBattery(100, 0);
        assertEquals(R.drawable.bet10, resId(battery));

        // Once plugged, the level text follows and the plug icon shows while a charging animation
        // runs in place of the level image.
        setBattery(60, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("60%", level.getText().toString());
        assertEquals(View.VISIBLE, plug.getVisibility());
        assertTrue(((AnimationDrawable) battery.getBackground()).isRunning());

        // Full on AC power shows the bet10 image rather than the animation.
        setBattery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(R.drawable.bet10, resId(battery));
    }

    /** Lays the overlay out at a phone's screen size, as a device's window would. */
    private static View zipper(View overlay) {
        // The overlay has no size until measured; exact 480 by 800 specs give it one so touch
        // positions map onto the zipper.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 480, 800);
        return overlay.findViewById(R.id.zipImageView);
    }

    private static void touch(View zipper, int action, float xFraction, int band) {
        // The height is cut into 10 bands and y is the middle of one; for a view 800 pixels high,
        // band 3 gives 80 * 3 + 40 = 280. The first division is on ints, so any remainder is
        // dropped.
        float y = zipper.getHeight() / 10 * band + zipper.getHeight() / 20f;
        // Both times are now, making a single event with no history; it is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                zipper.getWidth() * xFraction, y, 0);
        zipper.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingZipperThroughAllBandsUnlocksWithSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created so each can be checked as released after unlocking.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View overlay = launchLockscreen();
        View zipper = zipper(overlay);
        assertEquals(R.drawable.zip1, resId(zipper));

        int[] frames = {R.drawable.zip1, R.drawable.zip2, R.drawable.zip3, R.drawable.zip4, R.drawable.zip5,
                R.drawable.zip6, R.drawable.zip7, R.drawable.zip8, R.drawable.zip9, R.drawable.zip10};
        // Down in band 0, then one move per band: band n must show frames[n].
        touch(zipper, MotionEvent.ACTION_DOWN, 0.5f, 0);
        for (int band = 1; band < 10; band++) {
            touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, band);
            assertEquals(frames[band], resId(zipper));
        }
        assertEquals(10, sounds);
        touch(zipper, MotionEvent.ACTION_UP, 0.5f, 9);
        // Releasing at the bottom must leave every player in the END state.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        // Unlocking removes the overlay, finishes the activity and unregisters the clock and
        // battery receivers.
        assertFalse(windowViews().contains(overlay));
        assertTrue(lockscreen.isFinishing());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void zipperStaysLockedOnSkippedBandEarlyReleaseOrLeavingTrack() {
        // Sound is off for this test, so no sounds load at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISSOUND", false).apply();
        View overlay = launchLockscreen();
        View zipper = zipper(overlay);

        touch(zipper, MotionEvent.ACTION_DOWN, 0.5f, 0);
        // Jumping from band 0 to band 2 skips band 1, so the zipper stays on the first frame and
        // the later moves and release leave it locked.
        touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, 2);
        assertEquals(R.drawable.zip1, resId(zipper));
        for (int band = 3; band < 10; band++) {
            touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, band);
        }
        touch(zipper, MotionEvent.ACTION_UP, 0.5f, 9);
        assertTrue(windowViews().contains(overlay));

        touch(zipper, MotionEvent.ACTION_DOWN, 0.5f, 0);
        // Going through bands 1 and 2 reaches zip3, but releasing before the bottom snaps back to
        // zip1.
        touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, 1);
        touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, 2);
        assertEquals(R.drawable.zip3, resId(zipper));
        touch(zipper, MotionEvent.ACTION_UP, 0.5f, 2);
        assertEquals(R.drawable.zip1, resId(zipper));

        touch(zipper, MotionEvent.ACTION_DOWN, 0.5f, 0);
        touch(zipper, MotionEvent.ACTION_MOVE, 0.5f, 1);
        // Moving to a tenth of the width in band 2 leaves the track and resets to zip1; the
        // overlay and activity remain.
        touch(zipper, MotionEvent.ACTION_MOVE, 0.1f, 2);
        assertEquals(R.drawable.zip1, resId(zipper));
        assertTrue(windowViews().contains(overlay));
        assertFalse(lockscreen.isFinishing());
        assertEquals(0, sounds);
    }
}
