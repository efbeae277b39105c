package com.selnotro.atwork.component.editText;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the whole text stays a whole number within [min, max], or between 0 and min while a positive minimum is still being typed.
 */
public class InputRangeFilter implements InputFilter {

    private final long min;
    private final long max;

    public InputRangeFilter(long min, long max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        if (text.isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(text);
            return value >= Math.min(min, 0) && value <= max ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
