/*
 * Updates a lock-screen battery indicator from battery-changed broadcasts. It shows the percentage
 * text, and when unplugged picks one of ten level images. When plugged in, it shows the charging
 * icon and either a frame animation or, at 100%, the full image. The views are fixed at
 * construction, so the receiver is meant to be registered while they are on screen. The plug state
 * comes from PowerState, which reads the sticky battery intent separately.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BatteryReceiver extends  BroadcastReceiver{
    private final TextView levelText;

    private final RelativeLayout batteryLayout;

    private final ImageView chargingIcon;
    private Context context;

    /**
     * Ten images, indexed by level divided by 10.
     */
    private final int[] batteryImages = {
            R.drawable.bet1,
            R.drawable.bet2,
            R.drawable.bet3,
            R.drawable.bet4,
            R.drawable.bet5,
            R.drawable.bet6,
            R.drawable.bet7,
            R.drawable.bet8,
            R.drawable.bet9,
            R.drawable.bet10,
    };

    public BatteryReceiver(TextView tvLevel, RelativeLayout batLayout, ImageView chargingSign) {
        this.levelText = tvLevel;
        this.batteryLayout = batLayout;
        this.chargingIcon = chargingSign;
    }



    @Override
    public void onReceive(Context ctx, Intent intent) {
        this.context=ctx;
        String action = intent.getAction();
        // Any other action is ignored.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

            // A missing extra reads as 0, which selects the first image.
            int level = intent.getIntExtra("level", 0);

            levelText.setText(level + "%");
            // For example, 47 gives index 4 (bet5). 100 would give 10, one past the last index, so
            // it is clamped to 9 below.
            int imageIndex = level / 10;


            if (level==100){
                imageIndex = 9;
            }
            if (PowerState.isPluggedIn(ctx)) {
                chargingIcon.setVisibility(View.VISIBLE);
                if (level==100){
                    batteryLayout.setBackgroundResource(batteryImages[9]);
                }else {
                    startChargingAnimation();
                }

            } else {
                chargingIcon.setVisibility(View.GONE);
                batteryLayout.setBackgroundResource(batteryImages[imageIndex]);
            }
        }
    }
    private void startChargingAnimation() {
        batteryLayout.setBackgroundResource(R.drawable.movie);
        // The cast relies on the movie resource being an animation drawable; the animation must be
        // started after it is set as the background.
        AnimationDrawable frameAnimation = (AnimationDrawable) batteryLayout.getBackground();
        frameAnimation.start();
    }
}
