/*
 * Shows ten built-in background drawables in a grid. When one is tapped, it stores that drawable's
 * resource ID under the "selecttheme" preference and closes. The lock screen reads the same key to
 * set its background, and uses bg1 when nothing has been stored.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draronor.adsconfig.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class BackgroundThemeActivity extends AppCompatActivity {

    private final List<ThemeItem> themes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgroundtheme);
        EventTracker.getInstance(BackgroundThemeActivity.this).logEvent("BackgroundThemeActivity onCreate");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Theme");
        // The toolbar's up arrow acts like the back button, returning to whichever screen opened
        // this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        GridView gridview = findViewById(R.id.gridview);

        // Insertion order is grid order, so position 0 is bg1 and position 9 is bg10; the click
        // handler uses the tapped position to look the item up again.
        themes.add(new ThemeItem(R.drawable.bg1));
        themes.add(new ThemeItem(R.drawable.bg2));
        themes.add(new ThemeItem(R.drawable.bg3));
        themes.add(new ThemeItem(R.drawable.bg4));
        themes.add(new ThemeItem(R.drawable.bg5));
        themes.add(new ThemeItem(R.drawable.bg6));
        themes.add(new ThemeItem(R.drawable.bg7));
        themes.add(new ThemeItem(R.drawable.bg8));
        themes.add(new ThemeItem(R.drawable.bg9));
        themes.add(new ThemeItem(R.drawable.bg10));

        gridview.setAdapter(new ThemeGridAdapter(this, themes));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the resource ID itself rather than the position, so the lock screen can
                // pass it straight to setBackgroundResource.
                Prefs.setInt("selecttheme", themes.get(position).getResId(), getApplicationContext());
                finish();
            }
        });
    }
}
