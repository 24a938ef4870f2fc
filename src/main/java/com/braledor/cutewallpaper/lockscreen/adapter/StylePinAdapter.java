/*
 * Shows a list of PIN button styles, with each row loading the style's frame background image
 * through Glide, centre-cropped, into the row's image view. Tapping a row hands that style object
 * to the listener given at construction; with a null listener, taps do nothing. The row layout is
 * the one used for node pattern styles, so the holder looks up the same image view id.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.object.PinButtonStyleObject;

import java.util.ArrayList;

public class StylePinAdapter extends RecyclerView.Adapter<StylePinAdapter.StylePinViewHolder> {
    private Context context;
    private ArrayList<PinButtonStyleObject> arrPinStyleButton;
    private OnClickItemStylePinListener pinListener;

    public StylePinAdapter(Context context, ArrayList<PinButtonStyleObject> arrPinStyleButton, OnClickItemStylePinListener pinListener) {
        this.context = context;
        this.arrPinStyleButton = arrPinStyleButton;
        this.pinListener = pinListener;
    }

    @Override
    public StylePinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_styles_node_pattern, parent, false);
        return new StylePinViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The size comes straight from the list passed in, so that list must not be null, and
        // changes to it need a notify call before they show.
        return arrPinStyleButton.size();
    }

    @Override
    public void onBindViewHolder(StylePinViewHolder holder, int position) {
        // The object is final so the click listener captures this row's style; the listener is
        // replaced on every bind, so a recycled row never reports its previous item.
        final PinButtonStyleObject buttonStyleObject = arrPinStyleButton.get(position);
        Glide.with(context).load(buttonStyleObject.getFrameBgr()).apply(new RequestOptions().centerCrop()).into(holder.ivItemNode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pinListener!=null) {
                    pinListener.onItemClickListener(buttonStyleObject);
                }
            }
        });
    }

    class StylePinViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivItemNode;

        public StylePinViewHolder(View itemView) {
            super(itemView);
            ivItemNode = itemView.findViewById(R.id.iv_item_node);
        }
    }

    public interface OnClickItemStylePinListener {
        void onItemClickListener(PinButtonStyleObject buttonStyleObject);
    }
}
