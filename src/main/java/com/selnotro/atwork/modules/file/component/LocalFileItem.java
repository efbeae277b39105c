/*
 * Shows one entry in a local file category list: an icon, a name with an optional count, and a top
 * spacer and divider that are shown or hidden together. All three constructors run initView, which
 * inflates item_local_file into this LinearLayout and caches the child views. Because of that, the
 * setters work from every construction path, including inflation from XML.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class LocalFileItem extends LinearLayout {
    private View topView;
    private View divider;
    private RelativeLayout fileLayout;
    private ImageView mIcon;
    private TextView  nameView;
    private Context mContext;
    public LocalFileItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LocalFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LocalFileItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.item_local_file, this);
        topView = (View) parentView.findViewById(R.id.item_file_topview);
        divider = (View) parentView.findViewById(R.id.v_common_divider);
        fileLayout = (RelativeLayout) parentView.findViewById(R.id.item_file_layout);
        mIcon = (ImageView) parentView.findViewById(R.id.item_file_icon);
        nameView = (TextView) parentView.findViewById(R.id.item_file_name);
    }

    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
    }

    /**
     * 更新 名字 以及 size 信息
     * @param id  名字的格式字符串
     * @param size  数量，为0时不显示
     */
    public void setName(String id, int size) {
        // The format string gets exactly one argument: "(n)" for a non-zero count, or an empty
        // string otherwise. For example, the format "Files%s" with size 3 gives "Files(3)", and
        // with size 0 gives "Files".
        String name = String.format(id, size==0? "" : "(" + size + ")");
        nameView.setText(name);
    }

    /**
     * The top view and the divider always switch together, so their visibility never differs.
     */
    public void setDividerVisible(boolean visible) {
        if (visible) {
            topView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        
    }

    /**
     * Hides only the file row layout; the top view and the divider keep their own visibility.
     */
    public void hideFileLayout() {
        fileLayout.setVisibility(View.GONE);
    }
}
