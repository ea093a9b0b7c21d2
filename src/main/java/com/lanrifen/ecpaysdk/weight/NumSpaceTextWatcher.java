/*
 * Works as a TextWatcher that rewrites the field on every edit. Each time it keeps only the
 * digits, puts them back in groups of mGroup and moves the cursor to the end. Writing to the
 * Editable calls afterTextChanged again, so mFormatting marks that inner call and it returns at
 * once.
 */
package com.lanrifen.ecpaysdk.weight;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Regroups the digits of an EditText with single spaces, e.g. group 4 gives "6222 0212 3456",
 * and keeps the cursor at the end.
 */
public class NumSpaceTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private final int mGroup;
    private boolean mFormatting;

    public NumSpaceTextWatcher(EditText editText, int group) {
        mEditText = editText;
        mGroup = group;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 自己改写文本时会再次回调，直接跳过
        if (mFormatting) {
            return;
        }
        // Removes every non-digit, including the old spaces, so grouping always starts from the
        // bare digits.
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // With mGroup at 0 or below, no spaces are added. With group 4, "62220" gets a space
            // before index 4 and becomes "6222 0".
            if (i > 0 && mGroup > 0 && i % mGroup == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // The text is written back only when it differs, which avoids edits that change nothing.
        if (!formatted.toString().equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
        }
        // The cursor goes to the end even if the user edited in the middle.
        mEditText.setSelection(mEditText.length());
    }
}
