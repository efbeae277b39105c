/*
 * Chat bubble body for a red envelope message. It inflates its layout into itself, then
 * bindMessage fills a greeting line and a status line from the message. The status text depends on
 * the chat kind (one-to-one or discussion), whether the logged-in user sent the envelope, and the
 * snapped-up, expired and grabbed-amount state. A message that is neither kind of chat leaves the
 * status line with whatever text it already showed.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;

public class RedEnvelopeInChatView extends RelativeLayout{

    private TextView congratulationsView;

    private TextView handleView;

    /**
     * Both constructors inflate the children, so the text views exist before bindMessage is
     * called.
     */
    public RedEnvelopeInChatView(Context context) {
        super(context);

        initViews();
    }

    public RedEnvelopeInChatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, the layout is attached as children and the returned view is
        // this layout itself.
        View rootView = inflater.inflate(R.layout.component_red_envelope_in_chat, this);

        congratulationsView = (TextView) rootView.findViewById(R.id.tv_congratulations);
        handleView = (TextView) rootView.findViewById(R.id.tv_handle_red_envelope);

    }

    public void bindMessage(RedEnvelopeChatMessage message){
        // An empty remark falls back to the shared default greeting from RedEnvelopeHelper.
        if(StringUtils.isEmpty(message.mRemark)){
            congratulationsView.setText(RedEnvelopeHelper.getCongratulationsHint());
        }
        else {
            congratulationsView.setText(message.mRemark);
        }

        updateHandleText(message);
    }

    private void updateHandleText(RedEnvelopeChatMessage message) {
        // In a one-to-one chat the sender sees "grabbed" or the check text. The receiver sees
        // "grabbed", then "rolled back" if expired, else "click to gain", so the snapped-up state
        // takes priority over expiry.
        if(message.isFromUserChat()){

            if(User.isLoginUser(AtworkApplication.baseContext, message.from)){
                if(message.mSnappedUp) {
                    handleView.setText(R.string.red_envelope_had_been_grabbed);
                }
                else {
                    setViewClickCheckText(message);
                }
            }
            else {
                if (message.mSnappedUp) {
                    handleView.setText(R.string.red_envelope_had_been_grabbed);

                } else if(message.mRedEnvelopeExpired){
                    handleView.setText(R.string.red_envelope_had_rollback);
                }
                else {
                    handleView.setText(R.string.click_to_gain);
                }
            }

        } else if (message.isFromDiscussionChat()) {
            if(message.mSnappedUp){
                    handleView.setText(R.string.red_envelope_had_been_grabbed_out);
            }
            else if(0 >= message.mGrabbedMoney){
                if(message.mRedEnvelopeExpired){
                    handleView.setText(R.string.red_envelope_had_rollback);
                }
                else {
                    handleView.setText(R.string.click_to_gain);
                }
            }
            else {
                setViewClickCheckText(message);
            }
        }
    }

    private void setViewClickCheckText(RedEnvelopeChatMessage message) {
        if(RedEnvelopeHelper.isSelfSentInDiscussion(message)){
            handleView.setText(R.string.click_to_check);
        }
        else {
            handleView.setText(R.string.click_to_check);
        }
    }
}
