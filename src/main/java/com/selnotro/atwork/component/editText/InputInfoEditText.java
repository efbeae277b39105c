/*
 * Builds a horizontal row in code: a single-line EditText taking the free width, followed by a
 * clear image. A watcher added in the constructor shows the image only while the field is enabled
 * and holds text. Tapping the image empties the field, which runs the watcher again and hides the
 * image. Callers reach both child views through the getters and may add their own watchers beside
 * this one.
 */
package com.selnotro.atwork.component.editText;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An input row: the text field and a clear button, shown while the field holds text.
 */
public class InputInfoEditText extends LinearLayout {

    private final EditText etInput;
    private final ImageView ivCancel;

    public InputInfoEditText(Context context) {
        this(context, null);
    }

    public InputInfoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        etInput = new EditText(context);
        etInput.setSingleLine(true);
        addView(etInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivCancel = new ImageView(context);
        // Hidden at start because the field starts empty.
        ivCancel.setVisibility(GONE);
        ivCancel.setOnClickListener(v -> etInput.setText(""));
        addView(ivCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        etInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Re-checked after every edit. An enabled field holding "ab" shows the image,
                // clearing it to "" hides the image, and a disabled field keeps it hidden. A
                // change to the enabled state alone does not run this check.
                ivCancel.setVisibility(etInput.isEnabled() && 0 < s.length() ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEtInput() {
        return etInput;
    }

    public ImageView getIvCancel() {
        return ivCancel;
    }

    public String getText() {
        return etInput.getText().toString();
    }

    public void setHint(int resId) {
        etInput.setHint(resId);
    }

    public void setInputType(int type) {
        etInput.setInputType(type);
    }

    /**
     * A masked input: the class flags and the password variation.
     */
    public void setPasswordInputType(int type, int variation) {
        // The class flags and the variation are OR-ed into one input type, and the password
        // transformation masks the characters shown.
        etInput.setInputType(type | variation);
        etInput.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
    }

    public void setInputTextWatcher(TextWatcher watcher) {
        etInput.addTextChangedListener(watcher);
    }
}
