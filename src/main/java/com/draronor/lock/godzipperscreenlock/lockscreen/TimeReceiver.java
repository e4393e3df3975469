/*
 * Holds one ClockUpdater bound to the lock screen's time and date views, built once in the
 * constructor, and redraws both views whenever a time-tick broadcast arrives.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Refreshes the lock screen's clock on every ACTION_TIME_TICK.
 */
class TimeReceiver extends BroadcastReceiver {
    private final ClockUpdater clockUpdater;

    TimeReceiver(TextView timeText, TextView dateText) {
        clockUpdater = new ClockUpdater(timeText, dateText);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver leaves the views unchanged.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            clockUpdater.updateClock();
        }
    }
}
