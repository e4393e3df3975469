package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void opensWithSettingsDrawerAndOverlayPermissionDialog() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmContainer) instanceof SettingsFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(10, nav.getMenu().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This App required system overlay Permission",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
