/*
 * Shows one FileStatusInfo in a CommonFileStatusView inside a dialog. initData and
 * setUpdateFileDataListener store the file and the listener. onCreateView reads them once and
 * passes both to a new view, together with the logged-in user's name. Both must therefore be set
 * before the dialog builds its view. onResume passes each resume on to the view.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.bing.callback.UpdateFileDataListener;

/**
 * The dialog that shows one file of a bing (CommonFileStatusView): download, open, preview, send on.
 */
public class BingFragmentUtils extends DialogFragment {

    private FileStatusInfo fileStatusInfo;
    private UpdateFileDataListener updateFileDataListener;
    private CommonFileStatusView fileStatusView;

    /** The file to show; sourceId is the bing's source, which the view does not need. */
    public void initData(String sourceId, FileStatusInfo fileStatusInfo) {
        // sourceId is not kept anywhere.
        this.fileStatusInfo = fileStatusInfo;
    }

    public void setUpdateFileDataListener(UpdateFileDataListener listener) {
        this.updateFileDataListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fileStatusView = new CommonFileStatusView(getActivity());
        fileStatusView.setUpdateFileDataListener(updateFileDataListener);
        // The user name comes from LoginUserInfo for the hosting activity and goes in with the
        // file.
        fileStatusView.setFileStatusInfo(LoginUserInfo.getInstance().getLoginUserUserName(getActivity()), fileStatusInfo);
        return fileStatusView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reads the view made in onCreateView.
        fileStatusView.onResume();
    }
}
