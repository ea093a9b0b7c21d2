/*
 * Creates the title text view that goes in the title bar's middle container through
 * setMiddlerView.
 */
package com.lanrifen.ecpaysdk.weight.commonTitle;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds the views placed in the middle of the common title bar.
 */
public class TitleMiddlerViewUtil {

    /**
     * 居中的单行标题，17sp，过长时末尾省略
     */
    public static TextView createTextView(Context context, String text, int colorRes) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // colorRes is a colour resource id, resolved through the context's resources.
        textView.setTextColor(context.getResources().getColor(colorRes));
        // The size is in sp, the default unit for setTextSize.
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
