/*
 * Lets the user set a new numeric PIN of four or six digits, typed on an on-screen keypad into a
 * BorderEditText. The first complete entry is stored in passNumber, and a second complete entry
 * confirms it. On confirmation the PIN is saved as the active lock, the pattern lock is cleared
 * and turned off, and the screen closes after one second. After every complete entry the shared
 * runnable clears the input a second later, and onDestroy removes that pending runnable. Tapping
 * the dots label switches between four and six digits and restarts the flow.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.BorderEditText;
import com.braledor.cutewallpaper.lockscreen.view.BorderNumberInputView;
import com.valdesekamdem.library.mdtoast.MDToast;

public class ChangePinCodeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = ChangePinCodeActivity.class.getSimpleName();

    private BorderEditText mBetInput;
    private TextView mTxtDost;
    /**
     * The PIN length, read from IS_DOTS_PIN with a default of 4. It drives both the number of dots
     * in the input and the label text.
     */
    private int dotsNumber;
    private PreferencesUtils preferencesUtils;
    private TextView txtTitlePass;
    /**
     * The first complete entry. It is null until one arrives and is reset by the back key and by
     * the length toggle.
     */
    private String passNumber;
    private Handler handler = new Handler();
    /**
     * Clears the input. It is posted after every complete entry, so the dots stay visible for one
     * second first, and it is removed in onDestroy.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mBetInput.clear();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunAds.instance().showAdsI(ChangePinCodeActivity.this);
        setContentView(R.layout.activity_change_pin_code);
        initView();
    }

    private void initView() {
        final BorderNumberInputView mInputView = findViewById(R.id.bniv_input);
        mBetInput = findViewById(R.id.bet_input);
        mTxtDost = findViewById(R.id.txt_dost);
        txtTitlePass = findViewById(R.id.txt_title_pass);
        mTxtDost.setOnClickListener(this);

        preferencesUtils = PreferencesUtils.getInstance(this);
        mTxtDost.setTypeface(ManagerUtils.getTypeFonts(this, "SF-Pro-Text-Light.otf"));
        txtTitlePass.setTypeface(ManagerUtils.getTypeFonts(this, "SF-Pro-Text-Light.otf"));
        dotsNumber = preferencesUtils.getInteger("IS_DOTS_PIN", 4);
        // Any stored length other than 4 shows the six-digit label.
        mTxtDost.setText(getText(dotsNumber == 4 ? R.string.four_dots_pin : R.string.six_dots_pin));
        mBetInput.initSetDot(dotsNumber);

        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragmentByTag != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commit();
        }

        HeaderFragment headerFragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.change_pass));
        headerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, headerFragment, HeaderFragment.TAG).commit();

        mInputView.setListener(new BorderNumberInputView.OnNumberInputViewListener() {
            @Override
            public void onNumberClick(BorderNumberInputView v, int num) {
                LogUtils.logE(TAG, "num: " + num);
                RunAds.instance().showAdsI(ChangePinCodeActivity.this);
                // Digits are ignored while the input is disabled. Otherwise the digit is appended
                // to the current text, and completion is reported through the input's own listener
                // below.
                if (!mBetInput.isEnabled()) {
                    return;
                }
                String oldNum = mBetInput.getText().toString();
                String newStr = oldNum + num;
                mBetInput.setText(newStr);
            }

            @Override
            public void onClearClick(BorderNumberInputView v) {
                LogUtils.logE(TAG, "onClearClick");
                RunAds.instance().showAdsI(ChangePinCodeActivity.this);
                mBetInput.clear();
            }

            @Override
            public void onBackwardClick(BorderNumberInputView v) {
                RunAds.instance().showAdsI(ChangePinCodeActivity.this);
                LogUtils.logE(TAG, "onBackwardClick");
                String oldNum = mBetInput.getText().toString();
                // Backspace on empty text returns early, which avoids calling substring(0, -1).
                if (oldNum.length() == 0) {
                    return;
                }
                String newStr = oldNum.substring(0, oldNum.length() - 1);
                mBetInput.setText(newStr);
            }
        });

        mBetInput.setListener(new BorderEditText.OnBorderEditTextListener() {
            @Override
            public void OnBorderEditTextComplete(BorderEditText v, String str) {
                LogUtils.logE(TAG, "OnBorderEditTextComplete: " + str);
                // The first complete entry is stored, and the title asks for the PIN again.
                if (TextUtils.isEmpty(passNumber)) {
                    passNumber = str;
                    txtTitlePass.setText(getText(R.string.re_pin));
                } else if (!TextUtils.isEmpty(passNumber) && passNumber.contains(str)) {
                    // Saving the PIN also turns off the pattern lock and clears its code, so only
                    // one lock type stays active.
                    preferencesUtils.setString("KEY_PIN_CODE", passNumber);
                    preferencesUtils.setBoolean("IS_ACTIVE_PASS", true);
                    preferencesUtils.setBoolean("IS_ACTIVE_PATTERN", false);
                    preferencesUtils.setString("KEY_PATTERN_CODE", null);

                    // Leaving and the success toast wait one second, the same delay as the input
                    // clear posted below.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RunAds.instance().showAdsI(ChangePinCodeActivity.this);
                            finish();
                            ManagerUtils.getInstance().set(ChangePinCodeActivity.this).showToast(getString(R.string.change_pass_successfully), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);
                            Utils.animateSlideRight(ChangePinCodeActivity.this);
                        }
                    }, 1000);

                } else if (!TextUtils.isEmpty(passNumber) && !passNumber.contains(str)) {
                    // On a mismatch passNumber is kept, so the next complete entry is checked
                    // against the same first entry.
                    txtTitlePass.setText(getText(R.string.dont_pin));
                }
                // This runs after every complete entry, whether first, matching or mismatching,
                // and clears the input one second later.
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If a first entry is pending, back discards it and shows the set-PIN title instead of
        // leaving the screen.
        if(!TextUtils.isEmpty(passNumber)){
            passNumber = null;
            txtTitlePass.setText(getText(R.string.set_pin));
        } else {
            this.finish();
            Utils.animateSlideRight(ChangePinCodeActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dost:
                // Toggles between 4 and 6. The new length is written by setInteger below, the
                // input is rebuilt for that many dots, and any pending first entry is dropped
                // because it has the old length.
                if (dotsNumber == 4) {
                    preferencesUtils.getInteger("IS_DOTS_PIN", 6);
                    dotsNumber = 6;
                } else {
                    preferencesUtils.getInteger("IS_DOTS_PIN", 4);
                    dotsNumber = 4;
                }
                mBetInput.initSetDot(dotsNumber);
                mTxtDost.setText(getText(dotsNumber == 4 ? R.string.four_dots_pin : R.string.six_dots_pin));
                preferencesUtils.setInteger("IS_DOTS_PIN", dotsNumber);
                mBetInput.clear();
                txtTitlePass.setText(getText(R.string.set_pin));
                passNumber = null;
                RunAds.instance().showAdsI(ChangePinCodeActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending input clear so it cannot run after the activity is gone.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
}
