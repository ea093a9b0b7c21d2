/*
 * Base activity for the SDK's screens. onCreate runs SPHelper.init with the activity. The
 * setContentView(int) override calls doInitView right after the layout is in place, so subclasses
 * find their views there. One loading dialog is built lazily and reused by showLoading and
 * dismissLoading, and onDestroy dismisses it.
 */
package com.lanrifen.ecpaysdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.R;
import com.lanrifen.ecpaysdk.utils.SPHelper;

/**
 * Base of the SDK's screens: setContentView runs doInitView, and a loading dialog is at hand.
 */
public class NhsaBaseActivity extends Activity {

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPHelper.init(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only the int overload is overridden, so setting a View directly does not run doInitView.
        doInitView();
    }

    /** Finds and sets up the views; runs once the layout is set. */
    protected void doInitView() {
    }

    public View getRootView() {
        // The first child of the content frame, which is the inflated layout's root; it is null
        // before any layout is set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String text) {
        // Built once and reused; later calls only replace its text.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.setContentView(R.layout.lanrifen_dialog_wait);
            mLoadingDialog.setCancelable(false);
        }
        ((TextView) mLoadingDialog.findViewById(R.id.tv_loading)).setText(text);
        // No second show while it is showing, and none once the activity is finishing.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left on a destroyed activity's
        // window.
        dismissLoading();
        super.onDestroy();
    }
}
