/*
 * A drop-down filter with three choices, all, sent and received, that wraps itself in a
 * PopupWindow. The constructor inflates the rows, wires their clicks and then builds the popup
 * around this view. A row click reports its label and index (0, 1 or 2) to the item listener,
 * moves the highlight and dismisses the popup. Every dismissal, whatever the cause, reaches the
 * optional dismiss listener. toggleAtAnchor opens the popup under an anchor view with its height
 * capped to the room below, or closes it if it is already showing. setFilterMode marks a choice
 * with the same index and does not notify.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;

public class SendOrReceiveFilterPopup extends RelativeLayout {

    private Context mContext;

    /**
     * Built in setupPopupWindow with this view as its content.
     */
    private PopupWindow popupWindow;

    private View mLayout;
    private View allItem;
    private TextView allText;
    private ImageView allIcon;
    private View sendItem;
    private TextView sendText;
    private ImageView sendIcon;
    private View receiveItem;
    private TextView receiveText;
    private ImageView receiveIcon;


    private PopUpView.OnPopItemClickListener itemClickListener;

    public SendOrReceiveFilterPopup(Context context) {
        super(context);
        mContext = context;
        initView();
        setupPopupWindow();
    }

    private void setupPopupWindow() {
        // Full width, with the height taken from the content.
        popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With a background set and outside-touchable and focusable enabled, a touch outside the
        // popup or the back key dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);


        // This runs for every way the popup closes: a row click, a tap on the container, an
        // outside touch or a toggle.
        popupWindow.setOnDismissListener(() -> {

            if (null != dismissListener) {
                dismissListener.onPopupDismiss();
            }


        });


    }




    public PopupWindow getPopupWindow() {
        return popupWindow;
    }


    private void initView() {
        View viewRoot = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.component_filter_send_or_received_popup, this);

        mLayout = viewRoot.findViewById(R.id.view_layout);

        // A tap on the container outside the rows closes the popup.
        mLayout.setOnClickListener((v) -> dismiss());


        allItem = mLayout.findViewById(R.id.rl_all_item);
        allText = (TextView) allItem.findViewById(R.id.tv_all_item);
        allIcon = (ImageView) allItem.findViewById(R.id.iv_all_selected_icon);

        sendItem = mLayout.findViewById(R.id.rl_send_item);
        sendText = (TextView) sendItem.findViewById(R.id.tv_send_item);
        sendIcon = (ImageView) sendItem.findViewById(R.id.iv_send_selected_icon);

        receiveItem = mLayout.findViewById(R.id.rl_receive_item);
        receiveText = (TextView) receiveItem.findViewById(R.id.tv_receive_item);
        receiveIcon = (ImageView) receiveItem.findViewById(R.id.iv_receive_selected_icon);


        // Must run after all row views have been found, because the listeners use them.
        registerListener();
    }

    public void setPopItemOnClickListener(PopUpView.OnPopItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setFilterMode(BingSecondFilter bingSecondFilter) {

        // ALL maps to 0, SEND maps to 1, and anything else, including null, maps to 2, matching
        // the indexes the row clicks report.
        final int mode = BingSecondFilter.ALL == bingSecondFilter ? 0 :
                BingSecondFilter.SEND == bingSecondFilter ? 1 : 2;
        updateFilterMode(mode);
    }

    /**
     * A call while the popup is showing closes it; otherwise the popup opens under the anchor.
     */
    public void toggleAtAnchor(View anchorView) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // y is the anchor's bottom edge in window coordinates; with top 200, height 100 and a
            // 1920 px screen, the list may grow to 1620 px.
            int y = location[1] + anchorView.getHeight();
            int h = ScreenUtil.getScreenHeight(AtworkApplication.baseContext) - y;

            ViewUtils.setMaxHeight(mLayout, h);
            PopupUtil.showAsDropDown(popupWindow, anchorView, 0, 0, 0);
        }

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Each row calls itemClickListener with no null check, so setPopItemOnClickListener must be
     * called before a row can be clicked. The listener hears about the choice before the highlight
     * moves and the popup closes.
     */
    private void registerListener() {
        allItem.setOnClickListener((v) -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.all), 0);
            updateFilterMode(0);
            dismiss();
        });

        sendItem.setOnClickListener((v) -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.from_sending), 1);
            updateFilterMode(1);
            dismiss();
        });

        receiveItem.setOnClickListener((v) -> {
            itemClickListener.onPopItemClick(mContext.getString(R.string.from_receiving), 2);
            updateFilterMode(2);
            dismiss();
        });
    }


    /**
     * The chosen row gets the focus colour and a visible check icon, and the other two get the
     * default colour with their icons gone; any mode other than 0 or 1 selects the received row.
     */
    private void updateFilterMode(int mode) {

        int colorFocus = ContextCompat.getColor(getContext(), R.color.common_blue_bg);

        int colorDefault = ContextCompat.getColor(getContext(), R.color.dropbox_common_text_color);

        if (mode == 0) {

            allText.setTextColor(colorFocus);
            sendText.setTextColor(colorDefault);
            receiveText.setTextColor(colorDefault);

            allIcon.setVisibility(VISIBLE);
            sendIcon.setVisibility(GONE);
            receiveIcon.setVisibility(GONE);

        } else if (1 == mode) {

            allText.setTextColor(colorDefault);
            sendText.setTextColor(colorFocus);
            receiveText.setTextColor(colorDefault);

            allIcon.setVisibility(GONE);
            sendIcon.setVisibility(VISIBLE);
            receiveIcon.setVisibility(GONE);
        } else {
            allText.setTextColor(colorDefault);
            sendText.setTextColor(colorDefault);
            receiveText.setTextColor(colorFocus);

            allIcon.setVisibility(GONE);
            sendIcon.setVisibility(GONE);
            receiveIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Called from the popup's own dismiss listener after any dismissal.
     */
    public interface OnPopupDismissListener{

        void onPopupDismiss();
    }

    private OnPopupDismissListener dismissListener;

    public void setOnPopupDismissListener(final OnPopupDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
