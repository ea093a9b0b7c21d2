/*
 * Checks the SDK's custom views inside a bare Robolectric activity. PageStateView is tested
 * through its states, its text setters and its one-shot refresh click. RateImageView and
 * PwdDotView are measured at a fixed width to check the height they derive from widthHeightRate.
 */
package com.lanrifen.ecpaysdk.weight;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The width is exact and the height is unspecified, so the measured height is whatever the
     * view derives from the width.
     */
    private static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void pageStateViewStatesMessagesAndRefresh() {
        // The no_data state set in XML makes the view visible with its default message and button
        // text.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.state, "no_data").build();
        PageStateView view = new PageStateView(activity, attrs);
        TextView message = view.findViewById(R.id.page_state_view_message);
        Button button = view.getSolveBtn();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("暂无数据", message.getText().toString());
        assertEquals("刷新试试", button.getText().toString());

        // A one-element array lets the lambda bump a counter that the test can read.
        int[] refreshes = {0};
        view.setOnPageStateClick(() -> refreshes[0]++);
        view.setState(PageStateView.State.STATE_MESSAGE_WRONG);
        assertEquals("获取信息异常", message.getText().toString());
        view.setMessage("查询失败");
        view.setText("重新加载");
        assertEquals("查询失败", message.getText().toString());
        assertEquals("重新加载", button.getText().toString());
        // The click fires the listener once and hides the view.
        button.performClick();
        assertEquals(1, refreshes[0]);
        assertEquals(View.GONE, view.getVisibility());
        // A second click while the view is hidden leaves the count at 1.
        button.performClick();
        assertEquals(1, refreshes[0]);

        // Loading keeps the view visible but hides the button.
        view.setState(PageStateView.State.STATE_LOADING);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        view.setState(PageStateView.State.STATE_NORMAL);
        assertEquals(View.GONE, view.getVisibility());
        // A view built without attributes starts hidden.
        assertEquals(View.GONE, new PageStateView(activity).getVisibility());
    }

    @Test
    public void rateViewsTakeTheirHeightFromTheWidth() {
        // A rate of 0.5 makes the height half the width: 300 measures to 150.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.widthHeightRate, "0.5").build();
        RateImageView rate = new RateImageView(activity, attrs);
        measure(rate, 300);
        assertEquals(150, rate.getMeasuredHeight());

        // PwdDotView takes the same rate, so a width of 100 gives 50, and it also expects a top
        // padding of 20.
        PwdDotView dot = new PwdDotView(activity, attrs);
        measure(dot, 100);
        assertEquals(50, dot.getMeasuredHeight());
        assertEquals(20, dot.getPaddingTop());
        // Without attributes the dot view measures square.
        PwdDotView square = new PwdDotView(activity);
        measure(square, 50);
        assertEquals(50, square.getMeasuredHeight());
    }
}
