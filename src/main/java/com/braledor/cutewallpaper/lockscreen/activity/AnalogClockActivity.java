/*
 * Lets the user pick a lock-screen clock style and save it as the integer preference
 * "STYLES_THEME", with style 0 free and styles 1 and 2 tied to in-app purchase SKUs. Tapping a
 * style in the horizontal list only records the selection. The download button then either saves
 * it directly, or checks the local purchase database and falls back to BillingUtils. The billing
 * callbacks continue that flow: connection leads to a SKU details query, the details lead to a
 * price dialog, and a completed purchase writes the matching style number.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.apps.mobilehope.RunAds;
import com.apps.mobilehope.database.BillingObject;
import com.apps.mobilehope.database.DatabaseClient;
import com.apps.mobilehope.manager.BillingUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.StyleThemeAdapter;
import com.braledor.cutewallpaper.lockscreen.dialog.LockDefaultDialog;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.object.StylesThemeObject;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnalogClockActivity extends FragmentActivity implements View.OnClickListener
        , BillingUtils.OnBillingClientListener {

    private PreferencesUtils preferencesUtils;
    private BillingUtils billingUtils;

    /**
     * Stays null until the user taps a style, so the download button and the billing callbacks do
     * nothing before a selection.
     */
    private StylesThemeObject stylesThemeObject;
    private int styleTheme = 0;
    private RelativeLayout rlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because initView looks up the views of this
        // layout.
        RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_analog_clock);
        initView();
    }

    private void initView() {
        FrameLayout fragment_container = findViewById(R.id.fragment_container);
        ImageView imv_bgr_lock = findViewById(R.id.imv_bgr_lock);
        ShimmerTextView stv_download = findViewById(R.id.stv_download);
        RecyclerView rv_review = findViewById(R.id.rv_review);
        rlView = findViewById(R.id.rl_view);

        stv_download.setOnClickListener(this);

        //init billing
        billingUtils = BillingUtils.getInstance();
        // Billing callbacks arrive at this activity through the shared instance from getInstance,
        // so the listener is registered before any click can start a connection.
        billingUtils.setOnBillingClientListener(this);

        preferencesUtils = PreferencesUtils.getInstance(this);

        preferencesUtils.getInteger("STYLES_THEME", 0);


        HeaderFragment mHeaderFragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.style_lock));
        mHeaderFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mHeaderFragment, HeaderFragment.TAG).commit();


        String bgrLockScreen = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        // Only a non-empty path that exists as a file on disk is previewed. Asset URIs or URLs
        // that BgrLockActivity can store under the same key fail the exists check, so the layout's
        // own image is kept.
        if (!TextUtils.isEmpty(bgrLockScreen)) {
            File fileDir = new File(bgrLockScreen);
            if (fileDir.exists()) {
                Glide.with(this).load(bgrLockScreen)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                        .into(imv_bgr_lock);
            }

        }

        // A grid with span 1 and horizontal orientation gives a single scrolling row of style
        // icons.
        GridLayoutManager gridLayoutManagerLock = new GridLayoutManager(this, 1);
        gridLayoutManagerLock.setOrientation(GridLayoutManager.HORIZONTAL);
        rv_review.setLayoutManager(gridLayoutManagerLock);

        ArrayList<StylesThemeObject> arrObjects = new ArrayList<>();
        // The adapter keeps the list reference, so the entries added below are shown once
        // setAdapter runs, without a notify call.
        StyleThemeAdapter styleThemeAdapter = new StyleThemeAdapter(this, arrObjects, new StyleThemeAdapter.OnItemStylesClickListener() {
            @Override
            public void onClickStyleListener(StylesThemeObject action) {
                stylesThemeObject = action;

                styleTheme = action.getStyles();
                switch (styleTheme) {
                    case 1:
                        rlView.removeAllViews();
                        break;
                    case 0:
                        rlView.removeAllViews();
                        break;
                    case 2:
                        rlView.removeAllViews();
                        break;
                }
                RunAds.instance().showAdsI(AnalogClockActivity.this);
            }
        });

        //default
        arrObjects.add(new StylesThemeObject("", 0, R.drawable.icon_theme_default, "Default"));

        arrObjects.add(new StylesThemeObject("com.wallpaper.fullhd.anime.lockscreen.iap01", 1, R.drawable.icon_theme_rain, "Rain"));

        arrObjects.add(new StylesThemeObject("com.wallpaper.fullhd.anime.lockscreen.iap02", 2, R.drawable.icon_theme_snow, "Snow"));

        rv_review.setAdapter(styleThemeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stv_download:
                // With no style tapped yet, the click is ignored.
                if (stylesThemeObject != null) {
                    if (stylesThemeObject.getStyles() != 0) {
                        // A stored purchase record whose SKU matches applies the style at once.
                        // Otherwise a billing connection starts, and the flow continues in
                        // onBillingServiceConnection.
                        DatabaseClient.getInstance(this).querySku(stylesThemeObject.getIdPay(), new DatabaseClient.OnQuerySkuCodeListener() {
                            @Override
                            public void onLoadBillingListener(BillingObject billingObject) {
                                if (billingObject != null && billingObject.getSkuCode().equals(stylesThemeObject.getIdPay())) {
                                    preferencesUtils.setInteger("STYLES_THEME", stylesThemeObject.getStyles());
                                } else {
                                    billingUtils.onConnection(AnalogClockActivity.this);
                                }

                            }
                        });
                    } else {
                        preferencesUtils.setInteger("STYLES_THEME", 0);
                    }
                }
                break;
        }
    }


    @Override
    public void onBillingServiceConnection() {
        // Re-checks the selection because the connection completes asynchronously, after the
        // click.
        if (stylesThemeObject != null && stylesThemeObject.getStyles() != 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add(stylesThemeObject.getIdPay());
            billingUtils.querySkuDetails(true, skuList);

        }

    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onSkuDetailsResponse(final List<SkuDetails> skuDetailsList) {
        if (stylesThemeObject != null) {
            // Only the first entry is read, since exactly one SKU was requested. Its price string
            // is used as already formatted.
            final SkuDetails skuDetails = skuDetailsList.get(0);
            String priceValue = skuDetails.getPrice();
            String textValue = "You just need to give up " + priceValue + " to buy this attractive style for your screen lock";
            final LockDefaultDialog lockDefaultDialog = new LockDefaultDialog(this);
            String title = stylesThemeObject.getName();
            lockDefaultDialog.setInitData("" + title, textValue);
            lockDefaultDialog.setClickDialogListener(new LockDefaultDialog.OnClickDialogListener() {
                @Override
                public void onClickButtonOkListener() {
                    billingUtils.startPayBilling(skuDetails);
                    lockDefaultDialog.dismiss();

                }

                @Override
                public void onClickButtonDontListener() {
                    lockDefaultDialog.dismiss();
                }
            });
            try {
                // A dialog is shown only while the activity is not finishing, because showing one
                // on a window that is going away throws. Any other failure is caught and logged.
                if (!isFinishing()) {
                    lockDefaultDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onSkuDetailsResponseError() {

    }

    @Override
    public void onPurchasesUpdatedDone(String skuId) {
        // Maps each purchased SKU back to its style number, for example "...iap02" gives 2. Any
        // other SKU leaves the preference unchanged.
        if (skuId.equals("com.wallpaper.fullhd.anime.lockscreen.iap01")) {
            preferencesUtils.setInteger("STYLES_THEME", 1);
        } else if (skuId.equals("com.wallpaper.fullhd.anime.lockscreen.iap02")) {
            preferencesUtils.setInteger("STYLES_THEME", 2);
        }
    }

    @Override
    public void onPurchasesUpdatedError(int requestCode) {

    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the billing client before the activity is destroyed; exceptions from the
            // release are logged rather than rethrown.
            if (billingUtils != null)
                billingUtils.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
