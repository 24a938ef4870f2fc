/*
 * Lets the user style the PIN lock preview in two ways: the shape of the digit buttons, picked
 * from a horizontal list, and an image or colour for each digit. The chosen shape is stored as
 * Gson JSON in preferences under KEY_STYLE_BUTTON_PIN and restored at start-up. Per-digit choices
 * live in ten database rows, one per digit, and saveImage and saveColor write them on AsyncTask
 * workers. Tapping a digit on the preview sets pinCodeSytle, then either starts a gallery pick
 * followed by a crop, whose result arrives in onActivityResult, or opens a colour chooser,
 * depending on the radio group. A switch dialog toggles SPG_SHOW_NUMBER_LOCK; while it is on,
 * digit images are hidden and digit taps change nothing.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mobilehope.RunAds;
import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.StylePinAdapter;
import com.braledor.cutewallpaper.lockscreen.database.AppDatabase;
import com.braledor.cutewallpaper.lockscreen.database.ImagePhotoObject;
import com.braledor.cutewallpaper.lockscreen.dialog.CustomSwitchDialog;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.object.PinButtonStyleObject;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.nightonke.blurlockview.StylePinView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;

import java.util.ArrayList;
import java.util.List;

public class StylePinActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = StylePinActivity.class.getSimpleName();
    private RecyclerView rvStylePin;
    private ImageButton ibtnShow;
    private StylePinAdapter stylePinAdapter;
    private PreferencesUtils preferencesUtils;
    private StylePinView blvLockPin;
    private RadioGroup rgSetStylePin;
    /**
     * Digit index of the last tapped button. It is kept in a field because the image path only
     * comes back in onActivityResult, after the gallery and crop screens, and must still be
     * matched to that button.
     */
    private int pinCodeSytle = 0;
    private boolean isShowNumber;
    /**
     * Request code for the gallery chooser; the crop step replies under CropImage's own request
     * code instead.
     */
    private static final int PICK_IMAGE = 10;
    private AppDatabase appDatabase;
    /**
     * false means a digit tap picks an image and true means it opens the colour chooser. The radio
     * group sets it, and it stays false until the colour option is checked.
     */
    private boolean isImageOrColor = false;
    private ArrayList<PinButtonStyleObject> arrPinStyleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_style_pin);
        initView();
    }

    private void initView() {
        rvStylePin = findViewById(R.id.rv_style_pin);
        ibtnShow = findViewById(R.id.ibtn_show);
        blvLockPin = findViewById(R.id.blv_lock_pin);
        RadioButton rbImage = findViewById(R.id.rb_image);
        RadioButton rbColor = findViewById(R.id.rb_color);
        rgSetStylePin = findViewById(R.id.rg_set_style_pin);
        arrPinStyleButton = new ArrayList<>();


        ibtnShow.setOnClickListener(this);
        preferencesUtils = PreferencesUtils.getInstance(this);
        // The radio group is shown only in image mode, since in number mode digit taps are
        // ignored.
        isShowNumber = preferencesUtils.getBoolean("SPG_SHOW_NUMBER_LOCK", false);
        rgSetStylePin.setVisibility(isShowNumber ? View.GONE : View.VISIBLE);

        appDatabase = AppDatabase.getAppDatabase(this);

        // On first run the table is empty, so ten rows named 0 to 9 are inserted with no path or
        // colour, and the preview keeps its defaults. Later runs pair the i-th returned row with
        // button i, at most ten of them. Saves, by contrast, find rows by name through
        // selectImagePhoto(position).
        List<ImagePhotoObject> allImagePhoto = appDatabase.imagePhotoDao().getAll();
        if (allImagePhoto == null || allImagePhoto.size() == 0) {
            for (int i = 0; i < 10; i++) {
                ImagePhotoObject imagePhotoObject = new ImagePhotoObject();
                imagePhotoObject.setName(i);
                appDatabase.imagePhotoDao().insertAll(imagePhotoObject);
            }
        } else {
            for (int i = 0; i < 10 && i < allImagePhoto.size(); i++) {
                blvLockPin.setImageButton(i, allImagePhoto.get(i).getPath());
                blvLockPin.setColorButton(i, allImagePhoto.get(i).getColor());
            }
        }

        if (isShowNumber) {
            blvLockPin.setImageVisibility(View.GONE);
        }

        // A header left under the tag, such as one restored after recreation, is removed so only
        // one is added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.style_pin));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, HeaderFragment.TAG).commit();

        blvLockPin.setEventButtonStylePinListener(new StylePinView.OnEventButtonStylePinListener() {
            @Override
            public void onNumberPinListener(String pin) {
                Log.e(TAG, "pin: " + pin);
                // Re-read because the switch dialog may have changed the mode since initView ran.
                isShowNumber = preferencesUtils.getBoolean("SPG_SHOW_NUMBER_LOCK", false);
                if (!isShowNumber) {
                    try {
                        // The pin string is the tapped digit. A value that does not parse throws,
                        // is caught, and leaves pinCodeSytle and all styling unchanged.
                        pinCodeSytle = Integer.parseInt(pin);

                        if (!isImageOrColor) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
                            Utils.animateSlideLeft(StylePinActivity.this);
                        } else {
 RunAds.instance().showAdsI(StylePinActivity.this);
                            ColorChooserDialog colorChooserDialog = new ColorChooserDialog(StylePinActivity.this);
                            colorChooserDialog.setTitle(R.string.choose_button);
                                colorChooserDialog.setColorListener(new ColorListener() {
                                    @Override
                                    public void OnColorClick(View v, int color) {
                                        // Masks off the alpha byte and pads to six uppercase hex
                                        // digits: 0xFF2196F3 becomes #2196F3, and 0xFF0000FF
                                        // becomes #0000FF.
                                        String strColorHex = String.format("#%06X", 0xFFFFFF & color);
                                        Log.e(TAG, "color: " + strColorHex);
                                        // The colour is shown on the preview at once, then written
                                        // in the background to the row for the same digit.
                                        blvLockPin.setColorButton(pinCodeSytle, strColorHex);
                                        saveColor(pinCodeSytle, strColorHex);
 RunAds.instance().showAdsI(StylePinActivity.this);
                                    }
                                });
                                colorChooserDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rgSetStylePin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the group's current selection rather than the passed id; any other id
                // leaves the mode as it was.
                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_image) {
                    isImageOrColor = false;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_color) {
                    isImageOrColor = true;
                }
 RunAds.instance().showAdsI(StylePinActivity.this);
            }
        });
        // Restores the saved shape first, then builds the list of shapes to choose from.
        setupFirstBlvLock();
        setupViewStylePin();
    }

    private void setupFirstBlvLock() {
        try {

            // Holds the JSON written when a list item is tapped. An empty or missing value leaves
            // the view's default shape, and JSON that fails to parse is caught and printed.
            String keyStyleButtonPin = preferencesUtils.getString("KEY_STYLE_BUTTON_PIN");
            if (!TextUtils.isEmpty(keyStyleButtonPin)) {
                Gson gson = new Gson();
                PinButtonStyleObject pinButtonStyleObject = gson.fromJson(keyStyleButtonPin, PinButtonStyleObject.class);
                blvLockPin.setShapeView(pinButtonStyleObject.getFrameBgr(), pinButtonStyleObject.getShapeView(), pinButtonStyleObject.getTypePin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupViewStylePin() {

        // Each entry's three values reach setShapeView through getFrameBgr, getShapeView and
        // getTypePin. This happens both on a tap here and when the entry is rebuilt from JSON.
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.bgr_circle_s, R.drawable.big_button_effect_s, 0));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_01, R.drawable.frame_01, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_02, R.drawable.frame_02, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_03, R.drawable.frame_03, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_04, R.drawable.frame_04, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_05, R.drawable.frame_05, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_06, R.drawable.frame_06, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_07, R.drawable.frame_07, 0));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_08, R.drawable.frame_08, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_09, R.drawable.frame_09, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_10, R.drawable.frame_10, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_11, R.drawable.frame_11, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_12, R.drawable.frame_12, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_13, R.drawable.frame_13, 0));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_14, R.drawable.frame_14, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_15, R.drawable.frame_15, 0));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_16, R.drawable.frame_16, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_17, R.drawable.frame_17, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_18, R.drawable.frame_18, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_19, R.drawable.frame_19, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_20, R.drawable.frame_20, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_21, R.drawable.frame_21, 3));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_22, R.drawable.frame_22, 3));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_23, R.drawable.frame_23, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_24, R.drawable.frame_24, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_25, R.drawable.frame_25, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_26, R.drawable.frame_26, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_27, R.drawable.frame_27, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_28, R.drawable.frame_28, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_29, R.drawable.frame_29, 1));
        arrPinStyleButton.add(new PinButtonStyleObject(R.drawable.mask_30, R.drawable.frame_30, 1));
        stylePinAdapter = new StylePinAdapter(this, arrPinStyleButton, new StylePinAdapter.OnClickItemStylePinListener() {
            @Override
            public void onItemClickListener(PinButtonStyleObject pinButtonStyleObject) {
 RunAds.instance().showAdsI(StylePinActivity.this);
                blvLockPin.setShapeView(pinButtonStyleObject.getFrameBgr(), pinButtonStyleObject.getShapeView(), pinButtonStyleObject.getTypePin());
                // The whole object is saved as JSON so setupFirstBlvLock can rebuild it on the
                // next start.
                preferencesUtils.setString("KEY_STYLE_BUTTON_PIN", new Gson().toJson(pinButtonStyleObject));
            }
        });
        // One span with horizontal orientation gives a single sideways-scrolling row of shapes.
        GridLayoutManager ptsPanelLayoutManager = new GridLayoutManager(this, 1);
        ptsPanelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvStylePin.setLayoutManager(ptsPanelLayoutManager);
        rvStylePin.setAdapter(stylePinAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step, gallery or crop, ends here and nothing is saved. A crop error goes on
        // to be logged below.
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            return;
        }
        // A picked image is handed to the cropper, and its result re-enters this method under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE. A null intent skips cropping.
        if (requestCode == PICK_IMAGE && null != data) {
            CropImage.activity(data.getData()).start(this);
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                // On success the cropped file's path, not its URI, is shown on the digit held in
                // pinCodeSytle and saved for it. On a crop error only the message is logged. Any
                // exception in this block is caught and printed.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri uri = result.getUri();
                    blvLockPin.setImageButton(pinCodeSytle, uri.getPath());
                    saveImage(pinCodeSytle, uri.getPath());
 RunAds.instance().showAdsI(StylePinActivity.this);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e(TAG, "error: " + error.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached for every result that was not cancelled, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on an AsyncTask worker: fetches the row whose name equals position, sets its path and
     * writes it back. If the lookup or update throws, the exception is printed. The preview,
     * already updated by the caller, is not reverted.
     */
    public void saveImage(final int position, final String filePath) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ImagePhotoObject imagePhotoObject = appDatabase.imagePhotoDao().selectImagePhoto(position);
                    imagePhotoObject.setPath(filePath);
                    appDatabase.imagePhotoDao().updatePhoto(imagePhotoObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same flow as saveImage, but it sets only the colour string, such as #2196F3, on the row.
     */
    public void saveColor(final int position, final String color) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ImagePhotoObject imagePhotoObject = appDatabase.imagePhotoDao().selectImagePhoto(position);
                    imagePhotoObject.setColor(color);
                    appDatabase.imagePhotoDao().updatePhoto(imagePhotoObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly rather than using the default back handling, then passes this
        // activity to Utils.animateSlideRight.
        finish();
        Utils.animateSlideRight(this);
    }

    @Override
    protected void onDestroy() {
        AppDatabase.destroyInstance();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_show:
 RunAds.instance().showAdsI(StylePinActivity.this);
                // The stored flag is read when the dialog opens to set the switch and its label.
                // It is read again in the callback so that only a real change from the stored
                // state acts.
                isShowNumber = preferencesUtils.getBoolean("SPG_SHOW_NUMBER_LOCK", false);
                CustomSwitchDialog.getInstance(this)
                        .setContent("Style Show Number Pin Lock", isShowNumber ? "Number Lock" : "Image Lock", isShowNumber)
                        .setOnCheckedChangeListener(new CustomSwitchDialog.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean isChecked) {
                                isShowNumber = preferencesUtils.getBoolean("SPG_SHOW_NUMBER_LOCK", false);
                                // Two transitions are handled. Number to image clears the flag and
                                // shows the radio group and digit images; image to number does the
                                // reverse. When the switch matches the stored state, nothing
                                // happens.
                                if (isShowNumber && !isChecked) {
                                    preferencesUtils.setBoolean("SPG_SHOW_NUMBER_LOCK", false);
                                    rgSetStylePin.setVisibility(View.VISIBLE);
                                    CustomSwitchDialog.getInstance(StylePinActivity.this).setContent("Image Lock");
                                    blvLockPin.setImageVisibility(View.VISIBLE);
 RunAds.instance().showAdsI(StylePinActivity.this);
                                } else if (!isShowNumber && isChecked) {
                                    preferencesUtils.setBoolean("SPG_SHOW_NUMBER_LOCK", true);
                                    rgSetStylePin.setVisibility(View.GONE);
                                    CustomSwitchDialog.getInstance(StylePinActivity.this).setContent("Number Lock");
                                    blvLockPin.setImageVisibility(View.GONE);
 RunAds.instance().showAdsI(StylePinActivity.this);
                                }
                            }
                        }).show();
                break;
        }
    }
}
