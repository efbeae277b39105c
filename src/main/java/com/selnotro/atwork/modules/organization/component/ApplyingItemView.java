/*
 * Draws one organization row: an avatar from the record's domainId, the name, a formatted sort
 * time, a content line and a count badge for pending user ids. The constructors inflate the row
 * layout and look up its child views once. bindData then fills them from a SortableContent, and
 * can be called again on the same view when a list recycles it.
 */
package com.selnotro.atwork.modules.organization.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.NewMessageTipView;
import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.ImageLoaderHelper;

public class ApplyingItemView extends RelativeLayout {
    private ImageView avatarView;
    private TextView titleText;
    private TextView lastMessageText;
    private TextView timeText;
    private NewMessageTipView newMessageTip;
    private View rootLayout;

    public ApplyingItemView(Context context) {
        super(context);
        initViews();
    }

    public ApplyingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this RelativeLayout, so
        // the lookups below search inside it.
        View view = inflater.inflate(R.layout.list_item_applying_org, this);
        rootLayout = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.chat_item_avatar);
        titleText = (TextView) view.findViewById(R.id.chat_item_title);
        lastMessageText = (TextView) view.findViewById(R.id.chat_item_last_message);
        timeText = (TextView) view.findViewById(R.id.chat_item_time);
        newMessageTip = (NewMessageTipView) view.findViewById(R.id.chat_item_new_messages_count);
    }

    public void bindData(SortableContent applyingOrgItem) {
        ImageLoaderHelper.displayMedia(applyingOrgItem.domainId, avatarView, ImageLoaderHelper.createOrgIconOptions());
        titleText.setText(applyingOrgItem.mOrgName + "");
        // A sortTime of 0 or below leaves the time blank, and only positive values go through
        // DateFormatter.
        String timeStr = (applyingOrgItem.sortTime > 0) ? DateFormatter.formatTime(AtworkApplication.baseContext, applyingOrgItem.sortTime) : "";
        timeText.setText(timeStr);

        // When the content equals the localized no-applying text, ignoring case, it is shown as
        // is; any other content goes through ChatHelper.showContent.
        if (applyingOrgItem.mContent.equalsIgnoreCase(getContext().getString(R.string.no_applying))) {
            lastMessageText.setText(applyingOrgItem.mContent);
        } else {
            ChatHelper.showContent(lastMessageText, applyingOrgItem.mContent);
        }

        // The badge is hidden when userIds is null or empty; with three ids it is shown with the
        // number 3.
        if (applyingOrgItem.userIds != null && applyingOrgItem.userIds.size() > 0) {
            newMessageTip.setVisibility(View.VISIBLE);
        } else {
            newMessageTip.setVisibility(View.GONE);
        }

        newMessageTip.showNumberTip(applyingOrgItem.userIds != null ? applyingOrgItem.userIds.size() : 0);
    }
}
