/*
 * Backs a list view of wrapped meeting members: each row is a white TextView with the member's
 * name and, for phone or network voice, a label after a dot. The list is shared with the caller
 * and indexed directly; item ids are the positions.
 */
package com.selnotro.atwork.modules.voip.adapter.call;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoiceType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMemberWrapData;

import java.util.List;

/**
 * The members of a group audio call: name, and how the voice goes (network or phone).
 */
public class AudioUserAdapter extends BaseAdapter {

    private final Context context;

    private final List<VoipMeetingMemberWrapData> members;

    public AudioUserAdapter(Context context, List<VoipMeetingMemberWrapData> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public VoipMeetingMemberWrapData getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, which is why the text color is set again on
        // every call.
        TextView view = null != convertView ? (TextView) convertView : new TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.white)); // on the dark call screen
        VoipMeetingMemberWrapData data = getItem(position);
        VoipMeetingMember member = data.getUserEntity();
        // displayName wins when set; otherwise mShowName is shown.
        String name = null != member.displayName ? member.displayName : member.mShowName;
        // TEL shows the waiting-for-phone label, VOIP the network label, and any other voice type
        // no label, so the row is just the name; a VOIP member reads as the name, " · ", then the
        // network label.
        String voice = VoiceType.TEL == data.getVoiceType() ? context.getString(R.string.tangsdk_wait_phone_call)
                : VoiceType.VOIP == data.getVoiceType() ? context.getString(R.string.tangsdk_voice_voip_type) : "";
        view.setText(name + (voice.isEmpty() ? "" : " · " + voice));
        return view;
    }
}
