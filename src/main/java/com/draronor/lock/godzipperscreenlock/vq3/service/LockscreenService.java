/*
 * Keeps a custom lock screen in front. onCreate registers a screen-off receiver.
 * LockscreenActivity opens on each start command that carries an intent and on each screen-off
 * while no call is active. A start with an intent also puts the service in the foreground with an
 * ongoing notification. Every start then refreshes the KeyguardManager and one kept KeyguardLock,
 * and disables the system keyguard unless KeyguardChecker reports it secure. onDestroy unregisters
 * the receiver and re-enables the keyguard.
 */
package com.draronor.lock.godzipperscreenlock.vq3.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.draronor.lock.godzipperscreenlock.lockscreen.KeyguardChecker;
import com.draronor.lock.godzipperscreenlock.lockscreen.LockscreenActivity;
import com.draronor.lock.godzipperscreenlock.lockscreen.R;

public class LockscreenService extends Service {

    private final String logTag = "LockscreenService";

    private Context context = null;

    private KeyguardManager keyguardManager = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;


    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This context is the broadcast's own argument, which shadows the field.
            if (context == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // The lock screen launches only when no call is ringing or in progress.
                if (telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    launchLockscreenActivity();
                }
            }
        }
    };
    private int state = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // Screen-off broadcasts reach only receivers registered at runtime, so it is registered
        // here and not in the manifest.
        setScreenReceiverEnabled(true);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts this sticky service. In that case only
        // the keyguard state is updated.
        if (intent != null) {
            launchLockscreenActivity();
            showForegroundNotification();
        } else {
            Log.d(logTag, "LockscreenService onStartCommand intent NOT existed");
        }

        updateLockState();

        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent branch above.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        setScreenReceiverEnabled(false);
        // Restores the system keyguard so the device is not left without it after the service
        // stops.
        setKeyguardEnabled(true);
    }

    private void setScreenReceiverEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, screenOffFilter);
        } else {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        }
    }
    private void launchLockscreenActivity() {
        Intent theIntent = new Intent(context, LockscreenActivity.class);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(theIntent);
    }

    private void showForegroundNotification() {
        // ongoing notification without a content intent, keeps the service in the foreground
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(getResources().getString(R.string.app_name))
                                                 .setTicker(getResources().getString(R.string.app_name)).setContentText("Running").setSmallIcon(R.drawable.apps_logo).setContentIntent(null)
                                                 .setOngoing(true);

        // The foreground id must be nonzero. The same id is reused on every start, so the
        // notification is replaced rather than duplicated.
        startForeground(9999, notificationBuilder.build());
        Log.d(logTag, "Running");
    }

    private void updateLockState() {

        // setup KeyguardManager
        refreshKeyguardManager();

        KeyguardChecker keyguardChecker = KeyguardChecker.getInstance(context);
        // Only a keyguard not reported as secure is disabled. A secure one is turned back on
        // through the same lock.
        if (!keyguardChecker.isKeyguardSecure()) {
            setKeyguardEnabled(false);
        } else {
            setKeyguardEnabled(true);
        }
    }

    private void refreshKeyguardManager() {

        if (keyguardManager != null) {
            keyguardManager = null;
        }

        // Fetched again on every update, while the lock below is kept.
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return;
        }

        if (keyguardLock != null) {
            return;
        }

        // The lock is made once and kept, so a later reenable undoes an earlier disable.
        keyguardLock = keyguardManager.newKeyguardLock("keyguard");
    }

    private void setKeyguardEnabled(boolean enabled) {

        if (enabled) {
            if (keyguardLock != null) {
                // Skipped when no lock exists yet, as when the service is destroyed before any
                // start command.
                keyguardLock.reenableKeyguard();
            }
        } else {
            if (keyguardManager != null) {
                keyguardLock.disableKeyguard();
            }
        }
    }
}
