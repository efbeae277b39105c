/*
 * Renders each BingRoom as one row of a RecyclerView list through BaseQuickAdapter.
 * onCreateDefViewHolder inflates item_bing_in_list, the view holder looks up its child views once,
 * and convert hands each room to bindRoom. bindRoom runs a fixed set of helpers: confirm state
 * (background, icon, badge, reply text), sender title, text or voice content, link/attachment/star
 * icons, delivery time, and the confirm summary or own-confirm icon. Holders are recycled, so a
 * view a branch leaves unset keeps its state from an earlier room. sortAndSetData orders rooms
 * newest first before handing them to the adapter.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.utils.DateFormatter;

import java.util.Collections;
import java.util.List;

public class BingListAdapter extends BaseQuickAdapter<BingRoom, BingListAdapter.BingRoomViewHolder> {

    /**
     * Used for string and color lookups and passed to the room's confirm-status and sender checks;
     * set once by the constructor.
     */
    public Context mContext;


    public BingListAdapter(Context mContext, List<BingRoom> bingRooms) {
        super(bingRooms);
        this.mContext = mContext;
    }

    @Override
    protected BingRoomViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BingRoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bing_in_list, parent, false));
    }

    @Override
    protected void convert(BingRoomViewHolder holder, BingRoom room) {
        bindRoom(holder, room);
    }

    /**
     * Fills every part of one row from room, and runs again each time a recycled holder is bound
     * to another room.
     */
    protected void bindRoom(BingRoomViewHolder holder, BingRoom room) {
        //UI根据是否确认的状态 初始化
        bindConfirmStatus(holder, room);

        //标题
        ViewLoadOptions viewLoadOptions = ViewLoadOptions.create()
                .setTextView(holder.mTvTitle)
                .setUserId(room.mFromUserId)
                .setDomainId(room.mFromUserDomain)
                .setContent(room.mToId)
                .setExtra(mContext.getString(R.string.bing_msg_receive_title));
        // showSenderView gets the title TextView together with the sender id, domain, mToId and
        // the received-title string, and it alone fills mTvTitle.
        BingRoomManager.getInstance().showSenderView(viewLoadOptions);

        //内容 文字/语音
        bindContent(holder, room);

        //附件信息
        ViewUtils.setVisible(holder.linkIcon, !CollectionUtil.isEmpty(room.mLinkList));
        // Each icon shows only when its list is non-empty or the room is marked favorite, so a
        // recycled row drops icons that belonged to the previous room.
        ViewUtils.setVisible(holder.attachIcon, !CollectionUtil.isEmpty(room.mAttachList));
        ViewUtils.setVisible(holder.starIcon, room.mIsFavorite);


        //发布时间
        holder.timeText.setText(DateFormatter.formatTime(mContext, room.mDeliveryTime));

        //fyi情况的处理
        bindConfirmInfo(holder, room);

    }


    /**
     * Text rooms show mContent, and voice rooms show the duration followed by a double-quote mark
     * (mDuration 12 gives 12"). Any other type leaves both views as they were last bound.
     */
    private void bindContent(BingRoomViewHolder holder, BingRoom room) {

        if (BingType.TEXT == room.mBingType) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.voiceText.setVisibility(View.GONE);
            holder.contentText.setText(room.mContent);

        } else if (BingType.VOICE == room.mBingType) {
            holder.contentText.setVisibility(View.GONE);
            holder.voiceText.setVisibility(View.VISIBLE);
            holder.voiceText.setText(room.mDuration + "\"");
        }

    }

    /**
     * Sets the row background, the UnreadImageView icon and badge, and the reply line from the
     * room's confirm status as seen by the current user.
     */
    private void bindConfirmStatus(BingRoomViewHolder holder, BingRoom room) {

        // An unconfirmed room gets the yellow background, the confirm icon, no badge and the blue
        // confirm prompt, and it skips the reply counts entirely.
        if (BingRoom.ConfirmStatus.NOT_CONFIRMED == room.getConfirmStatus(mContext)) {
            holder.mRlRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bing_un_confirm_yellow));
            holder.unreadImageView.setIcon(R.mipmap.icon_bing_confirm_in_list);
            holder.unreadImageView.hideBadge();
            holder.replyInfoText.setTextColor(ContextCompat.getColor(mContext, R.color.common_blue_bg));
            holder.replyInfoText.setVisibility(View.VISIBLE);
            holder.atText.setVisibility(View.GONE);
            holder.replyInfoText.setText(R.string.confirm_received);


        } else {
            holder.mRlRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.unreadImageView.setIcon(R.mipmap.icon_bing_reply);
            holder.replyInfoText.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));

            // Refused users are checked before read users, so a room with both shows the refused
            // count with a badge. For example, 3 ids in mRefusedUserIds format bing_new_reply with
            // 3. Urgent rooms also show atText.
            if (room.hasRefusedUsers()) {
                holder.unreadImageView.showBadge();

                if (room.mIsUrgent) {

                    holder.replyInfoText.setVisibility(View.VISIBLE);
                    holder.atText.setVisibility(View.VISIBLE);

                } else {

                    holder.replyInfoText.setVisibility(View.VISIBLE);
                    holder.atText.setVisibility(View.GONE);

                }

                String string = mContext.getString(R.string.bing_new_reply, room.mRefusedUserIds.size());
                holder.replyInfoText.setText(string);

            } else if (room.hasReadUsers()) {
                holder.replyInfoText.setVisibility(View.VISIBLE);
                holder.atText.setVisibility(View.GONE);
                holder.unreadImageView.hideBadge();
                holder.replyInfoText.setText(mContext.getString(R.string.bing_reply_sum, room.mReadUserIds.size()));

            } else {
                holder.replyInfoText.setVisibility(View.VISIBLE);
                holder.atText.setVisibility(View.GONE);
                holder.unreadImageView.hideBadge();
                holder.replyInfoText.setText(R.string.bing_click_to_reply);
            }

        }


    }

    /**
     * Rooms sent by the current user show the confirm summary and hide the own-confirm icon. Rooms
     * from others hide the summary and show the own-confirm icon only when their status is
     * CONFIRMED.
     */
    private void bindConfirmInfo(BingRoomViewHolder holder, BingRoom room) {
        if (room.isFromSelf(mContext)) {
            holder.confirmInfoText.setVisibility(View.VISIBLE);
            if (room.isAllConfirmed()) {
                holder.confirmInfoText.setText(R.string.bing_all_confirm);
                holder.confirmInfoText.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            } else {
                // Example: getUnconfirmedCount of 4 formats bing_not_confirm_sum with 4 and colors
                // it blue. A fully confirmed room shows the all-confirmed text in light black.
                holder.confirmInfoText.setText(mContext.getString(R.string.bing_not_confirm_sum, room.getUnconfirmedCount()));
                holder.confirmInfoText.setTextColor(ContextCompat.getColor(mContext, R.color.common_blue_bg));

            }

            setSelfConfirmVisible(holder, View.GONE);

        } else {

            int visibility = View.GONE;
            if (BingRoom.ConfirmStatus.CONFIRMED == room.getConfirmStatus(mContext)) {
                visibility = View.VISIBLE;
            }
            setSelfConfirmVisible(holder, visibility);
            holder.confirmInfoText.setVisibility(View.GONE);

        }
    }


    /**
     * Sizes statusRightLayout to leave room for selfConfirmIcon. Suppose 20dp converts to 40px and
     * the icon measures 48px: a visible icon gives 88px, and a hidden one gives the 15dp width.
     */
    private void setSelfConfirmVisible(BingRoomViewHolder holder, int visibility) {
        holder.selfConfirmIcon.setVisibility(visibility);
        int width;

        if (visibility == View.VISIBLE || View.INVISIBLE == visibility) {
            // The icon reports width 0 before it has been laid out, for example on a row's first
            // bind, so a fixed 192 pixels plus 20dp is used instead.
            if (holder.selfConfirmIcon.getWidth() != 0)
                width = holder.selfConfirmIcon.getWidth() + DensityUtil.dip2px(AtworkApplication.baseContext, 20);
            else
                width = DensityUtil.dip2px(AtworkApplication.baseContext, 20) + 192;
        } else
            width = DensityUtil.dip2px(AtworkApplication.baseContext, 15);


        ViewUtils.setWidth(holder.statusRightLayout, width);


    }


    /**
     * sort
     */
    public void sortAndSetData(List<BingRoom> list) {
        // Sorts the caller's list in place, newest delivery time first; the arguments to
        // compare are swapped to reverse the order.
        Collections.sort(list, (o1, o2) -> DateUtils.compare(o2.mDeliveryTime, o1.mDeliveryTime));
        this.setNewData(list);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated so each bind reuses
     * them.
     */
    public static class BingRoomViewHolder extends BaseViewHolder {
        private RelativeLayout mRlRoot;
        public ImageView avatarView;
        public UnreadImageView unreadImageView;
        public TextView mTvTitle;
        public LinearLayout statusRightLayout;
        public TextView replyInfoText;
        public TextView contentText;
        public TextView voiceText;

        public ImageView linkIcon;
        public ImageView attachIcon;
        public ImageView starIcon;
        public TextView timeText;
        public TextView atText;

        public TextView confirmInfoText;
        public ImageView selfConfirmIcon;

        public BingRoomViewHolder(View view) {
            super(view);

            mRlRoot = view.findViewById(R.id.rl_root);
            avatarView = view.findViewById(R.id.iv_avatar);
            mTvTitle = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            voiceText = view.findViewById(R.id.tv_voice);

            linkIcon = view.findViewById(R.id.iv_link);
            attachIcon = view.findViewById(R.id.iv_attach);
            starIcon = view.findViewById(R.id.iv_star);
            timeText = view.findViewById(R.id.tv_time);
            replyInfoText = view.findViewById(R.id.tv_reply_info);
            atText = view.findViewById(R.id.tv_at);

            confirmInfoText = view.findViewById(R.id.tv_confirm_info);
            statusRightLayout = view.findViewById(R.id.ll_status_rightest);
            selfConfirmIcon = view.findViewById(R.id.iv_self_confirm);

            unreadImageView = view.findViewById(R.id.v_unread_imageview);



        }



    }
}
