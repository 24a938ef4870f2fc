/*
 * Lists node pattern styles whose preview images live in the app's assets folder, loaded by Glide
 * and centre-cropped into each row. A tap passes the bound style object to the listener set in the
 * constructor, which may be null so that taps are ignored. The row layout and image id are shared
 * with the PIN style list.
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
import com.braledor.cutewallpaper.lockscreen.object.NodeStylesObject;

import java.util.ArrayList;

public class StylesNodePatternAdapter extends RecyclerView.Adapter<StylesNodePatternAdapter.ViewNode> {

    private Context context;
    private ArrayList<NodeStylesObject> arrNode;
    private OnClickItemNodeListener itemNodeListener;

    public StylesNodePatternAdapter(Context context, ArrayList<NodeStylesObject> arrNode, OnClickItemNodeListener itemNodeListener) {
        this.context = context;
        this.arrNode = arrNode;
        this.itemNodeListener = itemNodeListener;
    }

    @Override
    public ViewNode onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_styles_node_pattern, parent, false);
        return new ViewNode(view);
    }

    @Override
    public void onBindViewHolder(ViewNode holder, int position) {
        // The object is final so the click listener created below refers to this row's object on
        // every rebind.
        final NodeStylesObject stylesObject = arrNode.get(position);
        Glide.with(context).load("file:///android_asset/" + stylesObject.getAssestImage()).apply(new RequestOptions().centerCrop()).into(holder.ivItemNode);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemNodeListener!=null) {
                    itemNodeListener.onClickItemNodeListener(stylesObject);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given at construction, so changes to that list need a notify
        // call.
        return arrNode.size();
    }

    public interface OnClickItemNodeListener {
        void onClickItemNodeListener(NodeStylesObject stylesObject);
    }

    class ViewNode extends RecyclerView.ViewHolder {
        private ImageView ivItemNode;

        ViewNode(View itemView) {
            super(itemView);
            ivItemNode = itemView.findViewById(R.id.iv_item_node);
        }
    }
}
