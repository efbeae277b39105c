/*
 * Shows one member of a discussion in the chat info screen, with an avatar, a name and an optional
 * remove control. bind sets the item and whether the remove control is visible, and
 * AvatarDisplayHelper fills the avatar and name. A tap on the remove control goes to the
 * DiscussionActionListener that was set through setAddOrRemoveListener.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;

public class ChatInfoContactItemView extends RelativeLayout {

    private ImageView avatarView;

    private TextView nameView;

    private View removeView;

    private ShowListItem item;

    private LoadingDialog2 progressDialogHelper;
    /**
     * Gets deleteMember calls from the remove control. It must be set before the control can be
     * tapped.
     */
    private ChatInfoFragment.DiscussionActionListener addOrRemoveListener;


    public ChatInfoContactItemView(Context context) {
        super(context);
        initView();
        registerListener();
    }

    /**
     * The lambda reads item and the listener when the click happens, not when it is registered. A
     * later bind or setter call therefore takes effect without registering again. Taps that
     * ClickUtils.isFastClick(3000) reports as fast are dropped, so repeated taps do not send
     * duplicate deletes.
     */
    private void registerListener() {
        removeView.setOnClickListener(v -> {
            if(ClickUtils.isFastClick(3000)) {
                return;
            }
            addOrRemoveListener.deleteMember(item);
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_info_user_list, this);
        avatarView = (ImageView) view.findViewById(R.id.user_list_avatar);
        nameView = (TextView) view.findViewById(R.id.user_list_name);
        removeView = view.findViewById(R.id.user_remove);
    }

    /**
     * isDelete only switches the remove control between VISIBLE and GONE. Showing that control is
     * what makes deletion possible from this row.
     */
    public void bind(ShowListItem item, boolean isDelete){
        this.item = item;
        if (isDelete) {
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }

        //刷新好友头像和名称
        AvatarDisplayHelper.setItemAvatar(avatarView, nameView, this.item, false, true);
    }

    public ChatInfoFragment.DiscussionActionListener getAddOrRemoveListener() {
        return addOrRemoveListener;
    }

    public void setAddOrRemoveListener(ChatInfoFragment.DiscussionActionListener addOrRemoveListener) {
        this.addOrRemoveListener = addOrRemoveListener;
    }

    public void setProgressDialogHelper(LoadingDialog2 progressDialogHelper) {
        this.progressDialogHelper = progressDialogHelper;
    }
}
