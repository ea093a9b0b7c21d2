/*
 * An ImageView whose measured height is its measured width times widthHeightRate, read from the
 * RateView styleable; without attributes both rates stay 1 and the view is square.
 */
package com.lanrifen.ecpaysdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrifen.ecpaysdk.R;

public class RateImageView extends ImageView {

    private float mWidthRate = 1.f;
    private float mWidthHeightRate = 1.f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width from the normal measure pass is kept and only the height is replaced; a width
        // of 301 with rate 0.5 gives 150.5, truncated to 150.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获得当前控件的測量宽度。
        float newWidth = getMeasuredWidth();
        float newHeight = newWidth * mWidthHeightRate;
        setMeasuredDimension((int) newWidth, (int) newHeight);
    }

    public RateImageView(Context context) {
        super(context);
    }

    public RateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RateView);

        mWidthRate = typedArray.getFloat(R.styleable.RateView_widthRate, 1.f);
        mWidthHeightRate = typedArray.getFloat(R.styleable.RateView_widthHeightRate, 1.f);

        typedArray.recycle();
    }

    public RateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Unlike the two-argument constructor, this one passes defStyleAttr, so a theme style can
        // supply the rates.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RateView, defStyleAttr, 0);

        mWidthRate = typedArray.getFloat(R.styleable.RateView_widthRate, 1.f);
        mWidthHeightRate = typedArray.getFloat(R.styleable.RateView_widthHeightRate, 1.f);

        typedArray.recycle();
    }

}
