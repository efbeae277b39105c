/*
 * Builds a phone number from the pad's twelve keys and hands it to
 * ConferenceCallManager.dialPhoneNumber, then closes; back-space trims the last character and the
 * back button closes without dialing.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.os.Bundle;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * A dial pad for a number to take the meeting's voice to by phone.
 */
public class CallDialpadActivity extends AtworkBaseActivity {

    /**
     * Pairs by index with KEYS: the button at DIGITS[i] types KEYS.charAt(i), so both must keep
     * the same order and length; for example index 10 is the asterisk button and types '*'.
     */
    private static final int[] DIGITS = {R.id.dialpad_zero, R.id.dialpad_one, R.id.dialpad_two, R.id.dialpad_three, R.id.dialpad_four,
            R.id.dialpad_five, R.id.dialpad_six, R.id.dialpad_seven, R.id.dialpad_eight, R.id.dialpad_nine, R.id.dialpad_asterisk, R.id.dialpad_sharp};

    private static final String KEYS = "0123456789*#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tangsdk_dialpad_layout);
        EditText number = findViewById(R.id.dialpad_number_et);
        for (int i = 0; i < DIGITS.length; i++) {
            // Copied into a final local on each pass, since the lambda cannot capture the changing
            // loop index.
            final char key = KEYS.charAt(i);
            findViewById(DIGITS[i]).setOnClickListener(v -> number.append(String.valueOf(key)));
        }
        findViewById(R.id.back_space_btn).setOnClickListener(v -> {
            int length = number.getText().length();
            // An empty field has nothing to delete; without this check delete(-1, 0) would be
            // called.
            if (0 < length) {
                number.getText().delete(length - 1, length);
            }
        });
        findViewById(R.id.start_call_btn).setOnClickListener(v -> {
            // An empty number is ignored and the pad stays open.
            if (0 < number.getText().length()) {
                ConferenceCallManager.getInstance().dialPhoneNumber(number.getText().toString());
                finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
