/*
 * Feeds a RecyclerView from a list of AppItem rows, and each item's stored view type picks the
 * layout. getItemViewType returns that value, onCreateViewHolder inflates an app row for 1 or an
 * ad row for 2, and onBindViewHolder fills only app rows. App rows load their icon through Volley
 * on the queue shared by AppController and open the item's link on tap. Ad rows get their banner
 * once, when their holder is created.
 */
package com.draronor.lock.godzipperscreenlock.main.dummy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdSize;
import com.draronor.adsconfig.AdsManager;
import com.draronor.lock.godzipperscreenlock.lockscreen.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppItem> items = new ArrayList<>();

    private final Context context;

    public AppListAdapter(List<AppItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // 1 = app entry, 2 = ad slot
        switch (viewType) {
            case 1: {
                View v = inflater.inflate(R.layout.fragment_item, parent, false);
                viewHolder = new AppViewHolder(v);
                break;
            }
            case 2: {
                View v = inflater.inflate(R.layout.ads_layout, parent, false);
                viewHolder = new AdViewHolder(v);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is fetched for every position, but ad rows use nothing from it.
        final AppItem item = items.get(position);

        switch (holder.getItemViewType()) {
            case 1:

                AppViewHolder viewHolder = (AppViewHolder)holder;
                // A new ImageLoader and BitmapCache are made on each bind. The shared queue needs
                // AppController.onCreate to have run, because getInstance returns null before
                // that.
                ImageLoader imageLoader = new ImageLoader(AppController.getInstance().getRequestQueue(), new BitmapCache(BitmapCache.defaultCacheSize()));
                viewHolder.icon.setImageUrl(item.getImageUrl(), imageLoader);
                viewHolder.appName.setText(item.getTitle());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures the final item, so a tap opens, as an ACTION_VIEW
                        // URI, the link of the item bound at that time.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                        // Needed because startActivity is called on the stored context, which need
                        // not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            // Ad rows need no binding, because their banner was attached in AdViewHolder.
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 1 or 2, the only view types onCreateViewHolder inflates.
        return items.get(position).getViewType();
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final NetworkImageView icon;
        final TextView appName;

        AppViewHolder(View view) {
            super(view);
            itemView = view;
            icon = view.findViewById(R.id.imgcircle);
            appName = view.findViewById(R.id.txtappname);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + appName.getText() + "'";
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
            // Runs once per holder, so a recycled ad row keeps its first banner instead of loading
            // another.
            AdsManager.getInstance(view.getContext()).addBannerAd(AdSize.SMART_BANNER, view.findViewById(R.id.relads));
        }
    }
}
