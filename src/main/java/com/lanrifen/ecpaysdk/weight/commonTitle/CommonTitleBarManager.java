/*
 * Finds the shared title bar inside a given root view and holds its back icon and middle
 * container. Only Builder can create a manager, because the constructor is private. Each builder
 * setter changes the live views straight away. setMiddlerView stays usable on the built manager to
 * swap the centre view later.
 */
package com.lanrifen.ecpaysdk.weight.commonTitle;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrifen.ecpaysdk.R;

/**
 * Sets up the included lanrifen_common_title_bar: back icon, middle view, lines and background.
 */
public class CommonTitleBarManager {

    private final View mTitleBar;
    private final ImageView mIvLeft;
    private final FrameLayout mFlMiddle;

    /**
     * rootView must contain rl_common_title_bar. Otherwise findViewById returns null and the two
     * lookups after it throw.
     */
    private CommonTitleBarManager(View rootView) {
        mTitleBar = rootView.findViewById(R.id.rl_common_title_bar);
        mIvLeft = mTitleBar.findViewById(R.id.iv_title_bar_left);
        mFlMiddle = mTitleBar.findViewById(R.id.fl_title_bar_middle);
    }

    /**
     * 替换标题栏中间的控件
     */
    public void setMiddlerView(View view) {
        // Clearing first keeps at most one middle view; passing null just empties the middle.
        mFlMiddle.removeAllViews();
        if (view != null) {
            // The new view keeps its own size and is centred in the container.
            mFlMiddle.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Each call takes effect at once; build() just hands back the manager.
     */
    public static class Builder {

        /**
         * The manager is built in the Builder constructor, so every setter acts on the same views
         * that build returns.
         */
        private final CommonTitleBarManager mManager;

        public Builder(View rootView) {
            mManager = new CommonTitleBarManager(rootView);
        }

        public Builder setLeftDrawable(int drawableRes) {
            mManager.mIvLeft.setImageResource(drawableRes);
            return this;
        }

        /** 隐藏返回键旁的竖分隔线 */
        public Builder hidenSpliteLine() {
            // GONE also removes the line's space from the layout, not just its drawing.
            mManager.mTitleBar.findViewById(R.id.v_title_bar_split).setVisibility(View.GONE);
            return this;
        }

        /** 隐藏标题栏底部横线 */
        public Builder hidenTitleLine() {
            mManager.mTitleBar.findViewById(R.id.v_title_bar_line).setVisibility(View.GONE);
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            // colorRes must be a colour resource id; it is resolved through Resources.getColor, so
            // a raw ARGB value would not be found.
            mManager.mTitleBar.setBackgroundColor(mManager.mTitleBar.getResources().getColor(colorRes));
            return this;
        }

        public Builder setMiddlerView(View view) {
            mManager.setMiddlerView(view);
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener listener) {
            // Only the back icon gets the listener.
            mManager.mIvLeft.setOnClickListener(listener);
            return this;
        }

        /**
         * It can be called more than once and returns the same manager each time.
         */
        public CommonTitleBarManager build() {
            return mManager;
        }
    }
}
