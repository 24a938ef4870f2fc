/*
 * Lists lock-screen themes, with each row showing the theme's demo image through Glide,
 * centre-cropped, and its name. A tap passes the bound theme object to the click listener from the
 * constructor, and nothing happens if that listener is null. Rows are built in onCreateViewHolder
 * and filled in onBindViewHolder, which RecyclerView repeats as rows are recycled.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.object.StylesThemeObject;

import java.util.ArrayList;

public class StyleThemeAdapter extends RecyclerView.Adapter<StyleThemeAdapter.StyleViewHolder> {
    private Context context;
    private ArrayList<StylesThemeObject> arrStyleTheme;
    private OnItemStylesClickListener stylesClickListener;

    public StyleThemeAdapter(Context context, ArrayList<StylesThemeObject> arrStyleTheme, OnItemStylesClickListener stylesClickListener) {
        this.context = context;
        this.arrStyleTheme = arrStyleTheme;
        this.stylesClickListener = stylesClickListener;
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_style_theme, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        // The object is captured as final for the click listener; each rebind sets a new listener,
        // so a reused row always reports the theme it currently shows.
        final StylesThemeObject themeObject = arrStyleTheme.get(position);
        Glide.with(context).load(themeObject.getImageDemo()).apply(new RequestOptions().centerCrop()).into(holder.ivStyles);
        holder.tvTheme.setText(themeObject.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stylesClickListener!=null) {
                    stylesClickListener.onClickStyleListener(themeObject);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the list given at construction, so a null list fails here, and
        // edits to the list need a notify call.
        return arrStyleTheme.size();
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivStyles;
        private TextView tvTheme;

        StyleViewHolder(View itemView) {
            // Both views are looked up once per holder and reused across binds.
            super(itemView);
            ivStyles = itemView.findViewById(R.id.iv_styles);
            tvTheme = itemView.findViewById(R.id.tv_theme);
        }
    }

    public interface OnItemStylesClickListener {
        void onClickStyleListener(StylesThemeObject themeObject);
    }
}
