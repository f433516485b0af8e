/*
 * Presents a single remote promotional banner as a RecyclerView item. The placement is resolved
 * once in the constructor, and the adapter reports one item when it exists and none otherwise.
 * Binding loads its image, sets a content description and wires an ACTION_VIEW click only when an
 * action URL is present; recycling cancels the load and drops the listener.
 */
package com.telnevia.apptvghbanty.tv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevia.apptvghbanty.backend.RemoteConfigManager;
import com.telnevia.apptvghbanty.shared.AppNameText;
import com.telnevia.apptvghbanty.tv.databinding.ItemRemoteBannerBinding;
import com.telnevia.apptvghbanty.tv.movies.RemoteImageLoader;

import java.util.Locale;

final class RemoteBannerAdapter extends RecyclerView.Adapter<RemoteBannerAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        private final ItemRemoteBannerBinding binding;

        Holder(ItemRemoteBannerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final RemoteImageLoader imageLoader;
    private RemoteConfigManager.BannerPlacement placement;

    RemoteBannerAdapter(Context context, String placementId) {
        imageLoader = RemoteImageLoader.getInstance();
        setHasStableIds(true);
        // Resolved with the application context, premium false and the device's default
        // country; a null placement means zero items.
        placement = new RemoteConfigManager(context.getApplicationContext()).banner(placementId, false,
                Locale.getDefault().getCountry());
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(ItemRemoteBannerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        // RecyclerView binds no positions while getItemCount returns 0, so this guard only matters
        // for a direct call.
        if (placement == null) return;
        imageLoader.load(placement.imageUrl, holder.binding.remoteBanner);
        // An empty title falls back to the generic promotion description built by AppNameText.
        holder.binding.remoteBanner.setContentDescription(placement.title.isEmpty()
                ? AppNameText.format(holder.itemView.getContext(), R.string.remote_promotion_content_description)
                : placement.title);
        if (placement.actionUrl.isEmpty()) {
            holder.binding.remoteBanner.setOnClickListener(null);
            // Clickable is cleared after the listener because setting any click listener, even
            // null, marks a view clickable.
            holder.binding.remoteBanner.setClickable(false);
            holder.binding.remoteBanner.setFocusable(false);
        } else {
            holder.binding.remoteBanner.setClickable(true);
            holder.binding.remoteBanner.setFocusable(true);
            holder.binding.remoteBanner.setOnClickListener(view ->
                    holder.itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(placement.actionUrl))));
        }
    }

    @Override public int getItemCount() { return placement == null ? 0 : 1; }
    /**
     * Only position 0 exists and it always holds the same banner, so one constant id satisfies
     * stable ids.
     */
    @Override public long getItemId(int position) { return Long.MIN_VALUE + 47L; }

    @Override public void onViewRecycled(Holder holder) {
        // Cancelling stops a pending image from landing in a holder that has been reused.
        imageLoader.cancel(holder.binding.remoteBanner);
        holder.binding.remoteBanner.setOnClickListener(null);
        super.onViewRecycled(holder);
    }
}
