/*
 * Lets the user browse bundled background images from asset folders and apply one as the
 * lock-screen background, the system wallpaper, or both. Images are listed from an asset folder at
 * startup, and the server button swaps in another folder. Tapping an image goes through a rewarded
 * video and then shows it in the preview, setting pathBgr. The download button offers the apply
 * dialog for that path. Applying to the lock screen stores the path under "BGR_LOCKSCREEN" and the
 * image's vibrant palette swatch as JSON under "COLOR_PALETTE". Network-load callbacks from
 * OnHttpsBgrListener use the pager counter to show progress, append results or roll back a failed
 * page.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mobilehope.RunAds;
import com.apps.mobilehope.utilsAds.AdsVideoUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.developers.coolprogressviews.CircleWithArcProgress;
import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.ImageAdapter;
import com.braledor.cutewallpaper.lockscreen.dialog.ListDataDialog;
import com.braledor.cutewallpaper.lockscreen.event.OnEventColorPalettteListener;
import com.braledor.cutewallpaper.lockscreen.event.OnHttpsBgrListener;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.object.BgrObject;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;

public class BgrLockActivity extends FragmentActivity implements OnHttpsBgrListener, View.OnClickListener {

    private static final String TAG = BgrLockActivity.class.getSimpleName();
    private ManagerUtils utils;
    private ImageAdapter imageAdapter;
    private ArrayList<BgrObject> arrBgr;
    private PreferencesUtils preferencesUtils;
    private CircleWithArcProgress cwapLoad, mCwapLoadMore;
    private AdsVideoUtils adsVideoUtils;
    private ImageButton ibtnLoader, ibtnSever, ibtnVideo;
    private ImageView ivBackground, imvBgrLock;
    private ShimmerTextView stvDownload;
    /**
     * Path or URL of the image currently in the preview, and the only input to the apply dialog.
     * It is null when nothing is selected.
     */
    private String pathBgr;
    private String urlBgr;
    /**
     * Page counter for network loading. It starts at 0, is raised only by
     * onLoadPageListViewListener, and drops back by one when a later page fails.
     */
    private int pager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_bgr_lock);
        initView();

    }

    private void initView() {

        cwapLoad = findViewById(R.id.cwap_load);
        ibtnVideo = findViewById(R.id.ibtn_video);
        ibtnSever = findViewById(R.id.ibtn_sever);
        ibtnLoader = findViewById(R.id.ibtn_loader);
        imvBgrLock = findViewById(R.id.imv_bgr_lock);
        stvDownload = findViewById(R.id.stv_download);
        ivBackground = findViewById(R.id.iv_background);
        mCwapLoadMore = findViewById(R.id.cwap_load_more);
        RecyclerView rvBgr = findViewById(R.id.rv_bgr);

        ibtnVideo.setOnClickListener(this);
        ibtnSever.setOnClickListener(this);
        ibtnLoader.setOnClickListener(this);
        stvDownload.setOnClickListener(this);

        //init
        utils = ManagerUtils.getInstance().set(this);

        preferencesUtils = PreferencesUtils.getInstance(this);

        adsVideoUtils = AdsVideoUtils.getInstance().initialize(this);

        arrBgr = new ArrayList<>();
        Typeface typeface = ManagerUtils.getTypeFonts(this, "SF-Pro-Text-Light.otf");
        stvDownload.setTypeface(typeface);
        imageAdapter = new ImageAdapter(this, arrBgr, this);
        rvBgr.setLayoutManager(utils.getGridMngHorizontal(1));
        rvBgr.setAdapter(imageAdapter);

        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(4500)
                .setStartDelay(500);
        shimmer.start(stvDownload);

        // Removes any header already registered under the tag, for example one the fragment
        // manager restored after recreation, so only one header is added.
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (myFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(myFragment).commit();
        }
        HeaderFragment mHeaderFragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.wallpaper));
        mHeaderFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mHeaderFragment, HeaderFragment.TAG).commit();

        AssetManager assetManager = getAssets();
        try {
            // Lists the default folder "severA". Each entry becomes an asset URI, which Glide can
            // load and which can be stored as a path like any other.
            String[] listDirFile = assetManager.list("severA");
            if (listDirFile != null) {
                for (String pathTemp : listDirFile) {
                    BgrObject bgrObject = new BgrObject("file:///android_asset/severA/" + pathTemp);
                    arrBgr.add(bgrObject);

                }
                imageAdapter.notifyDataSetChanged();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        pathBgr = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        // A saved background is shown in the preview and kept as the current path. Otherwise an
        // empty string is normalised to null and the download button is hidden, since there is
        // nothing to apply.
        if (!TextUtils.isEmpty(pathBgr)) {
            Glide.with(this).load(pathBgr)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                    .into(imvBgrLock);
        } else {
            pathBgr = null;
            stvDownload.setVisibility(View.GONE);
        }


    }

    @Override
    public void onLoadPreExecuteListener(int isType) {
        // Type 0 is paged list loading: page 1 shows the main spinner, later pages the load-more
        // spinner. Type 1 is a single background load and uses the main spinner.
        if (isType == 0) {
            LogUtils.logE(TAG, "pager: " + pager);
            if (pager == 1) {
                cwapLoad.setVisibility(View.VISIBLE);
            } else {
                mCwapLoadMore.setVisibility(View.VISIBLE);
            }
        } else if (isType == 1) {
            cwapLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadPostExecuteListener(ArrayList<BgrObject> objectArrayList) {
        // Results are appended only when more than one item arrives, so a one-item list is handled
        // like an empty one.
        if (objectArrayList != null && objectArrayList.size() > 1) {
            arrBgr.addAll(objectArrayList);
            imageAdapter.notifyDataSetChanged();
        } else {
            // A failed first page shows the retry button and an error. A failed later page rolls
            // pager back, for example from 3 to 2, so the next increment asks for page 3 again.
            if (pager == 1) {
                ibtnLoader.setVisibility(View.VISIBLE);
                utils.showToast(getString(R.string.error_Loading), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
            } else {
                pager = pager - 1;
            }

        }
        // Both spinners are hidden on every outcome, whichever one was shown.
        cwapLoad.setVisibility(View.GONE);
        mCwapLoadMore.setVisibility(View.GONE);
    }

    private void downloadImage() {
        if (!TextUtils.isEmpty(pathBgr)) {
            showDialog(pathBgr);
        }

    }

    private void showDialog(final String pathFile) {
        try {
            // Position 0 sets only the lock-screen background, 1 only the system wallpaper, and 2
            // both; the switch below follows this order.
            final String[] itemData = new String[]{"Background LockScreen", "Wallpaper", "LockScreen & Wallpaper"};
            ListDataDialog.getInstance(this).loadData("STEUP WALLPAPER", null, itemData, new ListDataDialog.onClickItemDialog() {
                @Override
                public void onItemClickDialogListener(int position) {
                    RunAds.instance().showAdsI(BgrLockActivity.this);
                    switch (position) {
                        case 0:
                            // The old palette is cleared before the new path is stored, so a stale
                            // color from the previous background is not kept while loadColor works
                            // or if it yields no palette.
                            preferencesUtils.setString("COLOR_PALETTE", null);
                            preferencesUtils.setString("BGR_LOCKSCREEN", pathFile);
                            loadColor(pathFile);
                            utils.showToast("Set background LockScreen success!", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS);
                            break;
                        case 1:
                            utils.setWallpaper(pathFile);
                            break;
                        case 2:
                            preferencesUtils.setString("COLOR_PALETTE", null);
                            preferencesUtils.setString("BGR_LOCKSCREEN", pathFile);
                            utils.setWallpaper(pathFile);
                            loadColor(pathFile);
                            utils.showToast("Set background LockScreen success!", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS);
                            break;
                    }

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadColor(String pathBgr) {
        // The palette arrives through a callback, so "COLOR_PALETTE" is written later than the
        // success toast.
        Utils.loadColorBitmap(this, pathBgr, new OnEventColorPalettteListener() {
            @Override
            public void onPaletteImageListener(Palette palette) {
                if (palette != null) {
                    Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                    // If the image has no vibrant swatch, Gson writes the JSON literal null.
                    String swatchJson = new Gson().toJson(vibrantSwatch);
                    preferencesUtils.setString("COLOR_PALETTE", swatchJson);
                }
            }
        });
    }

    @Override
    public void onLoadPostExecuteBgrListener(String urlImage) {
        if (!TextUtils.isEmpty(urlImage)) {
            Glide.with(this).load(urlImage)
                    .apply(new RequestOptions().centerCrop())
                    .into(imvBgrLock);
            // A fetched URL becomes the current path, so the download button can apply it like a
            // local image.
            urlBgr = urlImage;
            pathBgr = urlImage;
            stvDownload.setVisibility(View.VISIBLE);
        } else {
            utils.showToast(getString(R.string.error_Loading), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
        }
        cwapLoad.setVisibility(View.GONE);
    }

    @Override
    public void onErrorNetWorkListener(int isType) {
        // Only type 0 errors are handled here. The network toast appears only for the first page,
        // but the retry button is shown for any page.
        if (isType == 0) {
            if (pager == 1) {
                utils.showToast(getString(R.string.error_network), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
            }
            ibtnLoader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickListBgrListener(final BgrObject bgrObject) {
        // A network connection is required before the rewarded video is offered. Without one the
        // tap only shows an error toast.
        if (ManagerUtils.isNetworkConnected(this)) {
            if (adsVideoUtils != null) {
                adsVideoUtils.setRewardedCompleted(R.drawable.ic_ads_video, new AdsVideoUtils.onVideoCompletedListener() {
                    @Override
                    public void onRewardedLoadData() {
                        RunAds.instance().showAdsI(BgrLockActivity.this);
                        Glide.with(BgrLockActivity.this).load(bgrObject.getWallpapersImage()).apply(new RequestOptions().centerCrop()).into(imvBgrLock);
                        pathBgr = bgrObject.getWallpapersImage();
                        stvDownload.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onShowIconAdsListener(boolean isShow) {
                        // Shows the video button only when the helper reports a video to offer.
                        int isShowIcon = isShow ? View.VISIBLE : View.GONE;
                        ibtnVideo.setVisibility(isShowIcon);
                    }
                });

            }
        } else {
            utils.showToast(getString(R.string.error_network), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
        }
    }

    @Override
    public void onLoadPageListViewListener() {
        // The page advances only when connected, so an offline scroll does not skip a page number.
        if (ManagerUtils.isNetworkConnected(this)) {
            pager = pager + 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_video:
                if (adsVideoUtils != null)
                    adsVideoUtils.loadVideoRewarded();
                break;
            case R.id.ibtn_sever:
                RunAds.instance().showAdsI(this);
                // The two arrays are parallel: the dialog position picks both the label and the
                // asset folder, for example position 2 gives "severC".
                final String[] severName = new String[]{"Sever 1", "Sever 2", "Sever 3", "Sever 4", "Sever 5", "Sever 6"};
                final String[] fileName = new String[]{"severA", "severB", "severC", "severD", "severE", "severF"};

                ListDataDialog.getInstance(this).loadData("Choose Image Sever", null, severName, new ListDataDialog.onClickItemDialog() {
                    @Override
                    public void onItemClickDialogListener(int position) {
                        RunAds.instance().showAdsI(BgrLockActivity.this);
                        // The list is cleared first and notified even if the folder listing is
                        // null, so the old folder's images never stay on screen.
                        arrBgr.clear();
                        AssetManager assetManager = getAssets();
                        try {
                            String[] list = assetManager.list(fileName[position]);
                            if (list != null) {
                                for (String path : list) {
                                    BgrObject bgrObject = new BgrObject("file:///android_asset/" + fileName[position] + "/" + path);
                                    arrBgr.add(bgrObject);
                                }
                            }
                            imageAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();

                break;
            case R.id.ibtn_loader:
                // The retry button only hides itself here.
                ibtnLoader.setVisibility(View.GONE);
                break;
            case R.id.stv_download:
                // Requires a network connection before opening the apply dialog, even for images
                // from assets.
                if (ManagerUtils.isNetworkConnected(this)) {
                    RunAds.instance().showAdsI(this);
                    downloadImage();
                } else {
                    ManagerUtils.getInstance().showToast(getString(R.string.error_network), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs right after finish so this exit uses the slide-right transition.
        Utils.animateSlideRight(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded video helper before the activity is destroyed.
        if (adsVideoUtils != null) {
            adsVideoUtils.removeVideoRewarded();
        }
        super.onDestroy();
    }
}
