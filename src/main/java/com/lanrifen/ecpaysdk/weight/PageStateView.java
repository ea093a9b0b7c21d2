/*
 * Displays one page-level status screen, such as an error, an empty result, a timeout or a loading
 * spinner, inside a RelativeLayout that stacks an image above a centered message, with an action
 * button below it. Every constructor runs init, which maps the optional XML state attribute to a
 * State and then builds the child views once in setLayout. setState, setMessage and setText each
 * update a field and then rerun checkState, which rewrites the texts, image and visibilities from
 * mState, mMessage and customBtnText. Button taps go to the OnPageStateClick listener for the
 * error-like states, while STATE_NORMAL hides the whole view.
 */
package com.lanrifen.ecpaysdk.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.net.NetUtils;
import com.lanrifen.ecpaysdk.net.StringUtil;
import com.lanrifen.ecpaysdk.utils.DensityUtil;

public class PageStateView extends RelativeLayout {

    /**
     * init maps the XML integers 0 to 8 onto these constants with an explicit switch, so a new
     * constant needs its own case there and in checkState before it can be chosen from XML or
     * shown.
     */
    public enum State {
        STATE_NORMAL,//正常，内容展示

        STATE_MESSAGE_WRONG,//信息错误

        STATE_NO_DATA,//暂无数据显示

        STATE_NO_FIND_PAGE,//404 页面未找到

        STATE_NO_MESSAGE,//无信息显示

        STATE_TIME_OUT,//访问超时

        STATE_SYSTEM_BUSY,//系统繁忙

        STATE_EXPECT,//敬请期待

        STATE_LOADING//正在加载状态
    }

    /**
     * A second layer that checkState evaluates after mState; any value other than STATE_NORMAL
     * overrides the text, caption and image picked for mState.
     */
    enum AutoCheckState {
        STATE_NORMAL,
        STATE_NO_LOGIN,
        STATE_NO_NETWORK
    }

    Context mContext;

    /**
     * Lets callers restyle the action button, but checkState still rewrites its text and
     * visibility on every state change, and this returns null after destory.
     */
    public Button getSolveBtn() {
        return mSolveBtn;
    }

    /**
     * 控件基本状态
     */
    State mState = State.STATE_NORMAL;
    /**
     * Recomputed at the end of every checkState call and read by the button listener to decide
     * whether a tap opens the system settings.
     */
    private AutoCheckState autoCheckState = AutoCheckState.STATE_NORMAL;
    TextView mStateMessage;//提示的文本控件
    Button mSolveBtn;//操作按钮
    ImageView mShowImage;//图片
    View mLoadView;//加载控件
    /**
     * Kept across state changes: once set to a non-empty value it replaces the default text of
     * every later state, not just the current one.
     */
    String mMessage;//刷新的时候需要设置文字
    /**
     * Null until setText is called; when it is empty, checkState uses defaultBtnText instead. The
     * login and network layouts ignore it and set their own captions.
     */
    String customBtnText;

    /**
     * Drops the references to three of the children, leaving mLoadView. checkState and resetView
     * dereference these fields, so after this no setter may be called and the view must not be
     * measured again.
     */
    public void destory() {
        mStateMessage = null;
        mSolveBtn = null;
        mShowImage = null;
    }

