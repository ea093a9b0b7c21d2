/*
 * An ImageView whose height follows its measured width by the widthHeightRate attribute, with its
 * image inset by equal padding on every side. The two attribute constructors read both rates from
 * the RateView styleable, and the plain constructor keeps them at 1, which gives a square view.
 */
package com.lanrifen.ecpaysdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrifen.ecpaysdk.R;

public class PwdDotView extends ImageView {

    private float mWidthRate = 1.f;
    private float mWidthHeightRate = 1.f;

    public PwdDotView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is two fifths of the height on every side, so a width of 100 px with rate 1
        // gives a height of 100, padding of 40 and a 20 px square for the dot; the int casts
        // truncate any fractions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float newWidth = getMeasuredWidth();
        float newHeight = newWidth * mWidthHeightRate;
        int padding = (int) (2.0F * newHeight / 5.0F);
        setPadding(padding, padding, padding, padding);
        setMeasuredDimension((int) newWidth, (int) newHeight);
    }

    public PwdDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RateView);
        mWidthRate = typedArray.getFloat(R.styleable.RateView_widthRate, 1.f);
        mWidthHeightRate = typedArray.getFloat(R.styleable.RateView_widthHeightRate, 1.f);
        typedArray.recycle();
    }

    public PwdDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RateView);
        mWidthRate = typedArray.getFloat(R.styleable.RateView_widthRate, 1.f);
        mWidthHeightRate = typedArray.getFloat(R.styleable.RateView_widthHeightRate, 1.f);
        typedArray.recycle();
    }
}
