/*
 * A lock-screen setup screen that turns sound and vibration on or off, opens dialogs for the
 * unlock style, the slide text and the date format, and sends the call and camera items to
 * LauncherAppsActivity once usage access has been granted. The wallpaper item leads to EasyImage's
 * gallery or camera. The host activity hands the result back through onActivityResultListenerMain,
 * which calls showDialog for each picked file. There the path is stored as the lock-screen
 * background, set as the system wallpaper, or both, and loadColor then saves the image's vibrant
 * palette swatch. onAttach must set activity before initView reads preferences and builds
 * easyImage, and easyImage must exist before a result arrives.
 */
package com.braledor.cutewallpaper.lockscreen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.apps.mobilehope.RunAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.activity.BgrLockActivity;
import com.braledor.cutewallpaper.lockscreen.activity.LauncherAppsActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.dialog.CustomLockDialog;
import com.braledor.cutewallpaper.lockscreen.dialog.DateFormatDialog;
import com.braledor.cutewallpaper.lockscreen.dialog.ListDataDialog;
import com.braledor.cutewallpaper.lockscreen.dialog.StyleOpenLockDialog;
import com.braledor.cutewallpaper.lockscreen.dialog.TextSlideDialog;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ItemLockView;
import com.braledor.cutewallpaper.lockscreen.view.SwitchbtnView;
import com.valdesekamdem.library.mdtoast.MDToast;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Implementing MainActivity.OnSetupGuiFragmentListener is how the host activity passes picker
 * results into this fragment.
 */
public class SetupGuiFragment extends Fragment implements View.OnClickListener, MainActivity.OnSetupGuiFragmentListener {
    public static final String TAG = SetupGuiFragment.class.getSimpleName();
    /**
     * A static cache shared by newInstance; onDetach clears it so that the next newInstance call
     * builds a fresh fragment.
     */
    private static SetupGuiFragment fragment;
    /**
     * This is set only in onAttach and only when the context is an Activity, so it stays null
     * until then; most click paths check it before use.
     */
    private Activity activity;
    private PreferencesUtils preferencesUtils;
    private EasyImage easyImage;
    private ManagerUtils utils;
    /**
     * These mirror stored preferences, but the switch listeners re-read the preference each time
     * rather than trusting these fields.
     */
    private boolean isSound, isVibration, isUsageAccess;
    private SwitchbtnView sbtnvSound, sbtnvVibration;
    private ItemLockView ilvOpenLock, ilvWallpaper, ilvTextSlide, ilvDateFormat;
    private ItemLockView mIlvButtonCall, mIlvButtonCamera;

    public SetupGuiFragment() {
    }

