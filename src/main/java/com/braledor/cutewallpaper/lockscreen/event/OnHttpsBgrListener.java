/*
 * Callbacks for paged background loading: page start, a BgrObject batch, one background path, item
 * clicks, next-page requests and per-page network errors.
 */
package com.braledor.cutewallpaper.lockscreen.event;

import com.braledor.cutewallpaper.lockscreen.object.BgrObject;

import java.util.ArrayList;

public interface OnHttpsBgrListener {
    void onLoadPreExecuteListener(int page);
    void onLoadPostExecuteListener(ArrayList<BgrObject> arrayBGR);
    void onLoadPostExecuteBgrListener(String bgrPath);
    void onClickListBgrListener(BgrObject object);
    void onLoadPageListViewListener();
    void onErrorNetWorkListener(int page);
}
