/*
 * Shows the current time as separate hour, minute, second, weekday-with-day and month texts and
 * refreshes them every second. The attribute constructors run init: it inflates the layout, reads
 * text colour and seconds visibility from the TextClock styleable and the 12/24-hour choice from
 * preferences, paints once, then starts a self-reposting one-second tick that calls setTime. The
 * public setters change format, fonts, alpha and colour of the inner texts. A format change shows
 * from the next tick, because setTime reads is24HourFormat each time.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

public class ViewOClock extends LinearLayout {
    private static final String TAG = ViewOClock.class.getSimpleName();
    /**
     * Kept so the font setters can load typefaces after construction.
     */
    private Context context;
    /**
     * A single Calendar reused by every tick; setTime overwrites its time rather than creating a
     * new instance.
     */
    private Calendar mTime;
    private TextView tvHour, tvMinute, tvDay, tvMonth, tvSecond;
    private boolean is24HourFormat;
    /**
     * Milliseconds between clock refreshes.
     */
    private static final int DELAY = 1000;

    public ViewOClock(Context context) {
        super(context);
        this.context = context;
    }

    public ViewOClock(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which runs init with a defStyle of 0.
        this(context, attrs, 0);
        this.context = context;
    }

    public ViewOClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs, defStyle);
    }

    public ViewOClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The calendar is created first because the setTime call at the end of init needs it.
        createTime(TimeZone.getDefault().getID());
        int color;
        boolean second;
        // recycle in the finally block releases the TypedArray even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextClock, defStyle, 0);
        LayoutInflater.from(context).inflate(R.layout.view_oclock, this);
        tvHour = findViewById(R.id.txt_hour);
        tvMinute = findViewById(R.id.txt_minute);
        tvDay = findViewById(R.id.txt_day);
        tvMonth = findViewById(R.id.txt_month);
        tvSecond = findViewById(R.id.txt_second);
        try {
            // Black is used when tcColor is not set.
            color = a.getColor(R.styleable.TextClock_tcColor, Color.BLACK);
            // The initial format comes from "IS_TIME_FORMAT". setFormatTime can replace it
            // afterwards.
            is24HourFormat = PreferencesUtils.getInstance(context).getBoolean("IS_TIME_FORMAT", false);
            // Seconds show unless tcShowSeconds is explicitly false.
            second = a.getBoolean(R.styleable.TextClock_tcShowSeconds, true);
        } finally {
            a.recycle();
        }
        setColor(color);
        if (!second) {
            tvSecond.setVisibility(GONE);
        }
        // Painting once now keeps the texts from being empty for the first second.
        setTime();
        // refresh the clock every second while attached
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTime();
                // getHandler() is null whenever the view is not attached. The next tick then waits
                // in the view's own queue and runs once the view is attached again.
                if (getHandler() != null) {
                    getHandler().postDelayed(this, DELAY);
                } else {
                    postDelayed(this, DELAY);
                }
            }
        }, DELAY);
    }

    /**
     * invalidate only redraws the current texts; the new hour format is applied by the next
     * setTime, within a second.
     */
    public void setFormatTime(boolean is24HourFormat) {
        this.is24HourFormat = is24HourFormat;
        invalidate();
    }

    /**
     * Each call loads the typeface twice through ManagerUtils.getTypeFonts. The seconds text keeps
     * the face from the layout.
     */
    public void setFontsTextHour(String nameFonts) {
        tvHour.setTypeface(ManagerUtils.getTypeFonts(context, nameFonts));
        tvMinute.setTypeface(ManagerUtils.getTypeFonts(context, nameFonts));
    }

    public void setFontsBody(String nameFonts) {
        tvDay.setTypeface(ManagerUtils.getTypeFonts(context, nameFonts));
        tvMonth.setTypeface(ManagerUtils.getTypeFonts(context, nameFonts));
    }

    public void setAlphaFont(float alpha) {
        tvHour.setAlpha(alpha);
        tvMinute.setAlpha(alpha);
        tvDay.setAlpha(alpha);
        tvMonth.setAlpha(alpha);
        tvSecond.setAlpha(alpha);
        invalidate();
    }

    /**
     * Exceptions are printed and swallowed, so if one text fails, those after it keep their old
     * colour.
     */
    public void setColor(int color){
        LogUtils.logE(TAG, "color: " + color);
        try {
            tvHour.setTextColor(color);
            tvMinute.setTextColor(color);
            tvDay.setTextColor(color);
            tvMonth.setTextColor(color);
            tvSecond.setTextColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void createTime(String timeZone) {
        if (timeZone != null) {
            // TimeZone.getTimeZone returns GMT for an unknown id; init passes the default zone's
            // id.
            mTime = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        } else {
            mTime = Calendar.getInstance();
        }
    }

    /**
     * In 12-hour mode Calendar.HOUR gives 0–11 and 0 shows as 12, so 12:05 shows "12:" and 13:05
     * shows "01:". In 24-hour mode 9 o'clock shows "09:". Minutes are always two digits, but seconds are not
     * padded: 7 shows "7". The day shows as e.g. "Mon, 3", and the month is passed to
     * Utils.getMonth as "1" to "12".
     */
    private void setTime() {
        mTime.setTimeInMillis(System.currentTimeMillis());
        String divide;
        // In 24-hour mode midnight gives 0, which the padding below turns into "00".
        String hour = String.valueOf(is24HourFormat ? mTime.get(Calendar.HOUR_OF_DAY) : (mTime.get(Calendar.HOUR) == 0 ? 12 : mTime.get(Calendar.HOUR)));
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        tvHour.setText(hour + ":");
        tvMinute.setText(DateFormat.format("mm", mTime));
        tvSecond.setText(mTime.get(Calendar.SECOND) + "");
        divide = DateFormat.format("EEE", mTime)+", "+mTime.get(Calendar.DAY_OF_MONTH);
        tvDay.setText(divide);
        String month = String.valueOf(DateFormat.format("M", mTime));
        tvMonth.setText(Utils.getMonth(month));
    }
}
