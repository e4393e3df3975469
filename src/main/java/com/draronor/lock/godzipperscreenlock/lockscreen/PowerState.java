/*
 * Reports whether the device is on external power by reading the sticky battery-changed intent,
 * which registerReceiver with a null receiver returns without registering anything.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

class PowerState {
    static boolean isPluggedIn(Context context)
    {
        Intent intent =context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // -1 when the extra is absent and 0 on battery both give false; only AC, USB or wireless
        // give true.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,-1);
        return plugged== BatteryManager.BATTERY_PLUGGED_AC|| plugged==BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }
}
