/*
 * Renders an incoming text message in the left chat layout: linkified content, an optional
 * translation beneath it, and an emergency confirmation button. The constructor inflates the
 * layout, wires click and long-click handlers onto the content container, body text and
 * translation text, and then creates a per-view UUID that is sent with text clicks. bindMessage
 * stores the message and fills in the content, the translation area and the alignment, while the
 * base class reaches the views and the message through the getter overrides. Taps clear and long
 * presses set a suppress-click flag on the shared ChatTextManager before selection toggling or
 * listener dispatch.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.message.model.EmergencyMessageConfirmRequest;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.chat.helper.ChatTextUtil;
import com.selnotro.atwork.modules.chat.helper.TranslateUtil;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.chat.helper.EmergencyMessageHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.theme.manager.ThemeColors;

import java.util.UUID;

public class LeftTextChatItemView extends LeftBasicUserChatItemView {

	private TextView contentView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView subTitleView;
	private LinearLayout contentLayout;
	private TextView translateView;
	private View dividerView;
	private TextView translateSourceView;
	private ImageView selectView;
	private MessageSourceView messageSourceView;
	private TextView confirmEmergencyView;
	/**
	 * Held as the base type so that an UnknownChatMessage can also be bound; casts to
	 * TextChatMessage happen only where a text message is needed.
	 */
	private ChatPostMessage message;
	/**
	 * Random per instance, made once in the constructor, and passed to onTextClick together with
	 * the message.
	 */
	private String uuid;

	@Override
	protected ImageView getAvatarView() {
		return avatarView;
	}

	@Override
	protected ImageView getSelectView() {
		return selectView;
	}

	@Override
	protected MessageSourceView getMessageSourceView() {
		return messageSourceView;
	}

	@Override
	protected TextView getNameView() {
		return nameView;
	}

	@Override
	protected TextView getSubTitleView() {
		return subTitleView;
	}

	@Override
	protected TextView getConfirmEmergencyView() {
		return confirmEmergencyView;
	}

	@Override
	protected ChatPostMessage getMessage() {
		return message;
	}


	public LeftTextChatItemView(Context context) {
		super(context);
		// initView must come before registerListener because every handler attaches to a view that
		// inflation creates.
		initView();
		registerListener();


		uuid = UUID.randomUUID().toString();

	}

	@Override
	protected void registerListener() {
		super.registerListener();

		bindClicks();
		bindLongClicks();

		confirmEmergencyView.setOnClickListener((v) -> {
			confirmEmergency();
		});
	}

	private void confirmEmergency() {
		// An already-confirmed message does nothing here, so repeated taps send no second request;
		// otherwise the request carries the delivery id, sender, org id and emergency plan id with
		// type SERVE_NO.
		if (!message.isEmergencyConfirmed()) {
			EmergencyMessageConfirmRequest request = EmergencyMessageConfirmRequest.newRequest()
					.setDeliveryId(message.deliveryId)
					.setFrom(message.from)
					.setOrgId(message.mOrgId)
					.setType(EmergencyMessageConfirmRequest.Type.SERVE_NO)
					.setPlanId(message.mEmergencyInfo.mPlanId);

			// The dialog stays up for the whole request and is dismissed in both the success and
			// the fail callbacks.
			LoadingDialog2 loadingDialog = new LoadingDialog2(getContext());
			loadingDialog.show();
			MessageApi.postEmergencyConfirm(getContext(), request, new ApiSuccessCallback() {
				@Override
				public void onSuccess() {
					loadingDialog.dismiss();
					// The cast assumes the bound message is a TextChatMessage.
					EmergencyMessageHelper.confirmEmergencyMessage((TextChatMessage) message);
				}

				@Override
				public void fail(int type,String errorMsg) {
					loadingDialog.dismiss();
					ErrorHandleUtil.handleError(type,errorMsg);
				}
			});
		}
	}

	private void bindLongClicks() {
		// All three views share one handler so that a long press anywhere on the bubble, its text
		// or its translation acts the same way.
		contentLayout.setOnLongClickListener(v -> onItemLongClick());


		contentView.setOnLongClickListener(v -> onItemLongClick());

		translateView.setOnLongClickListener(v -> onItemLongClick());

	}

	private void bindClicks() {
		contentLayout.setOnClickListener(v -> onItemClick());

		contentView.setOnClickListener(v -> onItemClick());

		translateView.setOnClickListener(v -> onItemClick());

	}

	private void onItemClick() {
		// Clears the shared suppress-click flag that onItemLongClick sets to true.
		ChatTextManager.getDefaultInstance().setSuppressClick(false);

		if(selectMode){
			message.select = !message.select;
			select(message.select);
		}else{
			// Only a TextChatMessage reaches the listener, so outside select mode a tap on an
			// unknown message does nothing.
			if(message instanceof TextChatMessage && chatItemClickListener != null) {

				chatItemClickListener.onTextClick((TextChatMessage)message, uuid);
			}
		}
	}

	private boolean onItemLongClick() {

		// The flag is raised before the select-mode check, so it is set even when the long press
		// is not consumed.
		ChatTextManager.getDefaultInstance().setSuppressClick(true);

		// When this returns false in select mode, Android performs a click on release, and that
		// click toggles the selection.
		if(!this.selectMode){
			chatItemLongClickListener.onChatItemLongClick(this.message);

			return true;
		}

		return false;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_left_text_message, this);

		avatarView = (ImageView) view.findViewById(R.id.chat_left_text_avatar);
		nameView = (TextView) view.findViewById(R.id.chat_left_text_username);
		subTitleView = (TextView) view.findViewById(R.id.chat_left_text_sub_title);
		contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_left_content);
		contentView = (TextView) view.findViewById(R.id.chat_left_text_content);
		translateView = (TextView) view.findViewById(R.id.chat_left_text_translate);
		dividerView = view.findViewById(R.id.v_line);
		translateSourceView = (TextView) view.findViewById(R.id.tv_translate_source);
		selectView = (ImageView) view.findViewById(R.id.left_text_select);
		// The selection marker starts hidden, and the base class reaches it through getSelectView.
		selectView.setVisibility(View.GONE);

		// Runs on the still-empty view at inflation, while the link spans for bound text come from
		// ChatTextManager.linkify in bindMessage.
		Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		contentView.setTextColor(ThemeColors.getPrimaryTextColor());

		messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);

		confirmEmergencyView = (TextView) view.findViewById(R.id.tv_confirm_emergency);
	}

	@Override
	protected void adjustWidth(ChatPostMessage message) {
		super.adjustWidth(message);
		// Emergency messages stretch the bubble to full row width and others wrap their content;
		// both branches assign the width, so a value from an earlier message never carries over.
		if (message.isEmergency()) {
			contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public void bindMessage(ChatPostMessage chatMessage) {
		super.bindMessage(chatMessage);
		this.message = chatMessage;

		// An UnknownChatMessage shows a placeholder string with the translation hidden, centred unless
		// emergency, and any other type leaves the contentView text as it was.
		if (chatMessage instanceof TextChatMessage) {
			TextChatMessage textMessage = (TextChatMessage) chatMessage;
			// getShowText yields the display string, the same text updateGravity later measures
			// against the translation.
			String content = ChatTextUtil.getShowText(textMessage);

			contentView.setText(ChatTextManager.getDefaultInstance().linkify(getContext(), contentView, content));

			updateTranslate(textMessage);
			updateGravity(textMessage);
		}else if(chatMessage instanceof UnknownChatMessage){
			String content = AtworkApplication.getResourceString(R.string.unknown_message);

			contentView.setText(ChatTextManager.getDefaultInstance().linkify(getContext(), contentView, content));
			setTranslateVisible(false);
			contentLayout.setGravity(chatMessage.isEmergency() ? Gravity.LEFT : Gravity.CENTER);
		}
	}

	@Override
	protected void applyBackground() {
		super.applyBackground();

		// The left bubble image goes on the content container after the base background has been
		// applied.
		contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
	}

	private void updateTranslate(TextChatMessage message) {
		// Three states: while translating only the source line shows, as a progress label; a
		// non-empty result shows the divider, translation and source; otherwise, or when the
		// status is hidden, all three are hidden.
		if (message.isTranslateStatusVisible()) {
			if (message.isTranslating()) {
				showTranslating();
				translateSourceView.setText(R.string.text_translating);
			} else if(!StringUtils.isEmpty(message.getTranslatedResult())){
				setTranslateVisible(true);
				translateView.setText(message.getTranslatedResult());
				translateSourceView.setText(TranslateUtil.getTranslateSourceText(message));

				int translateLength = message.getTranslatedResult().length();
				int plainLength = ChatTextUtil.getShowText(message).length();
			}else {
				setTranslateVisible(false);
			}
		} else {
			setTranslateVisible(false);
		}
	}

	// left-aligned for emergency messages or a shown translation of differing length, centered otherwise
	private void updateGravity(TextChatMessage message) {

		boolean resultVisibleWithoutEmergency = !message.isEmergency();
		boolean visibleWithoutEmergency = message.isTranslateStatusVisible();
		boolean translating = message.isTranslating();
		boolean transLateCompleted = !StringUtils.isEmpty(message.getTranslatedResult());
		// The result length is compared against ChatTextUtil.getShowText, the same text fed to
		// contentView before parsing.
		boolean queryLanguageAlike = transLateCompleted && message.getTranslatedResult().length() == ChatTextUtil.getShowText(message).length();
		// A non-emergency message is centred if the status is hidden, translating, has no result,
		// or the result length matches the shown text. For example, "hello" (5) translated as
		// "hola!" (5) is centred, while "bonjour" (7) goes left. An emergency message is always
		// left.
		boolean resultContainerNeedJust = !(resultVisibleWithoutEmergency && (!visibleWithoutEmergency || translating || !transLateCompleted || queryLanguageAlike));
		if (resultContainerNeedJust) {
			contentLayout.setGravity(Gravity.LEFT);
		} else {
			contentLayout.setGravity(Gravity.CENTER);
		}
	}

	private void showTranslating() {
		// Unlike setTranslateVisible, this keeps the source line visible so it can carry the
		// translating label.
		ViewUtils.setVisible(dividerView, false);
		ViewUtils.setVisible(translateView, false);
		ViewUtils.setVisible(translateSourceView, true);
	}

	private void setTranslateVisible(boolean visible) {
		ViewUtils.setVisible(dividerView, visible);
		ViewUtils.setVisible(translateView, visible);
		ViewUtils.setVisible(translateSourceView, visible);
	}

}