    /**
     * Returns the cached instance while one exists, so repeated calls before onDetach hand back
     * the same object.
     */
    public static SetupGuiFragment newInstance() {
        if (fragment == null) {
            fragment = new SetupGuiFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment object, and its fields, across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_setup_gui, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView uses activity, which onAttach has already set because attaching comes before
        // view creation.
        initView(view);
    }

    private void initView(View view) {
        sbtnvSound = view.findViewById(R.id.sbtnv_sound);
        ilvOpenLock = view.findViewById(R.id.ilv_open_lock);
        ilvWallpaper = view.findViewById(R.id.ilv_wallpaper);
        ilvTextSlide = view.findViewById(R.id.ilv_text_slide);
        ilvDateFormat = view.findViewById(R.id.ilv_date_format);
        mIlvButtonCall = view.findViewById(R.id.ilv_button_call);
        sbtnvVibration = view.findViewById(R.id.sbtnv_vibration);
        mIlvButtonCamera = view.findViewById(R.id.ilv_button_camera);
        ilvOpenLock.setOnClickListener(this);
        ilvTextSlide.setOnClickListener(this);
        ilvWallpaper.setOnClickListener(this);
        ilvDateFormat.setOnClickListener(this);
        mIlvButtonCall.setOnClickListener(this);
        mIlvButtonCamera.setOnClickListener(this);
        // Both helpers are obtained from the attached activity, so initView cannot run before
        // onAttach.
        preferencesUtils = PreferencesUtils.getInstance(activity);
        utils = ManagerUtils.getInstance().set(activity);

        // A missing key reads as false, so sound starts off until the user enables it.
        isSound = preferencesUtils.getBoolean("IS_ACTIVE_SOUND", false);
        sbtnvSound.setCheckedSwitchbtnView(isSound);
        isVibration = preferencesUtils.getBoolean("IS_ACTIVE_VIBRATION", false);
        sbtnvVibration.setCheckedSwitchbtnView(isVibration);
        // The listener acts only when the switch disagrees with the stored value. For example, if
        // the stored value is false and is_active is true, it stores true, shows an ad and
        // vibrates once as feedback. A switch event that matches the stored state writes nothing.
        sbtnvVibration.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean is_active) {
                isVibration = preferencesUtils.getBoolean("IS_ACTIVE_VIBRATION", false);
                if (!isVibration && is_active) {
                    preferencesUtils.setBoolean("IS_ACTIVE_VIBRATION", true);
                    RunAds.instance().showAdsI(getContext());
                    utils.vibration();
                } else if (isVibration && !is_active) {
                    preferencesUtils.setBoolean("IS_ACTIVE_VIBRATION", false);
                    RunAds.instance().showAdsI(getContext());
                }
            }
        });
        // This follows the same pattern as the vibration switch, but enabling it calls initMedia,
        // and the media is stopped later in onDetach.
        sbtnvSound.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean is_active) {
                isSound = preferencesUtils.getBoolean("IS_ACTIVE_SOUND", false);
                if (!isSound && is_active) {
                    preferencesUtils.setBoolean("IS_ACTIVE_SOUND", true);
                    RunAds.instance().showAdsI(getContext());
                    utils.initMedia();
                } else if (isSound && !is_active) {
                    preferencesUtils.setBoolean("IS_ACTIVE_SOUND", false);
                    RunAds.instance().showAdsI(getContext());
                }
            }
        });

        // multiple selection is allowed, so one gallery result can carry several files, and each
        // one prompts its own dialog in onActivityResultListenerMain.
        easyImage = new EasyImage.Builder(activity)
                .setChooserTitle("Pick media")
                .setCopyImagesToPublicGalleryFolder(false)
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setFolderName("EasyImage sample")
                .allowMultiple(true)
                .build();
    }

    @Override
    public void onDetach() {
        // This stops any media that the sound switch started through initMedia.
        if (utils != null)
            utils.stopMedia();
        fragment = null;
        super.onDetach();
    }

    /**
     * type is 0 for the call item and 1 for the camera item, and it reaches LauncherAppsActivity
     * as the KEY_MOBILE_APPS extra. Without usage access the user instead gets a dialog that
     * points to the system settings.
     */
    private void setClickButtonApp(int type) {
        if (activity != null) {
            isUsageAccess = utils.isUsageaccess();
            if (!isUsageAccess) {
                final CustomLockDialog lockDialog = new CustomLockDialog(activity);
                lockDialog.setText("Usage Access", "This function will not work without usage access permissions.");
                lockDialog.setClickDialogListener(new CustomLockDialog.onClickDialogListener() {
                    @Override
                    public void onClickButtonOkListener() {
                        lockDialog.dismiss();
                        // The usage-access settings screen is opened only on Lollipop or later; on
                        // older versions OK only closes the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            Utils.animateSlideLeft(activity);
                        }
                    }

                    @Override
                    public void onClickButtonDoneListener() {
                        lockDialog.dismiss();
                    }
                });
                lockDialog.show();
            } else {
                Intent intent = new Intent(activity, LauncherAppsActivity.class);
                intent.putExtra("KEY_MOBILE_APPS", type);
                startActivity(intent);
                Utils.animateSlideLeft(activity);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked item's id; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.ilv_wallpaper: {
                setWallpaperImage();
                break;
            }
            case R.id.ilv_date_format: {
                if (activity != null) {
                    RunAds.instance().showAdsI(getContext());
                    DateFormatDialog dialog = new DateFormatDialog(activity);
                    dialog.show();
                }
                break;
            }
            case R.id.ilv_text_slide: {
                if (activity != null) {
                    RunAds.instance().showAdsI(getContext());
                    TextSlideDialog dialog = new TextSlideDialog(activity);
                    dialog.show();
                }
                break;
            }
            case R.id.ilv_open_lock: {
                if (activity != null) {
                    RunAds.instance().showAdsI(getContext());
                    StyleOpenLockDialog dialog = new StyleOpenLockDialog(activity);
                    dialog.show();
                }
                break;
            }
            case R.id.ilv_button_call: {
                setClickButtonApp(0);
                break;
            }
            case R.id.ilv_button_camera: {
                setClickButtonApp(1);
                break;
            }
        }
    }

    /**
     * Dialog positions follow the array order: 0 opens the gallery, 1 opens the camera, and 2
     * opens BgrLockActivity. Results from 0 and 1 return through the host activity to
     * onActivityResultListenerMain, not to this method.
     */
    private void setWallpaperImage() {
        String[] items_title_dialog = {"Wallpaper Picker", "Wallpaper Camera", "Wallpaper Default"};
        ListDataDialog.getInstance(activity).loadData("SET WALLPAPER", null, items_title_dialog, new ListDataDialog.onClickItemDialog() {
            @Override
            public void onItemClickDialogListener(int position) {
                switch (position) {
                    case 0:
                        if (activity != null) {
                            easyImage.openGallery(activity);
                            Utils.animateSlideLeft(activity);
                        }
                        break;
                    case 1:
                        if (activity != null) {
                            easyImage.openCameraForImage(activity);
                            Utils.animateSlideLeft(activity);
                        }
                        break;
                    case 2:
                        startActivity(new Intent(activity, BgrLockActivity.class));
                        Utils.animateSlideLeft(activity);
                        break;
                }
            }
        }).show();
    }

    /**
     * Asks what to do with one picked file. Position 0 stores it only as the lock-screen
     * background, 1 only sets the system wallpaper, and 2 does both.
     */
    private void showDialog(final String pathFile) {
        RunAds.instance().showAdsI(activity);
        final String[] items_title_dialog = {"Background LockScreen", "Wallpaper", "LockScreen & Wallpaper"};
        ListDataDialog.getInstance(activity).loadData("STEUP WALLPAPER", null, items_title_dialog, new ListDataDialog.onClickItemDialog() {
            @Override
            public void onItemClickDialogListener(int position) {
                RunAds.instance().showAdsI(activity);
                switch (position) {
                    case 0:
                        // COLOR_PALETTE is cleared before the new path is stored, so the previous
                        // image's color is gone until loadColor writes the new one asynchronously.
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
    }

    // Stores the vibrant swatch of the image as JSON for the lock screen colors
    private void loadColor(String pathFile) {
        // This runs in two asynchronous steps: Glide decodes the file into a bitmap, then Palette
        // generates colors in the background, so COLOR_PALETTE is written some time after this
        // method returns.
        Glide.with(this).asBitmap().load(pathFile)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    if (palette != null) {
                                        // The vibrant swatch may be absent for some images;
                                        // whatever it is, it is serialized with Gson and stored as
                                        // is.
                                        Palette.Swatch swatch = palette.getVibrantSwatch();
                                        preferencesUtils.setString("COLOR_PALETTE", new Gson().toJson(swatch));
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Called by the host activity with its activity result, and easyImage picks out its own
     * request codes. initView must already have built easyImage.
     */
    @Override
    public void onActivityResultListenerMain(int requestCode, int resultCode, Intent data) {
        easyImage.handleActivityResult(requestCode, resultCode, data, activity, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // Each returned file is logged and gets its own setup dialog, so picking several
                // images opens several dialogs.
                for (MediaFile imageFile : imageFiles) {
                    Log.d("EasyImage", "Image file returned: " + imageFile.getFile().toString());
                    showDialog(imageFile.getFile().toString());
                }
            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                // Picker errors are only printed, and cancellation does nothing, so the user gets
                // no message in either case.
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
