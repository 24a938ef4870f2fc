/*
 * Builds the lock-screen page: it inflates a layout with a slide-up control panel, a clock, a
 * shimmering slide hint and two optional shortcut buttons, all set up once from PreferencesUtils
 * at construction. User actions are not handled here but passed on to the single
 * OnEventServiceListener given by setEventServiceListener: a long drag on the lock area, shortcut
 * clicks, panel expand or collapse, and seek-bar touches coming from ToolsBarView. The listener
 * may be set after construction, because every callback reads the field when it fires and does
 * nothing while it is null. setPalette and setAlpha restyle the built children later.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.palette.graphics.Palette;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnEventControlListener;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FirstLockView extends RelativeLayout {
    public static final String TAG = FirstLockView.class.getSimpleName();
    private ImageButton ibLeft, ibRight;
    private SlidingUpPanelLayout suplView;
    private LinearLayout llControl;
    private RelativeLayout rlOClock, rlControlLockView;
    private LinearLayout llTootBar;
    private ToolsBarView tbvControl;
    private ShimmerTextView shimmerLock;
    private ViewOClock txtOClock;
    private TimeView timeView;
    private View vSlidingControl, viewTextClock, viewClock;
    private Palette.Swatch swatch;
    private OnEventServiceListener onEventService;
    /**
     * Screen-absolute start point of the current touch on the lock area, set on ACTION_DOWN and
     * cleared to 0 on ACTION_UP.
     */
    private int xLockView = 0;
    private int yLockView = 0;
    /**
     * Straight-line drag distance in pixels from that start point, recomputed on each move.
     */
    private int delta = 0;
    private PreferencesUtils preferencesUtils;

    public FirstLockView(Context context) {
        super(context);
        initView(context);
    }

    public FirstLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FirstLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Khởi tạo view
     */
    private void initView(Context context) {
        // Attaching to this as root puts the layout's views directly under this RelativeLayout, so
        // the findViewById calls below search that tree; setupView needs all of these fields
        // filled first.
        LayoutInflater.from(context).inflate(R.layout.view_first_service, this, true);
        ibLeft = findViewById(R.id.ib_left);
        ibRight = findViewById(R.id.ib_right);
        suplView = findViewById(R.id.supl_view);
        rlOClock = findViewById(R.id.rl_o_clock);
        llControl = findViewById(R.id.ll_control);
        llTootBar = findViewById(R.id.ll_toot_bar);
        tbvControl = findViewById(R.id.tbv_control);
        shimmerLock = findViewById(R.id.shimmer_lock);
        vSlidingControl = findViewById(R.id.v_sliding_control);
        rlControlLockView = findViewById(R.id.rl_control_lock_view);
        // Read before setupView, which takes its clock, text and button settings from it.
        preferencesUtils = PreferencesUtils.getInstance(context);
        //khởi tạo view đồng hồ
        setupView(context);
        // A drag that starts on the handle slides the panel: the pager holding this view must not
        // take it, as the vertical pager would take an upward drag.
        vSlidingControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Closes the lock when a finger moves far enough from where it went down, in any
        // direction.
        rlControlLockView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    xLockView = (int)event.getRawX();
                    yLockView = (int)event.getRawY();
                    LogUtils.logI(TAG, "setOnTouchListener: ACTION_DOWN");
                    // Returning true on ACTION_DOWN claims the gesture; without it Android would
                    // not deliver the following MOVE and UP events to this listener.
                    return true;
                }
                if(event.getAction() == MotionEvent.ACTION_UP){
                    xLockView = 0;
                    yLockView = 0;
                    delta = 0;
                    LogUtils.logI(TAG, "setOnTouchListener: ACTION_UP");
                    return true;
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    int x = (int)event.getRawX();
                    int y = (int)event.getRawY();
                    // Raw coordinates are relative to the screen, so the distance is not skewed if
                    // the view itself moves. Example: down at (100, 200), move to (310, 480): dx
                    // 210, dy 280, delta 350, which is not above the threshold, so nothing closes
                    // yet.
                    delta = (int)Math.sqrt(Math.pow((xLockView - x), 2) + Math.pow((yLockView - y), 2));
                    LogUtils.logI(TAG, "setOnTouchListener: ACTION_MOVE "+delta);
                    // delta is not reset after the call, so each further move past 350 in the same
                    // gesture calls onCloseLockListener again.
                    if(delta > 350){
                        if(onEventService != null)
                            onEventService.onCloseLockListener();
                    }
                    return true;
                }
                // Any other action, such as a cancel, is not consumed.
                return false;
            }
        });

    }

    /**
     * Runs once from the constructor; preferences changed later are not picked up by this
     * instance.
     */
    private void setupView(Context context) {
        shimmerLock.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));

        //đồng hồ có 2 loại  digi và đồng hồ kim
        if (preferencesUtils.getInteger("STYLES_OCLOCK", 0) == 0) {//đại diện loại đồng hồ số
            // Any stored style other than 0 takes the analog branch. Only one of the two clocks is
            // built, so the fields of the other branch stay null, which is why setColor and
            // setAlpha check them.
            viewTextClock = LayoutInflater.from(context).inflate(R.layout.view_number_oclock, null);
            txtOClock = viewTextClock.findViewById(R.id.txt_o_clock);
            txtOClock.setFontsTextHour("UVNGioMayNhe_R.TTF");
            txtOClock.setFontsBody("SF-Pro-Text-Light.otf");
            // The stored boolean chooses the time format; false when unset.
            txtOClock.setFormatTime(preferencesUtils.getBoolean("IS_TIME_FORMAT", false));
            rlOClock.addView(viewTextClock);
        } else {//đồng hồ kim
            viewClock = LayoutInflater.from(context).inflate(R.layout.view_time_oclock, null);
            timeView = viewClock.findViewById(R.id.time_view);
            String h = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
            String m = new SimpleDateFormat("mm").format(Calendar.getInstance().getTime());
            String s = new SimpleDateFormat("ss").format(Calendar.getInstance().getTime());
            // The analog clock is seeded with the current hour, minute and second before it
            // starts.
            timeView.setTime(Integer.parseInt(h), Integer.parseInt(m), Integer.parseInt(s));
            timeView.start();

            // Each color falls back to a fixed default when no preference is stored.
            int colorNumber = preferencesUtils.getInteger("SPF_COLOR_NUMBER", Color.RED);
            timeView.setTextColor(colorNumber); // setColorNumber

            int colorSec = preferencesUtils.getInteger("SPF_COLOR_SECOND", Color.RED);
            timeView.setSecondPointerColor(colorSec); // set Color Second

            int colorMin = preferencesUtils.getInteger("SPF_COLOR_MINUTE", Color.BLACK);
            timeView.setMinScaleColor(colorMin); // set Color Minute

            int colorH = preferencesUtils.getInteger("SPF_COLOR_HOUR", Color.BLACK);
            timeView.setHourPointerColor(colorH); // set Color Hour

            int colorBgr = preferencesUtils.getInteger("SPF_COLOR_BGR", 0);
            timeView.setCircleBackground(colorBgr); // setCircleBackground

            int colorBorder = preferencesUtils.getInteger("SPF_COLOR_BORDER", Color.parseColor("#cccccc"));
            timeView.setBorderColor(colorBorder); // setBorderColor

            int colorScale = preferencesUtils.getInteger("SPF_COLOR_SCALE", Color.BLACK);
            timeView.setColorScale(colorScale); // setColorScale
            rlOClock.addView(viewClock);
        }
        // The hint text sweeps with a 4.5-second shimmer after a half-second delay.
        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(4500).setStartDelay(500);
        shimmer.start(shimmerLock);
        if (swatch != null)
            setColor(swatch.getRgb());

        // A non-empty custom text always wins; otherwise the open-style flag picks between the two
        // built-in hints.
        String title = preferencesUtils.getString("KEY_TEXT_SLIDE", null);
        if (!TextUtils.isEmpty(title)) {
            shimmerLock.setText(title);
        } else {
            if (preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false)) {
                shimmerLock.setText("Swipe up to open");
            } else {
                shimmerLock.setText(">Slide to unlock");
            }
        }

        // Each package string is read once and captured by its click listener; a button is made
        // visible only when its string is non-empty, and a click just hands the string to the
        // listener.
        final String packageLeft = preferencesUtils.getString("KEY_LEFT_BUTTON", null);
        if (!TextUtils.isEmpty(packageLeft)) {
            ibLeft.setVisibility(VISIBLE);
        }

        final String packageRight = preferencesUtils.getString("KEY_RIGHT_BUTTON", null);
        if (!TextUtils.isEmpty(packageRight)) {
            ibRight.setVisibility(VISIBLE);
        }

        ibLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventService != null) {
                    onEventService.onClickButtonListener(packageLeft);
                }
            }
        });
        ibRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventService != null) {
                    onEventService.onClickButtonListener(packageRight);
                }
            }
        });

        // EXPANDED is reported as true and every other state as false; on expand the toolbar
        // refreshes through updateGui before the listener is told. With no listener set, neither
        // happens.
        suplView.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (onEventService != null) {
                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        tbvControl.updateGui();
                        onEventService.onPanelStateChangedListener(true);
                    } else {
                        onEventService.onPanelStateChangedListener(false);
                    }
                }
            }
        });

        tbvControl.setEventControlListener(new OnEventControlListener() {
            @Override
            public void onCloseLockListener() {
                if (onEventService != null)
                    onEventService.onCloseLockListener();
            }

            @Override
            public void onTouchSeekBarListener(int action) {
                // Disabling the sliding panel while the seek bar is pressed keeps a drag on it
                // from moving the panel; release enables it again, and other actions only pass
                // through.
                if (action == MotionEvent.ACTION_DOWN){
                    suplView.setEnabled(false);
                }else if (action == MotionEvent.ACTION_UP){
                    suplView.setEnabled(true);
                }
                if (onEventService != null)
                    onEventService.onTouchSeekBarListener(action);
            }
        });
    }

    /**
     * Stores the swatch and applies its RGB at once; the swatch must not be null, since getRgb is
     * called on it.
     */
    public void setPalette(Palette.Swatch swatch) {
        this.swatch = swatch;
        setColor(swatch.getRgb());
    }

    /**
     * Colors only the digital clock text and the slide hint; the analog clock keeps the colors
     * read from preferences.
     */
    public void setColor(int color) {
        if (txtOClock != null) {
            txtOClock.setColor(color);
        }
        if (shimmerLock != null)
            shimmerLock.setTextColor(color);
    }

    /**
     * Does not call super, so this layout keeps its own alpha and only the listed children fade.
     * Each is null-checked because only one clock branch is built and the three-argument
     * constructor leaves every view field null.
     */
    @Override
    public void setAlpha(float alpha) {
        if (shimmerLock != null)
            shimmerLock.setAlpha(alpha);
        if (ibLeft != null)
            ibLeft.setAlpha(alpha);
        if (ibRight != null)
            ibRight.setAlpha(alpha);
        if (viewTextClock != null)
            viewTextClock.setAlpha(alpha);
        if (txtOClock != null)
            txtOClock.setAlphaFont(alpha);
        if (viewClock != null)
            viewClock.setAlpha(alpha);
        if (timeView != null) {
            timeView.setAlpha(alpha);
        }
    }

    /**
     * Replaces the single receiver for all forwarded events; passing null silences them.
     */
    public void setEventServiceListener(OnEventServiceListener onEventService) {
        this.onEventService = onEventService;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
