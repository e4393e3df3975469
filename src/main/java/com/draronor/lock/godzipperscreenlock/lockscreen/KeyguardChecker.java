/*
 * A lazily created, process-wide singleton that reports whether the device keyguard is secured
 * with a PIN, pattern or password. The first getInstance call fixes the context for every later
 * call; arguments passed after that are ignored.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardChecker {
    private static KeyguardChecker instance;
    private Context context = null;
    private KeyguardChecker() {
        this.context = null;
    }
    private KeyguardChecker(Context c) {
        this.context = c;
    }
    public static KeyguardChecker getInstance(Context c) {
        if (instance == null) {

            // The application context is kept, so the singleton never holds an activity.
            if (c != null)
                instance = new KeyguardChecker(c.getApplicationContext());
            else {

                // A null first argument leaves this instance without a context for good, because
                // instance is then no longer null.
                instance = new KeyguardChecker();
            }
        }
        return instance;
    }
    public boolean isKeyguardSecure() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // If no keyguard service is available, the keyguard is reported as not secure.
        if (km == null)
            return false;

        return km.isKeyguardSecure();
    }
}
