/*
 * Lets the user pick a text size level and preview it before applying it. The stored level is
 * loaded when the view is created, and the seek bar keeps both thumbs together so it works as a
 * single-value slider. Each move updates three preview texts. Done persists the level through
 * AppSettings and restarts MainActivity, and the saving flag then blocks repeated saves and back
 * navigation.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.seekbar.sliding.SlidingSeekBar;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.support.BaseFragment;

public class TextSizeSettingFragment extends BaseFragment {

    private Activity mActivity;

    private TextView titleView;
    private ImageView backButton;
    private TextView rightTextView;

    private TextView preview1Text;
    private TextView preview2Text;
    private TextView preview3Text;

    private SlidingSeekBar textSizeSeekBar;

    /**
     * Level from 0 to 5, mapped to sp sizes in updatePreviewTextSize.
     */
    private int textSizeIndex;

    /**
     * Set on the first Done tap and never cleared in this class, so later Done taps and back
     * presses do nothing.
     */
    private boolean saving = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_textsize_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textSizeIndex = AppSettings.getInstance().getTextSizeLevel(mActivity);
        updatePreviewTextSize();

        // Both thumbs start on the stored level.
        textSizeSeekBar.setThumbIndices(textSizeIndex, textSizeIndex);

        registerListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void findViews(final View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);

        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.set_text_size);

        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        rightTextView.setText(getString(R.string.done));
        rightTextView.setVisibility(View.VISIBLE);

        preview1Text = (TextView) view.findViewById(R.id.preview1);
        preview2Text = (TextView) view.findViewById(R.id.preview2);
        preview3Text = (TextView) view.findViewById(R.id.preview3);

        textSizeSeekBar = (SlidingSeekBar) view.findViewById(R.id.textsize_setting_bar);
    }

    private void registerListener() {
        backButton.setOnClickListener(view -> onBackPressed());

        rightTextView.setOnClickListener(view -> {
            if (saving) {
                return;
            }

            saving = true;

            // The level is written before MainActivity.prepareRestart and the restart intent, so
            // it is already stored when MainActivity starts again.
            AppSettings.getInstance().setTextSizeLevel(mActivity, textSizeIndex);

            MainActivity.prepareRestart();

            // Runs after 100 ms; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
            // MainActivity in the task instead of stacking a new one on top.
            new Handler().postDelayed(() -> {
                Intent service_intent = MainActivity.newIntent(getActivity(), true);
                service_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(service_intent);
            }, 100);

        });

        textSizeSeekBar.setOnRangeBarChangeListener((bar, leftThumbIndex, rightThumbIndex) -> {
            // Keeps the bar single-valued: the right thumb is snapped to the left thumb's index,
            // and that index becomes the selected level.
            textSizeSeekBar.setThumbIndices(leftThumbIndex, leftThumbIndex);
            textSizeIndex = leftThumbIndex;

            updatePreviewTextSize();

        });
    }

    /**
     * After 100 ms this runs on the UI thread and sets all three previews to 12 sp plus 2 sp per
     * level, so level 3 gives 18 sp; an index outside 0 to 5 leaves the size at 0. textSizeIndex
     * is read when the runnable runs, not when it is posted, so quick moves all apply the latest
     * level.
     */
    private void updatePreviewTextSize() {
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            float textSize = 0;
            switch (textSizeIndex) {
                case 0:
                    textSize = 12;
                    break;
                case 1:
                    textSize = 14;
                    break;
                case 2:
                    textSize = 16;
                    break;
                case 3:
                    textSize = 18;
                    break;
                case 4:
                    textSize = 20;
                    break;
                case 5:
                    textSize = 22;
                    break;
            }


            preview1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            preview2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            preview3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        }), 100);
    }

    @Override
    protected boolean onBackPressed() {
        // Back is ignored once saving has started; otherwise the fragment finishes.
        if(!saving) {
            finish();
        }
        return false;
    }


}
