/*
 * Shows a full-screen translucent guide overlay that points at an icon with a line and a text. The
 * caller sets the icon and text through the two setters before the dialog shows; onViewCreated
 * applies them. A one-shot pre-draw listener then lines up the guide area or its line with the
 * icon's horizontal center. Tapping anywhere dismisses the overlay.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;

public class ChatListGuideDialogFragment extends BaseDialogFragment {

    /**
     * Both values are read only once, by updateViews from onViewCreated, so the setters must be
     * called before the view is created; later calls do not change the shown views.
     */
    private int iconRes = -1;
    private String guideTextValue = "";

    private LinearLayout guideArea;
    private View rootLayout;
    private View lineView;
    private UnreadImageView iconView;
    private TextView guideText;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a non-dialog light theme with no title bar, so the dialog window fills the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guide_page_chat_list, container, false);

        initViews(view);

        registerListener();


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        // The same color resource tints the status bar in setupStatusBar, so the backdrop looks
        // even across the whole screen.
        window.setBackgroundDrawableResource(R.color.transparent_70);

       updateViews();
    }


    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.rl_root);
        guideArea = view.findViewById(R.id.ll_guide_area);
        iconView = view.findViewById(R.id.iv_guide_icon);
        guideText = view.findViewById(R.id.tv_guide);
        lineView = view.findViewById(R.id.v_line);
    }

    private void registerListener() {
        // Taps on the guide's children reach this listener only if those children do not handle
        // the click themselves.
        rootLayout.setOnClickListener(v -> dismiss());

        guideArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs after layout, so positions are known; for example, an icon with left 80 and
                // width 40 has center 100.
                int iconCenterLeft = iconView.getLeft() + iconView.getWidth()/2;

                int guideLinearLayoutCenterLeft = guideArea.getLeft() + guideArea.getWidth()/2;

                // When the guide area's center is right of the icon's, the gap becomes its right
                // margin; for example, centers 160 and 100 give rightMargin 60.
                if (guideLinearLayoutCenterLeft > iconCenterLeft) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideArea.getLayoutParams();

                    layoutParams.rightMargin = guideLinearLayoutCenterLeft - iconCenterLeft;

                    guideArea.setLayoutParams(layoutParams);
                } else if (guideLinearLayoutCenterLeft < iconCenterLeft){
                    // When the area's center is left of the icon's, the line drops its gravity and
                    // is pushed right by the gap; for example, line left 20 and centers 150 and
                    // 200 give leftMargin 70.
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lineView.getLayoutParams();

                    layoutParams1.gravity = Gravity.NO_GRAVITY;

                    layoutParams1.leftMargin = lineView.getLeft() + iconCenterLeft - guideLinearLayoutCenterLeft;

                    lineView.setLayoutParams(layoutParams1);
                }

                // Removing the listener makes the alignment run only once. Returning false cancels
                // this frame, so the next frame draws with the new margins; equal centers change
                // nothing.
                guideArea.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    protected void setupStatusBar(View rootView) {
        Window window = getDialog().getWindow();
        // Colors the status bar to match the translucent window background set in onViewCreated.
        int statusBarColor = ContextCompat.getColor(AtworkApplication.baseContext, R.color.transparent_70);
        StatusBarUtils.setColor((ViewGroup) rootView, window, statusBarColor);
    }


    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setGuideText(String guideText) {
        this.guideTextValue = guideText;
    }

    private void updateViews() {
        iconView.setIcon(iconRes);
        guideText.setText(guideTextValue);
    }
}
