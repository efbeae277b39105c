/*
 * A floating notice that previews an incoming message and is meant to be placed in a window
 * through WindowManager. showMessage sends voice messages, bing text messages and all other chat
 * messages to three branches. Each branch lets BingRoomManager.showSenderView fill the title from
 * the sender and sets the preview text or voice duration. onTouchEvent handles the whole gesture
 * itself: a release within 5 px of the press fires the stored click listener once, and an upward
 * drag of more than 10 px clears the notice through BingRoomManager, as the close button also
 * does. setOnClickListener is overridden so that clicks come only from this tap detection.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;

public class BingNoticeFloatWindow extends FrameLayout {
    /**
     * Taken from the application context; onTouchEvent reads the screen size from it.
     */
    WindowManager mWindowManager;

    private TextView mTvTitle;
    private TextView contentText;
    private TextView voiceText;
    private ImageView closeButton;
    /**
     * Position inside this view at ACTION_DOWN, as reported by getX and getY.
     */
    private float touchDownX, touchDownY;
    /**
     * Current pointer position on screen, shifted up by the status bar height.
     */
    private float rawX, rawY;
    /**
     * The shifted screen position saved at ACTION_DOWN, which the ACTION_UP tests compare against.
     */
    private float downRawX, downRawY;
    Handler mHandler;
    Context mContext;


    public BingNoticeFloatWindow(Context context) {
        super(context);

        mContext = context;

        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());

        initView();
    }

    private void initView() {
        // Inflating into this view with a parent returns that parent, so v is this view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.component_new_bing_float, this);
        mTvTitle = (TextView) v.findViewById(R.id.tv_title_label);
        contentText = (TextView) v.findViewById(R.id.tv_content);
        voiceText = (TextView) v.findViewById(R.id.tv_voice);
        closeButton = (ImageView) v.findViewById(R.id.iv_cancel);
        v.setOnClickListener(clickListener);

        closeButton.setOnClickListener((view) -> BingRoomManager.getInstance().clearFloatingNotice());
    }


    /**
     * Window layout parameters handed in through setParams.
     */
    WindowManager.LayoutParams layoutParams;

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Both the voice branch and the other branch set the visibility of the content and voice
     * labels, so a view that showed one kind of message shows the next kind correctly.
     */
    public void showMessage(ChatPostMessage postMessage) {

        if (postMessage instanceof BingVoiceMessage) {
            showVoiceMessage((BingVoiceMessage) postMessage);
        } else {

            contentText.setVisibility(VISIBLE);

            voiceText.setVisibility(GONE);


            if (postMessage instanceof BingTextMessage) {
                showBingTextMessage(postMessage);
            } else {
                showChatMessage(postMessage);
            }
        }

    }

    /**
     * A TextChatMessage that mentions the current user gets the "at" title in the highlight
     * colour. Any other message gets its title from the sender through showSenderView, using the
     * reply title text.
     */
    private void showChatMessage(ChatPostMessage postMessage) {
        boolean isAtMeMessageInText = false;

        if (postMessage instanceof TextChatMessage) {
            TextChatMessage textMessage = (TextChatMessage) postMessage;
            isAtMeMessageInText = textMessage.isAtMe(AtworkApplication.baseContext);
        }

        if (isAtMeMessageInText) {
            mTvTitle.setText(R.string.at);
            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication
                    .baseContext, R.color.common_message_num_bg));
        } else {
            // The recipient id is passed as content only when the message went to a Discussion;
            // otherwise null is passed.
            String orgId = ParticipantType.Discussion == postMessage.mToType ? postMessage.to : null;

            ViewLoadOptions viewLoadOptions = ViewLoadOptions.create()
                    .setTextView(mTvTitle)
                    .setUserId(postMessage.from)
                    .setDomainId(postMessage.mFromDomain)
                    .setContent(orgId)
                    .setExtra(mContext.getString(R.string.bing_reply_receive_title));

            BingRoomManager.getInstance().showSenderView(viewLoadOptions);


            mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication
                    .baseContext, R.color.light_black));
        }

        // getPreviewLabel returns an empty string for types it does not cover, so the content line
        // may be blank.
        String content = BingMessageUtil.getPreviewLabel(postMessage);

        contentText.setText(content);
    }


    private void showBingTextMessage(ChatPostMessage postMessage) {
        BingTextMessage textMessage = (BingTextMessage) postMessage;


        // Unlike chat messages, bing text messages pass their discussion id and the bing message
        // title text.
        ViewLoadOptions viewLoadOptions = ViewLoadOptions.create()
                .setTextView(mTvTitle)
                .setUserId(postMessage.from)
                .setDomainId(postMessage.mFromDomain)
                .setContent(textMessage.getDiscussionId())
                .setExtra(mContext.getString(R.string.bing_msg_receive_title));

        BingRoomManager.getInstance().showSenderView(viewLoadOptions);

        contentText.setText(textMessage.mContent);

        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication
                .baseContext, R.color.light_black));

    }


    private void showVoiceMessage(BingVoiceMessage postMessage) {


        contentText.setVisibility(GONE);

        voiceText.setVisibility(VISIBLE);


        ViewLoadOptions viewLoadOptions = ViewLoadOptions.create()
                .setTextView(mTvTitle)
                .setUserId(postMessage.from)
                .setDomainId(postMessage.mFromDomain)
                .setContent(postMessage.getDiscussionId())
                .setExtra(mContext.getString(R.string.bing_msg_receive_title));

        BingRoomManager.getInstance().showSenderView(viewLoadOptions);

        // The label shows the message's own duration text rather than a formatted number.
        voiceText.setText(postMessage.getShowDuration());

        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication
                .baseContext, R.color.light_black));

    }

    /**
     * Set after the first tap, so every later touch is swallowed and the click listener runs at
     * most once per instance.
     */
    private boolean clicked;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (clicked) {
            return true;
        }

        // The top of the visible frame is taken as the status bar height, and subtracting it puts
        // the press and release positions on the same vertical basis.
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        int statusBar = rect.top;
        Log.d("BingNoticeFloatWindow", "statusBar: " + statusBar);
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        // Computed before the switch for every action, so ACTION_UP compares its own release
        // position.
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBar;


        Log.i("onTouchEvent", "x: " + rawX + ", y: " + rawY);


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                downRawX = rawX;
                downRawY = rawY;

                Log.i("ACTION_DOWN", "mXInView: " + touchDownX + ", mTouchStartY: " + touchDownY);
                break;

            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBar;
                Log.i("ACTION_MOVE", "mXInScreen: " + rawX + ", mYInScreen: " + rawY + ", mXInView: " + touchDownX + ", mYInView: " + touchDownY);

                break;
            case MotionEvent.ACTION_UP:

                // A tap needs less than 5 px of travel on both axes, e.g. press at (100, 200) and
                // release at (103, 198); clicked is set only when a listener is present.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);

                        clicked = true;

                        Log.i("BingNoticeFloatWindow", "click floating window");

                    }
                } else {
                    // Otherwise the release x snaps to the nearer screen edge, e.g. with width
                    // 1080 a release at 700 becomes 1080.
                    if (rawX < screenWidth / 2) {
                        rawX = 0;
                    } else {
                        rawX = screenWidth;
                    }

                }

                // an upward swipe dismisses the notice
                if (BingNoticeFloatWindow.SLIDE_THRESHOLD < downRawY - rawY) {
                    // With a press at y 300 and release at y 280 the rise is 20, above the 10 px
                    // threshold; a tap moves under 5 px, so it can never also clear the notice.
                    BingRoomManager.getInstance().clearFloatingNotice();
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps the whole gesture stream coming to this view.
        return true;
    }

    private static final float SLIDE_THRESHOLD = 10f;

    /**
     * The listener is only stored, not registered as a normal view click, so it fires only from
     * the tap test in onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    private OnClickListener clickListener;

}
