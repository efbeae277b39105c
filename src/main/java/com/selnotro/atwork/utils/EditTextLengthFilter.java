/*
 * Installs input filters on an EditText that cap its content by character count or by byte count.
 * Each filter works out the text length that would remain after the edit and trims the inserted
 * text to fit. Each setter replaces all filters on the view with a one-element array, so calling
 * one setter removes a filter set by the other. clearFilters removes them all.
 */
package com.selnotro.atwork.utils;

import android.text.InputFilter;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class EditTextLengthFilter {

    public static void setMaxLengthFilter(EditText editText, int maxLength, boolean showToast) {
        InputFilter[] filters = new InputFilter[1];
        // Returning null tells Android to accept the input unchanged. This happens for blank
        // input, including the empty source sent when text is deleted.
        filters[0] = (source, start, end, dest, dstart, dend) -> {
            if (!StringUtils.isBlank(source.toString())) {
                String destText = dest.toString();
                //getting the text that is going to be added.
                String newText = source.subSequence(start, end).toString();
                // Length of the existing text once the replaced range dend-dstart is removed.
                int afterDelete = destText.length() - (dend - dstart);
                //calculating the length of the text in EditText after prediction.
                int newTotalLen = afterDelete + (newText).length();
                if (afterDelete > maxLength || newTotalLen > maxLength) {
                    if (showToast) {
                        ToastUtil.showFormattedToastById(R.string.edit_text_letter_max, maxLength);
                    }
                    // Example: maxLength 10, existing "abcdefgh" (8), inserting "xyz" with nothing
                    // replaced gives afterDelete 8 and total 11, so remain is 2 and "xy" is kept.
                    int remain = (maxLength - afterDelete);
                    if (remain <= 0) {
                        // Returning an empty string rejects the whole insertion.
                        return "";
                    }
                    return newText.substring(0, remain);
                }
            }
            return null;
        };
        editText.setFilters(filters);
    }

    public static void setMaxByteLengthFilter(EditText editText, int maxByteLength, boolean showToast, String errorMessage) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = (source, start, end, dest, dstart, dend) -> {
            if (!StringUtils.isBlank(source.toString())) {
                StringBuilder byteSequence = new StringBuilder(source.subSequence(start, end).toString());
                String destText = dest.toString();
                // Byte length of the existing text minus the byte length of the range being
                // replaced, both measured with StringUtils.getByteLength.
                int afterDelete = StringUtils.getByteLength(destText) -
                        StringUtils.getByteLength(dest.subSequence(dstart, dend).toString());
                int newTotalLen = afterDelete + StringUtils.getByteLength(byteSequence.toString());
                if (newTotalLen > maxByteLength) {
                    if (showToast) {
                        // Uses the caller's message when given; otherwise shows the formatted
                        // limit toast with the byte limit.
                        if (StringUtils.isEmpty(errorMessage)) {
                            ToastUtil.showFormattedToastById(R.string.edit_text_letter_max, maxByteLength);
                        } else {
                            ToastUtil.showToast(errorMessage);
                        }
                    }
                    //截取过滤
                    int remain = (maxByteLength - afterDelete);
                    if (remain <= 0) {
                        return "";
                    }
                    int i = 0;
                    //逐个字符递增遍历
                    StringBuilder sb = new StringBuilder();
                    // Adds characters one at a time, measuring the byte length of the whole
                    // candidate prefix each time, and stops at the first character that would push
                    // it past remain. For example, if getByteLength counts each character as 2 and
                    // remain is 3, only one character is kept.
                    while (i < byteSequence.length()) {
                        String newSubstr = String.valueOf(sb);
                        if (remain < StringUtils.getByteLength(newSubstr + byteSequence.substring(i, i + 1))) {
                            break;
                        } else {
                            sb.append(byteSequence.substring(i, i + 1));
                        }
                        i++;
                    }
                    return sb.toString();
                }
            }
            return null;
        };
        editText.setFilters(filters);
    }

    public static void clearFilters(EditText editText) {
        // An empty array removes every filter, including the ones set by this class.
        editText.setFilters(new InputFilter[]{});
    }

}
