/*
 * Full-screen lock shown as a separate window added through WindowManager, built only when the
 * "ISLOCK" preference is true, which is the default. Setup runs in a fixed order: window
 * parameters, inflating the lock layout, adding it to the window manager, and then wiring the
 * views. Wiring registers the time and battery receivers, draws the clock once and installs the
 * zipper touch handler. Dragging down a middle strip of the zipper image steps through ten frames
 * and plays a sound. Releasing after the last zone was reached in order calls unlock, which
 * unregisters everything, removes the window and finishes the activity.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LockscreenActivity extends Activity {

    /**
     * Number of equal vertical zones the zipper height is split into, with one drawable per zone
     * in zipperFrames.
     */
    private static final int ZONE_COUNT = 10;
    // For Managing zipper touch
    private final int[] zipperFrames = new int[]{
            R.drawable.zip1, R.drawable.zip2, R.drawable.zip3, R.drawable.zip4, R.drawable.zip5,
            R.drawable.zip6, R.drawable.zip7, R.drawable.zip8, R.drawable.zip9, R.drawable.zip10
    };
    /**
     * The view added to the window manager; it is non-null only while the overlay is attached,
     * which is how unlock decides whether there is a window to remove.
     */
    private View lockView = null;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private TimeReceiver timeReceiver;
    private BatteryReceiver batteryReceiver;
    private MediaPlayer mediaPlayer;

    private ImageView zipImageView;
    private int viewHeight;
    private int viewWidth;

    private int touchMinX;
    private int touchMaxX;
    /**
     * Zone under the finger on the latest event inside the strip.
     */
    private int zoneIndex = 0;
    /**
     * Counts frames shown in order since the last reset, so it is one more than the highest zone
     * reached in sequence.
     */
    private int lastFrame;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String num) {
            switch (state) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setType(1024);

        // These flags let this activity's own window appear over the keyguard and dismiss one that
        // is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TelephonyManager tmgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Removed again in unlock with LISTEN_NONE.
        tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // When the preference is false, the activity stays up with no lock window at all.
        boolean isLock = Prefs.getBoolean("ISLOCK", true, this);
        if (isLock) {
            // Removes any window left from an earlier build and clears the cached objects so the
            // three setup steps start over. In a freshly created instance these fields are still
            // null, so the block is skipped.
            if (windowManager != null) {
                if (lockView != null) {
                    windowManager.removeView(lockView);
                }
                windowManager = null;
                layoutParams = null;
                layoutInflater = null;
                lockView = null;
            }

            initWindowParams();
            inflateLockView();
            addLockView();
        }
    }

    private void initWindowParams() {
        // When KeyguardChecker reports a secure keyguard, the window uses TYPE_SYSTEM_ERROR.
        // Otherwise it uses TYPE_PHONE, with flags that also show it over the keyguard and dismiss
        // the keyguard.
        if (KeyguardChecker.getInstance(this).isKeyguardSecure()) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }

        // The flags set above are replaced, not extended
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // Kept if already set, so a rebuild reuses the same manager.
        if (windowManager == null) {
            windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        }
    }

    private void inflateLockView() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (lockView == null) {
            // Inflated with no parent because the view becomes the root of its own window in
            // addLockView.
            lockView = layoutInflater.inflate(R.layout.activity_zipper_lock, null);
        }
    }

    private void addLockView() {
        // All three must be ready, and setupViews runs only after the view is attached, so the
        // views are wired once for each add.
        if (windowManager != null && lockView != null && layoutParams != null) {
            windowManager.addView(lockView, layoutParams);
            setupViews();
        }
    }

    private void setupViews() {
        RelativeLayout root = lockView.findViewById(R.id.rootLayout);
        // Reads the drawable ID stored by the theme picker, falling back to bg1.
        root.setBackgroundResource(Prefs.getInt("selecttheme", R.drawable.bg1, this));

        TextView tv_time = lockView.findViewById(R.id.tv_time);
        TextView tv_power = lockView.findViewById(R.id.tv_power);
        TextView tv_date = lockView.findViewById(R.id.tv_date);
        RelativeLayout batteryImg = lockView.findViewById(R.id.batteryImg);

        ImageView power = lockView.findViewById(R.id.power);

        Typeface dateFont = Typeface.createFromAsset(getAssets(), "DroidSerif-Regular.ttf");
        tv_date.setTypeface(dateFont);
        tv_power.setTypeface(dateFont);

        //TimeReceiver Reciver...
        IntentFilter timeFilter = new IntentFilter();
        // TIME_TICK arrives once a minute and only to receivers registered in code, so the clock
        // is also filled right away below instead of waiting up to a minute.
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeReceiver(tv_time, tv_date);
        registerReceiver(timeReceiver, timeFilter);

        // Update Clock TextView With Current Time
        ClockUpdater clockUpdater = new ClockUpdater(tv_time, tv_date);
        clockUpdater.updateClock();

        //BatteryReceiver Reciver....
        IntentFilter batteryFilter = new IntentFilter();
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // at once.
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver(tv_power, batteryImg, power);
        registerReceiver(batteryReceiver, batteryFilter);

        // For Zipper Slider...
        zipImageView = lockView.findViewById(R.id.zipImageView);
        zipImageView.setBackgroundResource(zipperFrames[0]);
        zipImageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Size is read on each event because it is known only after layout.
                viewHeight = zipImageView.getHeight();
                viewWidth = zipImageView.getWidth();

                // Only the middle fifth of the width counts. A 500 px wide view gives x from 200
                // to 300, and a 501 px view gives the same bounds because of integer division.
                touchMinX = (viewWidth / 5) * 2;
                touchMaxX = (viewWidth / 5) * 3;

                switch (event.getAction()) {
                    // A press falls through to the move case, so touching zone 0 inside the strip
                    // shows the first frame.
                    case MotionEvent.ACTION_DOWN:

                    case MotionEvent.ACTION_MOVE:

                        if ((event.getX() >= touchMinX) && (event.getX() <= touchMaxX)) {

                            // With a 1000 px tall view each zone is 100 px, so y=250 gives zone 2.
                            zoneIndex = (int) (event.getY() / (viewHeight / ZONE_COUNT));

                            // This runs at most once, and only when the finger is in exactly the
                            // next expected zone. With lastFrame 2 and zone 2, frame 2 is shown
                            // and lastFrame becomes 3, while jumping ahead to zone 3 changes
                            // nothing. At the very bottom the zone can be 10, which only advances
                            // the counter.
                            while (lastFrame == zoneIndex) {
                                if (zoneIndex < ZONE_COUNT) {
                                    zipImageView.setBackgroundResource(zipperFrames[zoneIndex]);
                                }
                                lastFrame++;
                            }

                            // The sound plays on every event inside the strip, not only when a
                            // frame advances, and each event releases the previous player before
                            // creating a new one.
                            boolean isSound = Prefs.getBoolean("ISSOUND", true, getApplicationContext());
                            if (isSound) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.iphone);
                                mediaPlayer.start(); // no need to call prepare(); create() does that for you
                            }
                            break;
                        }
                        // Touching outside the zipper track is handled like a release

                    case MotionEvent.ACTION_UP:

                        // Unlocks only when the last zone was 9 or more and was also the last one
                        // reached in order. For example, zone 9 with lastFrame 10 unlocks, while
                        // any other release resets the zipper to its first frame.
                        if ((zoneIndex >= (ZONE_COUNT - 1)) && (zoneIndex == lastFrame - 1)) {
                            unlock();
                        } else {
                            lastFrame = 0;
                            zipImageView.setBackgroundResource(zipperFrames[0]);
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * it's just for dismiss the lockscreen
     */
    private boolean unlock() {
        // Receivers and the window are released only while their fields are set, and those fields
        // are then cleared, so the call from onDestroy after a zipper unlock skips them. Returns
        // true only when a window was removed.
        boolean removed = false;
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (windowManager != null && lockView != null) {
            removed = true;
            finish();
            windowManager.removeView(lockView);
            lockView = null;
            windowManager = null;
        }
        return removed;
    }

    @Override
    protected void onDestroy() {
        // Makes sure the window, receivers and listener are released even when the activity is
        // destroyed some other way than through the zipper.
        unlock();
        super.onDestroy();
    }
}
