/*
 * Makes a TextView act as a "get code" button. timeClick disables it and starts a one-second
 * CountDownTimer that rewrites the label on each tick. When the timer finishes, the button is
 * enabled again. mTimer is non-null only while a countdown runs; cancel and detaching from the
 * window both stop it.
 */
package com.lanrifen.ecpaysdk.weight;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 短信验证码按钮：timeClick 后禁用并倒计时，结束后可重新获取。
 */
public class IdentifyCode extends TextView {

    private CountDownTimer mTimer;

    public IdentifyCode(Context context) {
        this(context, null);
    }

    public IdentifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default label is set only when the layout supplied no text.
        if (TextUtils.isEmpty(getText())) {
            setText("获取验证码");
        }
    }

    /**
     * Disables the view and counts down from seconds, e.g. "60s后重新获取", then shows "重新获取".
     */
    public void timeClick(int seconds) {
        // Any running countdown is stopped first so two timers never write the label at once.
        stopTimer();
        setEnabled(false);
        setText(seconds + "s后重新获取");
        // For example, 60 seconds gives a 60000 ms timer that ticks every 1000 ms.
        mTimer = new CountDownTimer(seconds * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding rather than truncating keeps the label steady when ticks arrive a
                // little late: 58990 ms shows as 59s, not 58s.
                setText(Math.round(millisUntilFinished / 1000.0) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                // The finished timer is dropped so a later stopTimer has nothing stale to cancel.
                mTimer = null;
                setEnabled(true);
                setText("重新获取");
            }
        };
        mTimer.start();
    }

    /**
     * 停止倒计时，恢复为可点击的"获取验证码"
     */
    public void cancel() {
        stopTimer();
        setEnabled(true);
        setText("获取验证码");
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 页面关闭时停止计时，避免泄漏
        stopTimer();
        super.onDetachedFromWindow();
    }
}
