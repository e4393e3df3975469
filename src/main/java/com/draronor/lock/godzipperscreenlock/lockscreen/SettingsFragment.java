/*
 * Settings screen for the lock screen: toggles for locking and sound, a theme picker, rate, share
 * and more-apps cards, and a native ad. The lock and sound states live in Prefs under "ISLOCK" and
 * "ISSOUND". Turning the lock on writes true and starts LockscreenService, and turning it off
 * writes false and stops the service. On API 23 and above, checking the box only asks for the
 * overlay permission through FirstActivity; setLockEnabled(true) writes the pref and starts the
 * service, and setLockEnabled(false) unchecks the box. onResume reapplies the saved background
 * theme each time the screen returns.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.draronor.adsconfig.EventTracker;
import com.draronor.adsconfig.AdsManager;
import com.draronor.lock.godzipperscreenlock.vq3.service.LockscreenService;

public class SettingsFragment extends Fragment {

    /**
     * Kept so onResume can repaint the background after the theme changes.
     */
    private LinearLayout mainLayout;
    /**
     * A field because setLockEnabled changes it after setup.
     */
    private CheckBox lockCheckBox;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.setting_layout, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored value is a drawable resource id; bg1 is used when no theme has been saved.
        mainLayout.setBackgroundResource(Prefs.getInt("selecttheme",R.drawable.bg1,getActivity()));
    }


    private void setupViews(View root) {
        // The font is loaded from the assets each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"DroidSerif-Regular.ttf");
        mainLayout=root.findViewById(R.id.main);
        TextView txtlock = root.findViewById(R.id.txtlock);
        TextView txtsound = root.findViewById(R.id.txtsound);
        TextView txttheme = root.findViewById(R.id.txttheme);

        txtlock.setTypeface(typeface);

        lockCheckBox = root.findViewById(R.id.isLock);
        // Defaults to false, so the lock stays off until it is turned on.
        lockCheckBox.setChecked(Prefs.getBoolean("ISLOCK", false, getActivity()));
        lockCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The single & evaluates both operands but gives the same result as &&. On API 23
                // or later, a check goes to the permission request and an uncheck to the last
                // branch; below 23, a check takes the middle branch.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&isChecked){
                    FirstActivity.requestOverlayPermission(getActivity());
                }else if (isChecked) {
                    Prefs.setBoolean("ISLOCK", true, getActivity());
                    startLockService();
                } else {

                    Prefs.setBoolean("ISLOCK", false, getActivity());
                    stopLockService();
                }
            }
        });

        txtsound.setTypeface(typeface);

        CheckBox soundCheckBox = root.findViewById(R.id.isSound);
        // Sound defaults to on.
        soundCheckBox.setChecked(Prefs.getBoolean("ISSOUND", true, getActivity()));
        soundCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    Prefs.setBoolean("ISSOUND", true, getActivity());
                } else {
                    Prefs.setBoolean("ISSOUND", false, getActivity());
                }
                // Every toggle, on or off, logs this event and asks the ads manager to show an ad.
                EventTracker.getInstance(getActivity()).logEvent("SettingFragment isSound");
                AdsManager.getInstance(getActivity()).showStartAppAd(getActivity());
            }
        });
        CardView cardviewTheme = root.findViewById(R.id.cardviewTheme);
        txttheme.setTypeface(typeface);
        cardviewTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThemeClicked();
            }
        });
        TextView txtrateus = root.findViewById(R.id.txtrateus);
        TextView txtshare = root.findViewById(R.id.txtshare);
        TextView txtmoreapp = root.findViewById(R.id.txtmoreapp);

        txtrateus.setTypeface(typeface);
        txtshare.setTypeface(typeface);
        txtmoreapp.setTypeface(typeface);

        CardView cardviewRate = root.findViewById(R.id.cardviewRate);
        cardviewRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.selectRateUs(getActivity());
            }
        });

        CardView cardviewShare = root.findViewById(R.id.cardviewShare);
        cardviewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.selectShareApp(getActivity());
            }
        });

        CardView cardviewMore = root.findViewById(R.id.cardviewMore);
        cardviewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstActivity.selectMoreApps(getActivity());
            }
        });

        // The ads manager fills this layout with a native ad.
        RelativeLayout nativead = root.findViewById(R.id.adnative);
        AdsManager.getInstance(getActivity()).addNativeAd(nativead);
    }

    private void openThemeScreen() {
        Intent intent = new Intent(getActivity(), BackgroundThemeActivity.class);
        startActivity(intent);
    }

    private void startLockService() {
        Intent intent = new Intent(getContext(), LockscreenService.class);
        intent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startService(intent);
    }

    private void stopLockService() {
        Intent intent = new Intent(getContext(), LockscreenService.class);
        getContext().stopService(intent);
    }


    public void setLockEnabled(boolean enabled) {
        if (!enabled) {
            // If the box is already unchecked, setChecked changes nothing, the listener does not
            // fire, and the pref and service are left as they are.
            lockCheckBox.setChecked(false);
        } else {
            // When the fragment is not attached, nothing happens; otherwise the pref and service
            // are set without touching the checkbox.
            if (getContext() != null) {
                Prefs.setBoolean("ISLOCK", true, getActivity());
                startLockService();
            }
        }
    }


    private void onThemeClicked() {

        if (isNetworkAvailable()) {
            // Non-cancelable, so the user waits until the ad either closes or fails.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Ads Loading Please wait...");
            dialog.show();
            dialog.setCancelable(false);
            // onAdClosed and onAdFailedToLoad both dismiss the dialog and open the theme screen,
            // so it opens whether or not the ad is shown; onAdLoaded only shows the ad.
            final InterstitialAd interstitial = AdsManager.getInstance(getActivity()).createInterstitialAd();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dialog.dismiss();
                    openThemeScreen();
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    dialog.dismiss();
                    openThemeScreen();
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The load state is checked again before showing.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
        } else {
            // Without a network, the ad is skipped and the theme screen opens at once.
            openThemeScreen();
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
