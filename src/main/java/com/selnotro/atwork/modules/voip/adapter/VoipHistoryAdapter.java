/*
 * Shows each VoipMeetingGroup of the given list as one plain text row: member names on the first
 * line, then call type, outcome and time. The list is held by reference, so the caller changes it
 * and notifies the adapter itself.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.utils.DateFormatter;

import java.util.List;

/**
 * The call records: who took part, voice or video, when, and whether it was a call or a missed one.
 */
public class VoipHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private final List<VoipMeetingGroup> groups;

    public VoipHistoryAdapter(Context context, List<VoipMeetingGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are bare TextViews made in code with a 24-pixel padding on every side.
        TextView view = new TextView(context);
        view.setPadding(24, 24, 24, 24);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoipMeetingGroup group = groups.get(position);
        // Any type other than VIDEO counts as voice and any status other than SUCCESS shows as
        // failed; the time shown is mStartTime, or createTime when mStartTime is 0.
        String type = context.getString(VoipType.VIDEO == group.mVoipType ? R.string.voip_video_meeting : R.string.voip_voice_meeting);
        String status = context.getString(MeetingStatus.SUCCESS == group.mStatus ? R.string.voip_history_succeeded : R.string.voip_history_failed);
        ((TextView) holder.itemView).setText(group.memberNames() + "\n" + type + " · " + status + " · " + DateFormatter.formatTime(context, 0 != group.mStartTime ? group.mStartTime : group.createTime));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
