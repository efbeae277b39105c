/*
 * Draws one meeting member as a tile: a renderer surface from VoipManager under the name text
 * while the member's video is on, only the name otherwise. bindMember sets the member and refresh
 * brings the tile in line with it, so refresh must follow binding and any change to the member's
 * video state.
 */
package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.VoipManager;

/**
 * One member's tile in a video meeting: the member's video while it is on, else the name.
 */
public class MeetingVideoModeItemView extends FrameLayout {

    /**
     * Null until bindMember; refresh does nothing while it is.
     */
    public VoipMeetingMember meetingMember;

    private SurfaceView surfaceView;

    private final TextView nameView;

    public MeetingVideoModeItemView(Context context) {
        this(context, null);
    }

    public MeetingVideoModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindMember(VoipMeetingMember member) {
        this.meetingMember = member;
    }

    public void refresh() {
        if (null == meetingMember) {
            return;
        }
        nameView.setText(null != meetingMember.displayName ? meetingMember.displayName : meetingMember.mShowName);
        // The surface is made once and kept while video stays on, but setupVideo runs on every
        // refresh to bind it to the member's uid.
        if (meetingMember.videoEnabled) {
            if (null == surfaceView) {
                surfaceView = VoipManager.getInstance().createRendererView(getContext());
                if (null != surfaceView) {
                    // Index 0 puts the video beneath the name view.
                    addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
            // createRendererView may give null; the name then stays shown and no video is set up.
            if (null != surfaceView) {
                VoipManager.getInstance().setupVideo(surfaceView, meetingMember.getUid());
            }
        } else if (null != surfaceView) {
            removeView(surfaceView);
            surfaceView = null;
        }
        // The name is visible exactly when there is no surface.
        nameView.setVisibility(null == surfaceView ? VISIBLE : GONE);
    }
}
