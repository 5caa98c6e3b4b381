/*
 * Binds sponsor apps into RecyclerView rows: onCreateViewHolder inflates sponsor_app_item and
 * keeps its two views in AppViewHolder, and onBindViewHolder fills them from the app at the row's
 * position.
 */
package com.sponsorads.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sponsorads.core.moreapps.SponsorApp;

import java.util.ArrayList;

import moveto.sdcard.allfiles.R;

/**
 * Shows each sponsor app as its logo, loaded from its URL, above its name. The caller's list is
 * kept itself, so apps added to it later show once the adapter is notified.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    private Context context;
    private ArrayList<SponsorApp> apps;

    /**
     * Looks its views up once per inflated row, so rebinding a recycled row only sets text and
     * starts a load.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameText;

        AppViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.app_logo);
            nameText = itemView.findViewById(R.id.app_name);
        }
    }

    public AppAdapter(Context context, ArrayList<SponsorApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; passing parent
        // still gives the row its layout params.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.sponsor_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        SponsorApp app = apps.get(position);
        holder.nameText.setText(app.getAppName());
        // Glide ties the load to the context's lifecycle and, since it targets the same ImageView,
        // cancels an earlier load still pending for a recycled row.
        Glide.with(context).load(app.getAppLogo()).into(holder.logoView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
