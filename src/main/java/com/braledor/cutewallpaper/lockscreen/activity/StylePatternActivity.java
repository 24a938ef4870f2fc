/*
 * Lets the user restyle the pattern lock preview: the image for touched nodes, the image for
 * untouched nodes, and the colour of the connecting line. Saved choices are read from
 * PreferencesUtils under SP_NODE_ON, SP_NODE_OFF and SP_PATTER_LINE and applied to the Lock9View
 * at start-up. Tapping one of three labels sets styleNode. The two node labels reveal a horizontal
 * list of images found in the node_image asset folder. Tapping an item in that list saves and
 * applies the image for whichever node state styleNode holds. The line label hides the list and
 * opens a colour picker instead. A pattern drawn on the preview is cleared a second after the
 * gesture ends.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.StylesNodePatternAdapter;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.object.NodeStylesObject;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.takwolf.android.lock9.Lock9View;

import java.io.InputStream;
import java.util.ArrayList;

public class StylePatternActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Values for styleNode. The field starts at STYLE_NODE_ON, but the image list stays hidden
     * until a label is tapped, so no image can be picked before a choice is made.
     */
    private static final int STYLE_NODE_ON = 0;
    private static final int STYLE_NODE_OFF = 1;
    private static final int STYLE_NODE_LINE = 2;
    private int styleNode;
    private RecyclerView rvStylesPattern;
    private Lock9View lvStylesNode;

    private PreferencesUtils preferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_style_pattern);
        initView();
    }

    private void initView() {
        TextView tvNodeOn = findViewById(R.id.tv_node_on);
        TextView tvNodeOff = findViewById(R.id.tv_node_off);
        TextView tvLine = findViewById(R.id.tv_line);
        lvStylesNode = findViewById(R.id.lv_styles_node);
        rvStylesPattern = findViewById(R.id.rv_styles_pattern);
        tvNodeOn.setOnClickListener(this);
        tvNodeOff.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        preferencesUtils = PreferencesUtils.getInstance(this);
        // The node keys default to null, so with nothing saved the view keeps its own node images.
        // The line key defaults to black, so the isEmpty check below fails only if an empty string
        // was stored.
        String assestNodeOn = preferencesUtils.getString("SP_NODE_ON", null);
        String assestOffNode = preferencesUtils.getString("SP_NODE_OFF", null);
        String lineColor = preferencesUtils.getString("SP_PATTER_LINE", "#000000");
        if (!TextUtils.isEmpty(assestNodeOn)) {
            try {
                InputStream inputStream = getAssets().open(assestNodeOn);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                lvStylesNode.setNodeOn(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(assestOffNode)) {
            try {
                InputStream inputStream = getAssets().open(assestOffNode);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                lvStylesNode.setNodeOff(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(lineColor)) {
            lvStylesNode.setLineColor(lineColor);
        }

        // A header already registered under the tag, as after the activity is recreated with its
        // fragments restored, is removed first so only one header ends up in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.styles_pattern_lock));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, HeaderFragment.TAG).commit();

        // The image list starts hidden; onClick shows it for the two node labels and hides it
        // again for the line label.
        rvStylesPattern.setVisibility(View.GONE);
        ArrayList<NodeStylesObject> arrNodeStyles = new ArrayList<>();
        try {
            AssetManager assetManager = getAssets();
            try {
                // Each entry of the node_image asset folder becomes one item whose path carries
                // the folder prefix, so it can be passed straight to getAssets().open. If listing
                // fails the list stays empty and the adapter shows nothing.
                String[] files = assetManager.list("node_image");
                if (files != null) {
                    for (String filename : files) {
                        arrNodeStyles.add(new NodeStylesObject("node_image" + "/" + filename, false));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        StylesNodePatternAdapter stylesNodePatternAdapter = new StylesNodePatternAdapter(this, arrNodeStyles, new StylesNodePatternAdapter.OnClickItemNodeListener() {
            @Override
            public void onClickItemNodeListener(NodeStylesObject nodeStylesObject) {
 RunAds.instance().showAdsI(StylePatternActivity.this);
                try {
                    // The asset is decoded and the stream closed before styleNode is checked. When
                    // STYLE_NODE_LINE is set, neither branch runs and nothing is saved or applied.
                    String assestImage = nodeStylesObject.getAssestImage();
                    InputStream inputStream = getAssets().open(assestImage);
                    Drawable drawable = Drawable.createFromStream(inputStream, null);
                    inputStream.close();
                    if (styleNode == STYLE_NODE_ON) {
                        preferencesUtils.setString("SP_NODE_ON", assestImage);
                        lvStylesNode.setNodeOn(drawable);
                    } else if (styleNode == STYLE_NODE_OFF) {
                        preferencesUtils.setString("SP_NODE_OFF", assestImage);
                        lvStylesNode.setNodeOff(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // One span with horizontal orientation lays the images out as a single sideways-scrolling
        // row.
        GridLayoutManager ptsPanelLayoutManager = new GridLayoutManager(this, 1);
        ptsPanelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvStylesPattern.setLayoutManager(ptsPanelLayoutManager);
        rvStylesPattern.setAdapter(stylesNodePatternAdapter);

        lvStylesNode.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onGestureFinished(int[] res) {
 RunAds.instance().showAdsI(StylePatternActivity.this);
                // Every finished gesture, whatever its length, schedules a delayed clear so the
                // preview is ready for another try.
                cleanPattern();
            }

            @Override
            public void onNodeConnected(int[] res) {

            }
        });
    }

    /**
     * Posts the clear 1000 ms later on a Handler bound to the calling thread's looper, here the
     * main thread, so the drawn pattern stays visible for a second. Each gesture posts its own
     * clear, and nothing cancels earlier ones.
     */
    private void cleanPattern() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvStylesNode.cleanPattern();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_node_on:
                styleNode = STYLE_NODE_ON;
                rvStylesPattern.setVisibility(View.VISIBLE);
 RunAds.instance().showAdsI(StylePatternActivity.this);
                break;
            case R.id.tv_node_off:
                styleNode = STYLE_NODE_OFF;
                rvStylesPattern.setVisibility(View.VISIBLE);
 RunAds.instance().showAdsI(StylePatternActivity.this);
                break;
            case R.id.tv_line:
                styleNode = STYLE_NODE_LINE;
                 RunAds.instance().showAdsI(StylePatternActivity.this);
                rvStylesPattern.setVisibility(View.GONE);
                // The OK handler builds the colour as '#' plus the envelope's hex code, stores it
                // and applies that same string to the view. initView reads this string back on the
                // next start.
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, 4)
                        .setTitle("SET COLOR LINE PATTERN")
                        .setPreferenceName("MyColorPickerDialog")
                        .setPositiveButton("OK", new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                String colorHex = "#" + envelope.getHexCode();
                                preferencesUtils.setString("SP_PATTER_LINE", colorHex);
                                lvStylesNode.setLineColor(colorHex);
 RunAds.instance().showAdsI(StylePatternActivity.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
 RunAds.instance().showAdsI(StylePatternActivity.this);
                            }
                        })
                        .attachAlphaSlideBar(true)
                        .attachBrightnessSlideBar(true)
                        ;
                builder.show();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Utils.animateSlideRight(this);
    }
}
