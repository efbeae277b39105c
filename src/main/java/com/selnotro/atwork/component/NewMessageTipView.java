package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;

/**
 * Shows one of three tips at a time: image, number or dot. Each show method hides the other two.
 */
public class NewMessageTipView extends RelativeLayout {

    private NewMessageView numberView;

    private ImageView imageView;

    private RelativeLayout imageLayout;

    private RelativeLayout dotLayout;

    private RelativeLayout numberLayout;

    public NewMessageTipView(Context context) {
        super(context);
        initView();
    }

    public NewMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the layout's views become its children.
        View view = inflater.inflate(R.layout.component_tip, this);
        imageLayout = view.findViewById(R.id.new_message_tip_image_layout);
        dotLayout = view.findViewById(R.id.new_message_tip_dot_layout);
        numberLayout = view.findViewById(R.id.new_message_tip_number_layout);
        imageView = view.findViewById(R.id.new_message_tip_image);
        numberView = view.findViewById(R.id.new_message_tip_number_view);

        // Only the dot starts hidden; the layout decides the image and number visibility.
        dotLayout.setVisibility(View.GONE);
    }

    public void showImageTip(byte[] imageBytes) {
        numberLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        dotLayout.setVisibility(View.GONE);
    }

    public void showNumberTip(int number) {
        numberLayout.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        // The number area is made visible before its count is set.
        numberView.setNum(number);
    }

    public void showDotTip() {
        numberLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        dotLayout.setVisibility(View.VISIBLE);
    }

}
