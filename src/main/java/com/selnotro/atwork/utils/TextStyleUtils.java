package com.selnotro.atwork.utils;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Colours part of a TextView's text.
 */
public class TextStyleUtils {

    /**
     * Colours the part of the view's text that starts at position and is as long as text (cut at
     * the end of the view's text). A position outside the text changes nothing.
     */
    public static void highlightText(TextView textView, String text, int position) {
        CharSequence shown = textView.getText();
        if (null == shown || null == text || position < 0 || position >= shown.length()) {
            return;
        }
        int end = Math.min(shown.length(), position + text.length());
        SpannableString spannable = new SpannableString(shown);
        int color = ContextCompat.getColor(textView.getContext(), R.color.text_highlight);
        spannable.setSpan(new ForegroundColorSpan(color), position, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
