/*
 * Reuses DropboxFileItem's row for a found file, then replaces its name text with a styled copy
 * where the first case-insensitive match of the keyword is bold.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * A file found by a disk search, with the keyword in bold.
 */
public class DropboxSearchResultItem extends DropboxFileItem {

    public DropboxSearchResultItem(Context context) {
        super(context);
    }

    public void setFile(Dropbox dropbox, String keyword) {
        refreshDropbox(dropbox);
        // Relies on the parent row's layout: the name text is the first child of the third child.
        android.widget.TextView nameView = (android.widget.TextView) ((android.view.ViewGroup) getChildAt(2)).getChildAt(0);
        String name = null == dropbox.mFileName ? "" : dropbox.mFileName;
        SpannableString text = new SpannableString(name);
        // Example: name "Report.pdf" and keyword "port" give start 2, so characters 2 to 6 are
        // bold. No match, an empty keyword or a null keyword leaves the name plain, and a null
        // file name shows as empty.
        int start = null == keyword || keyword.isEmpty() ? -1 : name.toLowerCase().indexOf(keyword.toLowerCase());
        if (0 <= start) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameView.setText(text);
    }
}
