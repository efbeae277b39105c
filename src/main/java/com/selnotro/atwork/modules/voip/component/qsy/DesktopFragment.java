/*
 * Puts the shared desktop in an ImageView that ConferenceCallManager draws to, inside a container
 * the call screen passes in. startViewing attaches this fragment as a child of the host fragment,
 * or rebinds the view when already attached; stopViewing stops the stream, detaches it and hides
 * the container. The view is bound again on creation and by onMeetingCallClosed.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;

/**
 * Shows the desktop a member shares, in the root the call screen gives.
 */
public class DesktopFragment extends Fragment {

    private ImageView desktopView;

    private ViewGroup root;

    private Fragment host;

    public boolean isLoaded() {
        // True once onCreateView has made the view.
        return null != desktopView;
    }

    public void startViewing(Fragment host, ViewGroup root, boolean portrait) {
        this.host = host;
        this.root = root;
        if (!isAdded()) {
            // Commits allowing state loss so starting a view while the host is saving its state
            // does not throw; binding then happens in onCreateView.
            host.getChildFragmentManager().beginTransaction().replace(root.getId(), this).commitAllowingStateLoss();
        } else if (null != desktopView) {
            ConferenceCallManager.getInstance().bindDesktopView(desktopView);
        }
    }

    public void stopViewing(boolean keep) {
        ConferenceCallManager.getInstance().stopDesktopView();
        // Detaching needs a host and an attached fragment; the stream is stopped and the container
        // hidden even when nothing was attached.
        if (null != host && isAdded()) {
            host.getChildFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (null != root) {
            root.setVisibility(View.GONE);
        }
    }

    /**
     * The viewer started: the shared desktop is drawn in this view.
     */
    public void onMeetingCallClosed() {
        if (null != desktopView) {
            ConferenceCallManager.getInstance().bindDesktopView(desktopView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        desktopView = new ImageView(inflater.getContext());
        desktopView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ConferenceCallManager.getInstance().bindDesktopView(desktopView);
        return desktopView;
    }
}
