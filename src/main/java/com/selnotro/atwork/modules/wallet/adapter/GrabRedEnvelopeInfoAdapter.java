/*
 * Renders the list of who grabbed a red envelope, one row per RedEnvelopeGrabInfo.
 * onCreateDefViewHolder inflates each row and caches its views in
 * RedEnvelopeGrabbedInfoItemViewHolder; convert then fills in the name, grab time, amount, avatar
 * and best-luck crown. Names are looked up with the source id given through setSourceId, so that
 * call should come before rows are bound.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeGrabInfo;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ShowNameHelper;

import java.util.List;

public class GrabRedEnvelopeInfoAdapter extends BaseQuickAdapter {
    private List<RedEnvelopeGrabInfo> mGrabbedInfos;
    /**
     * Passed as the content of each name lookup; it stays null until setSourceId is called.
     */
    private String sourceId;

    public GrabRedEnvelopeInfoAdapter(@Nullable List data) {
        super(data);
        mGrabbedInfos = data;
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new RedEnvelopeGrabbedInfoItemViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_envelope_grabbed_info, parent, false));
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // These casts hold only while every list item is a RedEnvelopeGrabInfo and every holder
        // comes from onCreateDefViewHolder.
        bindItem((RedEnvelopeGrabbedInfoItemViewHolder) holder, (RedEnvelopeGrabInfo)item);
    }

    protected void bindItem(RedEnvelopeGrabbedInfoItemViewHolder holder, RedEnvelopeGrabInfo item) {
        ViewLoadOptions viewLoadOptions = ViewLoadOptions.create().setUserId(item.mUserId).setDomainId(item.mDomainId).setTextView(holder.nameView);
        viewLoadOptions.setContent(sourceId);
        ShowNameHelper.setDisplayName(viewLoadOptions);
        // The grab time is formatted with the time pattern DateUtils reports for the application
        // context.
        holder.timeView.setText(DateUtils.formatTime(item.mGrabTime, DateUtils.getTimeFormat(AtworkApplication.baseContext)));
        holder.moneyView.setText(RedEnvelopeHelper.formatMoney(item.mMoney));

        AvatarUtil.loadAvatarWithDomain(holder.avatarView, item.mUserId, item.mDomainId, false, true);

        // Both branches set visibility because rows are recycled; without the GONE branch, a row
        // reused from a best-luck entry would keep showing the crown.
        if(item.mBestLuck) {
            holder.crownView.setVisibility(View.VISIBLE);
        } else {
            holder.crownView.setVisibility(View.GONE);
        }
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public static class RedEnvelopeGrabbedInfoItemViewHolder extends BaseViewHolder {

        public ImageView avatarView;

        public TextView nameView;

        public TextView timeView;

        public TextView moneyView;

        public TextView crownView;

        public RedEnvelopeGrabbedInfoItemViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            crownView = (TextView) itemView.findViewById(R.id.tv_the_crown);
        }
    }
}
