/*
 * A lock-screen style settings screen with two switches stored in preferences, IS_TAKE_COLOR and
 * STYLES_OCLOCK, and items that open the PIN style, pattern style and analog clock settings
 * activities. The analog settings item is shown only while STYLES_OCLOCK is nonzero, and the clock
 * switch listener keeps its visibility in step with that stored value. onAttach supplies the
 * activity that initView uses to reach preferences.
 */
package com.braledor.cutewallpaper.lockscreen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.activity.SettingsAnalogActivity;
import com.braledor.cutewallpaper.lockscreen.activity.StylePatternActivity;
import com.braledor.cutewallpaper.lockscreen.activity.StylePinActivity;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ItemLockView;
import com.braledor.cutewallpaper.lockscreen.view.SwitchbtnView;

/**
 * Unlike SetupGuiFragment, this fragment keeps no static instance and does not retain itself
 * across configuration changes.
 */
public class StyleGuiFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = StyleGuiFragment.class.getSimpleName();
    private Activity activity;
    /**
     * onButtonPressed forwards to this only when it is set, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private PreferencesUtils preferencesUtils;
    private boolean takeColor;
    private SwitchbtnView sbtnvOclock, sbtnvTakeColor;
    private ItemLockView ilvSettingsGuiClock, ilvStylePin, ilvStylesPattern;

    public StyleGuiFragment() {
    }

    /**
     * Every call builds a new fragment with an empty arguments bundle.
     */
    public static StyleGuiFragment newInstance() {
        StyleGuiFragment fragment = new StyleGuiFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style_gui, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        sbtnvOclock = view.findViewById(R.id.sbtnv_oclock);
        ilvStylePin = view.findViewById(R.id.ilv_style_pin);
        sbtnvTakeColor = view.findViewById(R.id.sbtnv_take_color);
        ilvStylesPattern = view.findViewById(R.id.ilv_styles_pattern);
        ilvSettingsGuiClock = view.findViewById(R.id.ilv_settings_gui_clock);
        ilvStylePin.setOnClickListener(this);
        ilvStylesPattern.setOnClickListener(this);
        ilvSettingsGuiClock.setOnClickListener(this);

        // initView relies on activity already being set by onAttach, which runs before
        // onViewCreated.
        preferencesUtils = PreferencesUtils.getInstance(activity);
        //set SwithButton taken palette color
        takeColor = preferencesUtils.getBoolean("IS_TAKE_COLOR", false);
        sbtnvTakeColor.setCheckedSwitchbtnView(takeColor);
        // The listener writes only when the switch disagrees with the stored flag. For example, if
        // the stored value is false and is_active is true, it shows an ad and stores true; a
        // matching event does nothing.
        sbtnvTakeColor.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean is_active) {
                takeColor = preferencesUtils.getBoolean("IS_TAKE_COLOR", false);
                if (!takeColor && is_active) {
                    RunAds.instance().showAdsI(getContext());
                    preferencesUtils.setBoolean("IS_TAKE_COLOR", true);
                } else if (takeColor && !is_active) {
                    RunAds.instance().showAdsI(getContext());
                    preferencesUtils.setBoolean("IS_TAKE_COLOR", false);
                }
            }
        });
        //set SwithButton Oclock <-> Analog
        int styleoClock = preferencesUtils.getInteger("STYLES_OCLOCK", 0);
        // Any nonzero stored value counts as on. For example, a stored 2 turns the switch on and
        // shows the settings item.
        sbtnvOclock.setCheckedSwitchbtnView(styleoClock != 0);
        ilvSettingsGuiClock.setVisibility(styleoClock == 0 ? View.GONE : View.VISIBLE);
        // Enabling the switch stores 1 only when the stored value is 0, and disabling it stores 0
        // only when the stored value is nonzero. The settings item's visibility changes in the
        // same branch, so it never drifts from the preference.
        sbtnvOclock.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean is_active) {
                int style = preferencesUtils.getInteger("STYLES_OCLOCK", 0);
                if (is_active && style == 0) {
                    ilvSettingsGuiClock.setVisibility(View.VISIBLE);
                    RunAds.instance().showAdsI(getContext());
                    preferencesUtils.setInteger("STYLES_OCLOCK", 1);
                } else if (!is_active && style != 0) {
                    ilvSettingsGuiClock.setVisibility(View.GONE);
                    RunAds.instance().showAdsI(getContext());
                    preferencesUtils.setInteger("STYLES_OCLOCK", 0);
                }
            }
        });
    }

    /**
     * If no listener is set, this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context other than an Activity leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked item's id; each case opens one style activity with a
        // left-slide animation.
        switch (view.getId()) {
            case R.id.ilv_settings_gui_clock: {
                startActivity(new Intent(activity, SettingsAnalogActivity.class));
                Utils.animateSlideLeft(activity);
                break;
            }
            case R.id.ilv_style_pin: {
                if (activity != null) {
                    startActivity(new Intent(activity, StylePinActivity.class));
                    Utils.animateSlideLeft(activity);
                }
                break;
            }
            case R.id.ilv_styles_pattern: {
                if (activity != null) {
                    startActivity(new Intent(activity, StylePatternActivity.class));
                    Utils.animateSlideLeft(activity);
                }
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The callback that onButtonPressed uses to pass a Uri outward.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
