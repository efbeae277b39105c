package com.selnotro.atwork.modules.bing.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;

/**
 * Asks for a link to put under the bing being written; the link reaches the compose screen by its broadcast.
 */
public class LinkTranslatePopFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText urlInput = new EditText(getActivity());
        urlInput.setHint("https://");
        return new AlertDialog.Builder(getActivity())
                .setView(urlInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String url = urlInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(url)) {
                        BingHyperlink hyperlink = new BingHyperlink();
                        hyperlink.mUrl = url;
                        hyperlink.mTitle = url;
                        BingComposeFragment.addHyperlinkAndBroadcast(hyperlink);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
