package com.selnotro.atwork.api.sdk.dropbox;

import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.List;

/**
 * Callbacks of the cloud disk requests.
 */
public interface DropboxRequestCallbacks {

    /** The page images of an online preview (their addresses), or the failure. */
    interface OnPreviewListener {
        void onPreviewListFetched(List<String> data);

        void networkFail(int errorCode, String errorMsg);
    }

    interface OnDeleteListener {
        void onDeleteSuccess(List<Dropbox> data);

        void onDeleteFail(int errorCode);
    }
}
