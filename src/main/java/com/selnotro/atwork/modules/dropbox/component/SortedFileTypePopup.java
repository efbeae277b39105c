/*
 * Provides a drop-down grid of file types, with this view acting as both the popup's content and
 * the owner of its PopupWindow. The constructor inflates the layout into itself and then wraps
 * itself in a full-width window. The caller supplies the labels and icons through setFileTypes and
 * a click listener through setPopItemOnClickListener, then calls showPopup with an anchor view.
 * showPopup toggles the window open or closed below that anchor.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.dropbox.adapter.SortedFileTypeAdapter;

import java.util.List;

public class SortedFileTypePopup extends RelativeLayout {

    private PopUpView.OnPopItemClickListener itemClickListener;

    private Context mContext;
    private PopupWindow popupWindow;
    private GridView fileTypeGrid;
    private View mLayout;

    private SortedFileTypeAdapter adapter;

    public SortedFileTypePopup(Context context) {
        super(context);

        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with the outside-touchable and focusable flags, lets a
        // touch outside the window or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_sorted_file_type_popup, this);
        fileTypeGrid = (GridView) view.findViewById(R.id.file_type_grid);
        mLayout = view.findViewById(R.id.view_layout);

        // mLayout is stretched in showPopup to fill the screen below the anchor, so tapping its
        // empty area closes the popup.
        mLayout.setOnClickListener((v) -> {
            dismiss();
        });
    }

    public void setFileTypes(List<String> list, List<Integer> imageResIds) {
        // The adapter is built on the first call only, and later calls reattach that same adapter.
        if(adapter == null) {
            adapter = new SortedFileTypeAdapter(mContext, list, imageResIds);
        }
        fileTypeGrid.setAdapter(adapter);
        fileTypeGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The listener receives the label at the tapped position and the position itself, so
            // the labels and the grid items must line up index for index.
            itemClickListener.onPopItemClick(list.get(position), position);
        });
    }

    public void setPopItemOnClickListener(PopUpView.OnPopItemClickListener listener) {
        itemClickListener = listener;
    }

    public void showPopup(View v) {
        // A second call while the popup is open closes it, which makes the anchor act as a toggle.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int[] location= new int[2];
            v.getLocationInWindow(location);
            // Example: an anchor at window y 200 with height 100 gives top 300, so on a 1920-pixel
            // screen mLayout becomes 1620 pixels tall.
            int top = location[1] + v.getHeight();
            // stretch the layout from below the anchor down to the bottom of the screen
            ViewUtils.setHeight(mLayout, ScreenUtil.getScreenHeight(AtworkApplication.baseContext) - top);
            PopupUtil.showAsDropDown(popupWindow, v, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
