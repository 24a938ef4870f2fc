/*
 * Lets the user set a new unlock pattern by drawing it twice on a Lock9View. The first drawing of
 * at least four nodes is kept in patternCode, and the second drawing must match it exactly. On a
 * match the pattern is saved to preferences as the active lock, the PIN is cleared and turned off,
 * and the screen closes one second later. Node images and line colour come from preferences, so
 * the grid looks like the lock screen. cleanPattern resets the grid after every attempt, and the
 * back key first discards a pending first drawing before it leaves.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.takwolf.android.lock9.Lock9View;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.io.InputStream;

public class ChangePatternActivity extends FragmentActivity {

    private static final String TAG = ChangePatternActivity.class.getSimpleName();

    private PreferencesUtils preferencesUtils;
    private Lock9View lvPattern;
    private TextView txtTitle;
    /**
     * The first drawing as a digit string. It is null until a valid first gesture arrives, is
     * checked against by the second gesture, and is reset by the back key.
     */
    private String patternCode;
    /**
     * The user's chosen line colour, defaulting to "#000000". cleanPattern puts it back after the
     * red error colour has been shown.
     */
    private String lineColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunAds.instance().showAdsI(ChangePatternActivity.this);
        setContentView(R.layout.activity_change_pattern);

        initView();
    }

    private void initView() {
        lvPattern = findViewById(R.id.lv_pattern);
        txtTitle = findViewById(R.id.txt_title);

        preferencesUtils = PreferencesUtils.getInstance(this);
        // Any header already registered under HeaderFragment.TAG is removed before a fresh one is
        // added, so a recreated activity ends up with a single header rather than a restored one
        // plus a new one.
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragmentByTag != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commit();
        }

        HeaderFragment headerFragment = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(R.string.change_pattern));
        headerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, headerFragment, HeaderFragment.TAG).commit();
        // The node preferences hold asset file names. When they are null or empty the matching
        // setter is skipped and Lock9View keeps its own node drawables.
        String nodeOn = preferencesUtils.getString("SP_NODE_ON", null);
        String nodeOff = preferencesUtils.getString("SP_NODE_OFF", null);
        lineColor = preferencesUtils.getString("SP_PATTER_LINE", "#000000");

        if (!TextUtils.isEmpty(nodeOn)) {
            try {
                // Any failure to open or decode the asset is printed and ignored, so the grid
                // falls back to its default node image instead of crashing.
                InputStream inputStream = getAssets().open(nodeOn);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                lvPattern.setNodeOn(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(nodeOff)) {
            try {
                InputStream inputStream = getAssets().open(nodeOff);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                lvPattern.setNodeOff(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(lineColor)) {
            lvPattern.setLineColor(lineColor);
        }

        txtTitle.setText(getString(R.string.unlock_pattern));

        lvPattern.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] ints) {

            }

            @Override
            public void onGestureFinished(int[] ints) {
                // The node numbers reported by the gesture are joined as decimal text with no
                // separator; for example, nodes 1, 5, 9, 6 become "1596". An empty gesture leaves
                // num null, and the whole callback then does nothing.
                String num = null;
                for (int i : ints) {
                    if (!TextUtils.isEmpty(num)) {
                        num += i;
                    } else {
                        num = String.valueOf(i);
                    }
                }

                if (!TextUtils.isEmpty(num)) {
                    // The length check counts characters of the joined string, so single-digit
                    // nodes need four of them. Shorter gestures flash red and prompt for at least
                    // four dots.
                    if (num.length() >= 4) {
                        // An empty patternCode means this gesture is the first drawing. Otherwise
                        // it is the confirmation and must equal the stored string.
                        if (!TextUtils.isEmpty(patternCode)) {
                            if (patternCode.equals(num)) {
                                RunAds.instance().showAdsI(ChangePatternActivity.this);
                                // Turning the pattern on clears the stored PIN and turns the PIN
                                // lock off, so only one lock type stays active.
                                preferencesUtils.setBoolean("IS_ACTIVE_PATTERN", true);
                                preferencesUtils.setString("KEY_PATTERN_CODE", patternCode);
                                preferencesUtils.setString("KEY_PIN_CODE", null);
                                preferencesUtils.setBoolean("IS_ACTIVE_PASS", false);

                                ManagerUtils.getInstance().set(ChangePatternActivity.this).showToast(getString(R.string.change_pattern_successfully), MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS);

                                // The activity finishes one second later, the same delay
                                // cleanPattern uses to wipe the grid.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        Utils.animateSlideRight(ChangePatternActivity.this);
                                    }
                                }, 1000);

                                cleanPattern();

                            } else {
                                // On a mismatch patternCode is kept, so the user can retry the
                                // confirmation. Only the back key returns to the first step.
                                lvPattern.setLineColor("#B71C1C");
                                txtTitle.setText(getString(R.string.wong_pattern));
                                cleanPattern();
                            }


                        } else {
                            patternCode = num;
                            txtTitle.setText(getString(R.string.pattern_recorded));
                            cleanPattern();
                        }
                    } else {
                        lvPattern.setLineColor("#B71C1C");
                        txtTitle.setText(getString(R.string.least_4_dots));
                        cleanPattern();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If a first drawing is pending, back discards it and restores the first-step title
        // instead of leaving the screen.
        if (!TextUtils.isEmpty(patternCode)) {
            patternCode = null;
            txtTitle.setText(getString(R.string.unlock_pattern));
        } else {
            this.finish();
            Utils.animateSlideRight(ChangePatternActivity.this);
        }
    }

    /**
     * Waits one second so the drawn path and any red error colour stay visible, then clears the
     * grid and restores the user's line colour.
     */
    private void cleanPattern() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvPattern.cleanPattern();
                lvPattern.setLineColor(lineColor);
            }
        }, 1000);
    }
}
