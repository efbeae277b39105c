/*
 * Lists the members of the given list as white text rows, by displayName or else mShowName. The
 * list is shared with the caller, who changes it and then calls refresh.
 */
package com.selnotro.atwork.modules.voip.adapter.agora;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.List;

/**
 * The members of a group call by name, with a mark for those not in it yet.
 */
public class MeetingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private final List<VoipMeetingMember> members;

    public MeetingMemberAdapter(Context context, List<VoipMeetingMember> members) {
        this.context = context;
        this.members = members;
    }

    /**
     * Redraws every row, since the adapter cannot tell which members changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setTextColor(context.getResources().getColor(R.color.white)); // on the dark call screen
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoipMeetingMember member = members.get(position);
        // A member whose status is anything other than UserStatus_Joined gets a trailing ellipsis,
        // e.g. an invited member still ringing.
        String name = null != member.displayName ? member.displayName : member.mShowName;
        ((TextView) holder.itemView).setText(UserStatus.UserStatus_Joined == member.getUserStatus() ? name : name + " …");
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