    /**
     * With no attributes, init keeps STATE_NORMAL, so a view built in code starts GONE until
     * setState is called.
     */
    public PageStateView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public PageStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public PageStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    /**
     * The image size is recomputed after every measure pass so that it follows the view's current
     * width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resetView();
    }

    /**
     * Reads the state attribute once; values outside 0 to 8 match no case and leave mState at
     * STATE_NORMAL. setLayout must run after mState is chosen because it ends with checkState,
     * which applies that state to the new children.
     */
    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PageStateView, 0, 0);
            int state = typedArray.getInt(R.styleable.PageStateView_state, 0);
            switch (state) {
                case 0:
                    mState = State.STATE_NORMAL;
                    break;
                case 1:
                    mState = State.STATE_MESSAGE_WRONG;
                    break;
                case 2:
                    mState = State.STATE_NO_DATA;
                    break;
                case 3:
                    mState = State.STATE_NO_FIND_PAGE;
                    break;
                case 4:
                    mState = State.STATE_NO_MESSAGE;
                    break;
                case 5:
                    mState = State.STATE_TIME_OUT;
                    break;
                case 6:
                    mState = State.STATE_SYSTEM_BUSY;
                    break;
                case 7:
                    mState = State.STATE_EXPECT;
                    break;
                case 8:
                    mState = State.STATE_LOADING;
                    break;
            }
        }
        setLayout();
    }


    /**
     * 测量控件尺寸
     */
    private void resetView() {
        // The image is sized at 80% of the measured width with a 2:1 aspect; for a 500 px wide
        // view it becomes 400 x 200 px. The cast to LayoutParams relies on setLayout having given
        // the image RelativeLayout parameters.
        double imageWidth;
        RelativeLayout.LayoutParams layoutParams;
        imageWidth = getMeasuredWidth() * 0.8;
        layoutParams = (RelativeLayout.LayoutParams) mShowImage.getLayoutParams();
        layoutParams.width = (int) imageWidth;
        layoutParams.height = (int) (imageWidth * 0.5);
        mShowImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 设置控件基本样式
     */
    private void setLayout() {
        // The message gets its id before the button and the image refer to it through BELOW and
        // ABOVE rules, which keeps the image over the centered text and the button under it.
        setBackgroundColor(getResources().getColor(R.color.white));
        //设置状态文字显示
        mStateMessage = new TextView(getContext());
        mStateMessage.setId(R.id.page_state_view_message);
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mStateMessage.setLayoutParams(messageParams);
        mStateMessage.setTextColor(getResources().getColor(R.color.color_303133));
        mStateMessage.setTextSize(15);
        addView(mStateMessage);

        //设置加载图片

        mLoadView = LayoutInflater.from(getContext()).inflate(R.layout.lanrifen_dialog_wait, null);
        // Inflated with no parent, so the layout file's root layout attributes are dropped and
        // addView gives the loader RelativeLayout's default wrap-content parameters with no
        // alignment rules.
        addView(mLoadView);

        //设置加载按钮
        mSolveBtn = new Button(getContext());
        mSolveBtn.setBackgroundResource(R.drawable.m_pay_shape_blue_radio_22);
        mSolveBtn.setId(R.id.page_state_view_btn);
        mSolveBtn.setTextColor(getResources().getColor(R.color.white));
        mSolveBtn.setTextSize(13);
        mSolveBtn.setPadding(DensityUtil.dip2px(30), 0, DensityUtil.dip2px(30), 0);
        LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(40));
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.addRule(RelativeLayout.BELOW, R.id.page_state_view_message);
        buttonParams.topMargin = DensityUtil.dip2px(20);
        mSolveBtn.setLayoutParams(buttonParams);
        addView(mSolveBtn);

        //设置显示图片
        mShowImage = new ImageView(getContext());
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.addRule(RelativeLayout.ABOVE, R.id.page_state_view_message);
        mShowImage.setId(R.id.page_state_view_image);
        mShowImage.setLayoutParams(imageParams);
        addView(mShowImage);

        // Taps are handled in three passes. With no network it opens the system settings screen
        // and then still runs the mState switch; this needs the view's context to be an Activity,
        // or the cast throws. STATE_EXPECT and STATE_LOADING have no action.
        mSolveBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                switch (autoCheckState) {
                    case STATE_NO_NETWORK:
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_SETTINGS);
                        ((Activity) getContext()).startActivity(settingsIntent);
                        break;
                }
                // The error screen is hidden before onRefreshClick fires below, so a caller that
                // wants it back must call setState again.
                if (autoCheckState == AutoCheckState.STATE_NORMAL) {
                    if (mState == State.STATE_MESSAGE_WRONG) {
                        setVisibility(GONE);
                    }
                }
                // Each error-like state asks the listener to reload; with no listener set, a tap
                // does nothing beyond the hiding above.
                switch (mState) {
                    case STATE_NORMAL:
                        setVisibility(GONE);
                        break;
                    case STATE_MESSAGE_WRONG:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                    case STATE_NO_DATA:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                    case STATE_NO_FIND_PAGE:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                    case STATE_NO_MESSAGE:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                    case STATE_TIME_OUT:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                    case STATE_SYSTEM_BUSY:
                        if (onPageStateClick != null) {
                            onPageStateClick.onRefreshClick();
                        }
                        break;
                }
            }
        });
        // Applies the state chosen in init now that every child exists.
        checkState();
    }

    /**
     * 设置按钮的点击事件
     */
    OnPageStateClick onPageStateClick;

    /**
     * May be null or replaced at any time, because the button listener checks for null on each
     * tap.
     */
    public void setOnPageStateClick(OnPageStateClick onPageStateClick) {
        this.onPageStateClick = onPageStateClick;
    }

    public interface OnPageStateClick {
        public void onRefreshClick();
    }

    /**
     * 设置当前状态
     */
    public void setState(State state) {
        // Calls made while the view has no children are dropped without storing the new state.
        if (getChildCount() > 0) {
            mState = state;
            checkState();
        }
    }

    /**
     * This is the button caption used whenever customBtnText is null or empty.
     */
    String defaultBtnText="刷新试试";
    /**
     * 设置动态加载的信息
     */
    public void setMessage(String message) {
        // Null is stored as an empty string, so checkState falls back to the state's default text.
        if (message != null) {
            this.mMessage = message;
        }else{
            this.mMessage = "";
        }
        checkState();
    }

    /**
     * 设置动态加载的按钮的文本
     */
    public void setText(String text) {
        // A null text keeps the current caption. Pass an empty string to fall back to defaultBtnText.
        if (text != null) {
            this.customBtnText = text;
        }
        checkState();
    }

    private void checkState() {
        // White is restored first because STATE_LOADING switches the background to transparent and
        // no other branch resets it.
        setBackgroundColor(getResources().getColor(R.color.white));
        // A null state, as from setState(null), skips the per-state layout and leaves the children
        // as they were.
        if (mState != null) {
            switch (mState) {
                case STATE_NORMAL:
                    setVisibility(GONE);
                    break;
                // The error-like states share one shape: the message or a default text, the custom
                // or default caption, a visible button and image, a hidden loader and a
                // state-specific drawable. For example, setMessage("Retry later") followed by
                // setState(STATE_TIME_OUT) shows "Retry later" instead of 请求超时.
                case STATE_MESSAGE_WRONG:

                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("获取信息异常");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_message_wrong);
                    setVisibility(VISIBLE);
                    break;
                case STATE_NO_DATA:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("暂无数据");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_no_data);
                    setVisibility(VISIBLE);
                    break;
                case STATE_NO_FIND_PAGE:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("404未找到页面");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_no_find_page);
                    setVisibility(VISIBLE);
                    break;
                case STATE_NO_MESSAGE:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("没有找到信息");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_no_message);
                    setVisibility(VISIBLE);
                    break;
                case STATE_TIME_OUT:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("请求超时");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_time_out);
                    setVisibility(VISIBLE);
                    break;
                case STATE_SYSTEM_BUSY:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("系统繁忙");
                    }

                    if (!StringUtil.isEmpty(customBtnText)) {
                        mSolveBtn.setText(customBtnText);
                    } else {
                        mSolveBtn.setText(defaultBtnText);
                    }
                    mSolveBtn.setVisibility(VISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_system_busy);
                    setVisibility(VISIBLE);
                    break;
                // The button becomes INVISIBLE rather than GONE, so it keeps its slot under the
                // text, and the wrong-message drawable is reused.
                case STATE_EXPECT:
                    if (!StringUtil.isEmpty(mMessage)) {
                        mStateMessage.setText(mMessage);
                    } else {
                        mStateMessage.setText("敬请期待");
                    }
                    mSolveBtn.setVisibility(INVISIBLE);
                    mShowImage.setVisibility(VISIBLE);
                    mLoadView.setVisibility(GONE);
                    mShowImage.setImageResource(R.drawable.state_message_wrong);
                    setVisibility(VISIBLE);
                    break;
                // Shows only the loader on a transparent background; mStateMessage is left as is,
                // so any text from an earlier state stays on screen.
                case STATE_LOADING:
                    mSolveBtn.setVisibility(GONE);
                    mShowImage.setVisibility(GONE);
                    mLoadView.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                    setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
            }
        }
        if (!NetUtils.isConn(getContext())) {
            autoCheckState = AutoCheckState.STATE_NO_NETWORK;
        } else {
            autoCheckState = AutoCheckState.STATE_NORMAL;
        }
        //网络检测结果不生效，始终按正常状态处理
        autoCheckState = AutoCheckState.STATE_NORMAL;
        // Applied after the per-state layout, so the login and network branches overwrite whatever
        // the mState switch set.
        switch (autoCheckState) {
            case STATE_NO_LOGIN:
                if (!StringUtil.isEmpty(mMessage)) {
                    mStateMessage.setText(mMessage);
                } else {
                    mStateMessage.setText("登录后查看");
                }
                mSolveBtn.setText("点击登录");
                mSolveBtn.setVisibility(VISIBLE);
                mLoadView.setVisibility(GONE);
                mShowImage.setVisibility(VISIBLE);
                mShowImage.setImageResource(R.drawable.state_no_login);
                setVisibility(VISIBLE);
                break;
            case STATE_NO_NETWORK:
                mShowImage.setImageResource(R.drawable.state_no_network);
                if (!StringUtil.isEmpty(mMessage)) {
                    mStateMessage.setText(mMessage);
                } else {
                    mStateMessage.setText("当前没有网络连接");
                }
                mSolveBtn.setVisibility(VISIBLE);
                mSolveBtn.setText("点击连接网络");
                mLoadView.setVisibility(GONE);
                mShowImage.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            // Hides only when mState is STATE_NORMAL; any other state keeps the visibility chosen
            // above.
            case STATE_NORMAL:
                if (mState == State.STATE_NORMAL) {
                    setVisibility(GONE);
                }
                break;
        }
    }
}
