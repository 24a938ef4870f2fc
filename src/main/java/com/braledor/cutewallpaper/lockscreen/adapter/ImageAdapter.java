/*
 * Shows background images in a RecyclerView, loading each one with Glide, center-cropped, into the
 * item's ImageView. Binding the last position calls the listener's page-load callback, so the list
 * can grow through whatever the listener adds to arrBgr. Tapping an item passes its BgrObject back
 * to the same listener.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnHttpsBgrListener;
import com.braledor.cutewallpaper.lockscreen.object.BgrObject;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewImage> {
    /**
     * Held by reference, not copied, so getItemCount and binding always read the caller's current
     * list.
     */
    private ArrayList<BgrObject> arrBgr;
    private Context context;
    private OnHttpsBgrListener onHttpsBgrListener;

    public ImageAdapter(Context context, ArrayList<BgrObject> arrBgr, OnHttpsBgrListener onHttpsBgrListener) {
        this.context = context;
        this.arrBgr = arrBgr;
        this.onHttpsBgrListener = onHttpsBgrListener;
    }

    @NonNull
    @Override
    public ViewImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.view_bgr, parent, false);
        return new ViewImage(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewImage holder, final int position) {
        final BgrObject bgrObject = arrBgr.get(position);
        Glide.with(context).load(bgrObject.getWallpapersImage()).apply(new RequestOptions().centerCrop()).into(holder.mIvBgr);
        // Reaching the last item asks for the next page
        if (position == arrBgr.size() - 1) {
            // Runs on every bind of the last position, including when it is scrolled back into
            // view. With 10 items it fires each time position 9 is bound, so the listener can get
            // repeated calls for the same end of the list.
            onHttpsBgrListener.onLoadPageListViewListener();
        }
        // The click listener is replaced on each bind and captures that bind's item, so a recycled
        // holder reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHttpsBgrListener.onClickListBgrListener(bgrObject);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrBgr.size();
    }

    class ViewImage extends RecyclerView.ViewHolder {
        private ImageView mIvBgr;

        ViewImage(@NonNull View itemView) {
            super(itemView);
            mIvBgr = itemView.findViewById(R.id.iv_bgr);
        }
    }
}
