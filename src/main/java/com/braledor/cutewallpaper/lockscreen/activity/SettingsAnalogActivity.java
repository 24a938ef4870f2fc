/*
 * Lets the user restyle an analog clock preview. The wallpaper path saved under "BGR_LOCKSCREEN"
 * is drawn behind the clock, and the clock starts from the current time. Seven colour swatches
 * each show a stored colour that is also applied to one part of the TimeView. Tapping a swatch
 * opens a colour-picker dialog seeded with that stored colour. Confirming a colour updates the
 * clock, the swatch and the preference together, keeping all three in step. Each preference key
 * has a fixed default that appears in both initView and onClick. The two must stay identical, or
 * the dialog would open on a different colour than the swatch shows.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps.mobilehope.RunAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.TimeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsAnalogActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The live preview. It receives every stored colour on load and each colour confirmed later.
     */
    private TimeView          timeView;

    /**
     * One swatch per colour key. ivBackground is the wallpaper image behind the clock and gets no
     * click listener.
     */
    private ImageView ivColorNumber, ivColorSecond, ivColorMinute, ivColorHour, ivColorClock, ivColorBorder, ivColorScale,
            ivBackground;
    private FrameLayout       fragmentContainer;
    private PreferencesUtils  preferencesUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_settings_analog);
        initView();
    }

    private void initView() {
        fragmentContainer = findViewById(R.id.fragment_container);
        timeView = findViewById(R.id.time_view);
        ivColorNumber = findViewById(R.id.iv_color_number);
        ivColorSecond = findViewById(R.id.iv_color_second);
        ivColorMinute = findViewById(R.id.iv_color_minute);
        ivColorHour = findViewById(R.id.iv_color_hour);
        ivColorClock = findViewById(R.id.iv_color_clock);
        ivColorBorder = findViewById(R.id.iv_color_border);
        ivColorScale = findViewById(R.id.iv_color_scale);
        ivBackground = findViewById(R.id.iv_background);
        // All seven swatches share this activity as their listener, and onClick tells them apart
        // by view id.
        ivColorNumber.setOnClickListener(this);
        ivColorSecond.setOnClickListener(this);
        ivColorMinute.setOnClickListener(this);
        ivColorHour.setOnClickListener(this);
        ivColorClock.setOnClickListener(this);
        ivColorBorder.setOnClickListener(this);
        ivColorScale.setOnClickListener(this);

        preferencesUtils = PreferencesUtils.getInstance(this);
        // The value is null when nothing has been saved. The load below is then skipped, and the
        // image view keeps whatever the layout gives it.
        String path = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        if (!TextUtils.isEmpty(path)) {
            // Two option sets are applied, and both use centerCrop. The second also sets bgr_main
            // as the image shown while the file loads.
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                    .into(ivBackground);
        }

        // A header restored under the same tag is removed first, so a recreated activity shows one
        // header titled with the clock-settings string.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        HeaderFragment fragmentHeader = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.set_gui_clock));
        fragmentHeader.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentHeader, HeaderFragment.TAG).commit();

        // "HH" gives the 24-hour hour with a leading zero. At 09:05:07 the call below becomes
        // setTime(9, 5, 7), since parseInt accepts the leading zeros.
        String hh = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
        String mm = new SimpleDateFormat("mm").format(Calendar.getInstance().getTime());
        String ss = new SimpleDateFormat("ss").format(Calendar.getInstance().getTime());
        timeView.setTime((Integer.parseInt(hh)), (Integer.parseInt(mm)), Integer.parseInt(ss));
        // start is called after setTime, so the clock runs on from the time just set.
        timeView.start();

        // Each block reads a colour with its default, paints the swatch with it and applies it to
        // the matching part of the clock. With nothing saved, the numbers and second hand are red,
        // the minute scale, hour hand and scale are black, the border is #cccccc and the face is
        // transparent.
        int numberColor = preferencesUtils.getInteger("SPF_COLOR_NUMBER", Color.RED);
        ivColorNumber.setBackgroundColor(numberColor);
        timeView.setTextColor(numberColor);
        int secondPointer = preferencesUtils.getInteger("SPF_COLOR_SECOND", Color.RED);
        ivColorSecond.setBackgroundColor(secondPointer);
        timeView.setSecondPointerColor(secondPointer);

        int minuteScale = preferencesUtils.getInteger("SPF_COLOR_MINUTE", Color.BLACK);
        ivColorMinute.setBackgroundColor(minuteScale);
        timeView.setMinScaleColor(minuteScale);

        int hourPointerColor = preferencesUtils.getInteger("SPF_COLOR_HOUR", Color.BLACK);
        ivColorHour.setBackgroundColor(hourPointerColor);
        timeView.setHourPointerColor(hourPointerColor);

        // With no saved value the face is transparent, so the wallpaper shows through the clock.
        int background = preferencesUtils.getInteger("SPF_COLOR_BGR", Color.TRANSPARENT);
        ivColorClock.setBackgroundColor(background);
        timeView.setCircleBackground(background);

        int borderColor = preferencesUtils.getInteger("SPF_COLOR_BORDER", Color.parseColor("#cccccc"));
        ivColorBorder.setBackgroundColor(borderColor);
        timeView.setBorderColor(borderColor);

        int scaleColor = preferencesUtils.getInteger("SPF_COLOR_SCALE", Color.BLACK);
        ivColorScale.setBackgroundColor(scaleColor);
        timeView.setColorScale(scaleColor);
    }

    @Override
    public void onClick(View v) {
        // Every case follows the same steps. It shows an ad, reads the stored colour using the
        // same default as initView, and opens the picker seeded with that colour. The callback
        // runs only when OK is pressed.
        switch (v.getId()) {
            case R.id.iv_color_number:
                RunAds.instance().showAdsI(this);
                int numberColor = preferencesUtils.getInteger("SPF_COLOR_NUMBER", Color.RED);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        // The callback writes the colour to the clock, the swatch and the
                        // preference. A later visit then starts with the same choice.
                        timeView.setTextColor(color);
                        ivColorNumber.setBackgroundColor(color);
                        preferencesUtils.setInteger("SPF_COLOR_NUMBER", color);
                    }
                }, numberColor);
                break;
            case R.id.iv_color_second:
                RunAds.instance().showAdsI(this);
                int secondPointer = preferencesUtils.getInteger("SPF_COLOR_SECOND", Color.RED);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        timeView.setSecondPointerColor(color);
                        ivColorSecond.setBackgroundColor(color);
                        preferencesUtils.setInteger("SPF_COLOR_SECOND", color);
                    }
                }, secondPointer);
                break;
            case R.id.iv_color_minute:
                RunAds.instance().showAdsI(this);
                int minuteScale = preferencesUtils.getInteger("SPF_COLOR_MINUTE", Color.BLACK);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        timeView.setMinScaleColor(color);
                        ivColorMinute.setBackgroundColor(color);
                        preferencesUtils.setInteger("SPF_COLOR_MINUTE", color);
                    }
                }, minuteScale);
                break;
            case R.id.iv_color_hour:
                RunAds.instance().showAdsI(this);
                int hourPointerColor = preferencesUtils.getInteger("SPF_COLOR_HOUR", Color.BLACK);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        // These three updates come in a different order than in the cases above,
                        // but none depends on another, so the result is the same.
                        preferencesUtils.setInteger("SPF_COLOR_HOUR", color);
                        ivColorHour.setBackgroundColor(color);
                        timeView.setHourPointerColor(color);
                    }
                }, hourPointerColor);


                break;
            case R.id.iv_color_clock:
                RunAds.instance().showAdsI(this);
                // With no saved value, the picker opens on a fully transparent colour.
                int backgroundClock = preferencesUtils.getInteger("SPF_COLOR_BGR", Color.TRANSPARENT);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        preferencesUtils.setInteger("SPF_COLOR_BGR", color);
                        ivColorClock.setBackgroundColor(color);
                        timeView.setCircleBackground(color);
                    }
                }, backgroundClock);
                break;
            case R.id.iv_color_border:
                RunAds.instance().showAdsI(this);
                int borderColor = preferencesUtils.getInteger("SPF_COLOR_BORDER", Color.parseColor("#cccccc"));
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        preferencesUtils.setInteger("SPF_COLOR_BORDER", color);
                        ivColorBorder.setBackgroundColor(color);
                        timeView.setBorderColor(color);
                    }
                }, borderColor);
                break;
            case R.id.iv_color_scale:
                RunAds.instance().showAdsI(this);
                int scaleColor = preferencesUtils.getInteger("SPF_COLOR_SCALE", Color.BLACK);
                ShowDialogColor(new OnClickColorListener() {
                    @Override
                    public void onColorListener(int color) {
                        preferencesUtils.setInteger("SPF_COLOR_SCALE", color);
                        ivColorScale.setBackgroundColor(color);
                        timeView.setColorScale(color);
                    }
                }, scaleColor);
                break;
        }
    }

    /**
     * Builds and shows a flower-style colour wheel at density 12, starting from
     * initColorGradientStart. Only the OK button passes the chosen colour on. Moving the selection
     * and pressing cancel just show an ad. A null colorListener makes OK show an ad and change
     * nothing.
     */
    private void ShowDialogColor(OnClickColorListener colorListener, int initColorGradientStart) {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(initColorGradientStart)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        // Fires as the user moves through colours, before anything is confirmed.
                        // Nothing is applied or saved here.
                        RunAds.instance().showAdsI(SettingsAnalogActivity.this);
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // This is the only place a picked colour reaches the caller's callback.
                        if (colorListener != null) {
                            colorListener.onColorListener(selectedColor);
                        }
                        RunAds.instance().showAdsI(SettingsAnalogActivity.this);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RunAds.instance().showAdsI(SettingsAnalogActivity.this);
                    }
                })
                .build()
                .show();
    }

    /**
     * Callback for a confirmed colour. The int is the colour value handed back by the picker, and
     * it is stored and applied as is.
     */
    public interface OnClickColorListener {
        void onColorListener(int color);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly and then runs the right-slide helper.
        finish();
        Utils.animateSlideRight(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
