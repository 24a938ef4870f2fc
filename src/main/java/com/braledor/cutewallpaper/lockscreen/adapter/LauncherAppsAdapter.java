/*
 * Lists apps by name and icon in a RecyclerView and marks the one whose package matches
 * packageApps with a check image chosen by stylesMobile. Tapping an item stores its package as the
 * new selection and reports the item to onClickMobileAppsListener. The adapter does not rebind
 * anything itself, so the mark moves only when rows are bound again.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.object.MobileAppsObject;

import java.util.ArrayList;

public class LauncherAppsAdapter extends RecyclerView.Adapter<LauncherAppsAdapter.MobileViewHolder> {
    private Context context;
    private ArrayList<MobileAppsObject> arrMobile;
    /**
     * A value of 0 selects the call icon for the mark, and any other value selects the camera
     * icon.
     */
    private int stylesMobile;
    /**
     * Package of the selected app. Null or empty means the entry that has no package counts as
     * selected.
     */
    private String packageApps;
    private onClickMobileAppsListener appsListener;

    public LauncherAppsAdapter(Context context, ArrayList<MobileAppsObject> arrMobile, int stylesMobile, String packageApps, onClickMobileAppsListener appsListener) {
        this.context = context;
        this.arrMobile = arrMobile;
        this.stylesMobile = stylesMobile;
        this.packageApps = packageApps;
        this.appsListener = appsListener;
    }

    @NonNull
    @Override
    public MobileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.view_apps_mobile, parent, false);
        return new MobileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MobileViewHolder holder, int position) {
        final MobileAppsObject mobileApps = arrMobile.get(position);
        holder.mTvMobileApp.setText(mobileApps.getNameMobile());
        // Clears the icon when it is missing so that a recycled holder does not keep the previous
        // app's image.
        if (mobileApps.getDrawable() != null) {
            holder.mIvMobileApp.setImageDrawable(mobileApps.getDrawable());
        } else holder.mIvMobileApp.setImageDrawable(null);
        String packageMobile = mobileApps.getPackageMobile();
        // Mark the selected app; an empty package matches an empty selection
        if (!TextUtils.isEmpty(packageApps) && !TextUtils.isEmpty(packageMobile) && packageApps.equals(packageMobile) || TextUtils.isEmpty(packageApps) && TextUtils.isEmpty(packageMobile)) {
            holder.mIvChecked.setVisibility(View.VISIBLE);
            holder.mIvChecked.setImageResource((stylesMobile == 0 ? R.drawable.ic_call_lock : R.drawable.ic_camera_lock_s));
        } else holder.mIvChecked.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the selection before calling the listener, so any rebind the listener
                // triggers already marks this item.
                packageApps = mobileApps.getPackageMobile();
                appsListener.onItemClickAppsMobile(mobileApps);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrMobile.size();
    }

    class MobileViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvMobileApp;
        private ImageView mIvChecked, mIvMobileApp;

        MobileViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvMobileApp = itemView.findViewById(R.id.tv_mobile_app);
            mIvChecked = itemView.findViewById(R.id.iv_checked);
            mIvMobileApp = itemView.findViewById(R.id.iv_mobile_app);
        }
    }

    public interface onClickMobileAppsListener {
        void onItemClickAppsMobile(MobileAppsObject mobileApps);
    }
}
