/*
 * Lets the user change how they hear an ongoing conference: switch to the VoIP entry, pick a
 * number from the phone list supplied by ConferenceCallManager, or type a number on a dialpad.
 * onCreate looks up the main views, inflates the dialpad layout into a PopupWindow, and fills the
 * list. It then routes all button taps through the single onClick dispatcher. Any choice that
 * changes the call type goes through the ConferenceCallManager singleton, shows a toast and
 * finishes the activity. The activity is pushed onto ActivityStack when created and removed when
 * destroyed.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ActivityStack;
import com.selnotro.atwork.modules.voip.adapter.qsy.CallTypeAdapter;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.modules.voip.ringing.util.DensityUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The activity is its own listener for text changes, clicks, long clicks and list item clicks, so
 * each handler below receives events from several views.
 */
public class SwitchVoiceActivity extends Activity implements TextWatcher, View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    private ListView phoneListView;
    private CallTypeAdapter adapter;

    private Context context;
    private Button startCallButton;
    private Button backSpaceButton;
    private Button hiddenDialpadButton;
    private PopupWindow dialpadPopup;
    private EditText numberEditText;
    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button asteriskButton;
    private Button sharpButton;
    private Button showDialpadButton;
    private ImageView backButton;
    /**
     * Holds either the number now in use or, when the manager reports none, the localized VoIP
     * label, so list entries can be compared against it with plain string equality.
     */
    private String currentCallType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView and initDialpad assign every field that initData and
        // bindListeners dereference, so moving bindListeners earlier would throw
        // NullPointerException.
        setContentView(R.layout.tangsdk_switch_voice_layout);
        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.push(this);
        context = this;
        initView();
        initDialpad();
        setupDialpadButtons();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        asteriskButton.setOnClickListener(this);
        sharpButton.setOnClickListener(this);
        startCallButton.setOnClickListener(this);
        backSpaceButton.setOnClickListener(this);
        backSpaceButton.setOnLongClickListener(this);

        showDialpadButton.setOnClickListener(this);
        hiddenDialpadButton.setOnClickListener(this);
        phoneListView.setOnItemClickListener(this);
        numberEditText.addTextChangedListener(this);
    }

    private void initDialpad() {
        // Inflated with no parent because the view belongs to the popup, not the activity's
        // layout, which is why the dialpad controls are found on this view rather than through the
        // activity's findViewById.
        final View view = LayoutInflater.from(context).inflate(R.layout.tangsdk_dialpad_layout, null);

        // The popup spans the full width and is 364dp tall, converted to pixels for the current
        // screen density.
        dialpadPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 364.0F));
        numberEditText = (EditText) view.findViewById(R.id.dialpad_number_et);
        // Digits reach the field only through the dialpad buttons, so the system keyboard is
        // suppressed here.
        disableSoftKeyboard(numberEditText);
        zeroButton = (Button) view.findViewById(R.id.dialpad_zero);
        oneButton = (Button) view.findViewById(R.id.dialpad_one);
        twoButton = (Button) view.findViewById(R.id.dialpad_two);
        threeButton = (Button) view.findViewById(R.id.dialpad_three);
        fourButton = (Button) view.findViewById(R.id.dialpad_four);
        fiveButton = (Button) view.findViewById(R.id.dialpad_five);
        sixButton = (Button) view.findViewById(R.id.dialpad_six);
        sevenButton = (Button) view.findViewById(R.id.dialpad_seven);
        eightButton = (Button) view.findViewById(R.id.dialpad_eight);
        nineButton = (Button) view.findViewById(R.id.dialpad_nine);
        asteriskButton = (Button) view.findViewById(R.id.dialpad_asterisk);
        sharpButton = (Button) view.findViewById(R.id.dialpad_sharp);
        startCallButton = (Button) view.findViewById(R.id.start_call_btn);
        backSpaceButton = (Button) view.findViewById(R.id.back_space_btn);
        hiddenDialpadButton = (Button) view.findViewById(R.id.hidden_dialpad_btn);
    }

    private void setupDialpadButtons() {
        configureButton(zeroButton);
        configureButton(oneButton);
        configureButton(twoButton);
        configureButton(threeButton);
        configureButton(fourButton);
        configureButton(fiveButton);
        configureButton(sixButton);
        configureButton(sevenButton);
        configureButton(eightButton);
        configureButton(nineButton);
        configureButton(sharpButton);
        setupDialpadExtras();
    }

    private void setupDialpadExtras() {
    }

    private void configureButton(Button button) {
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        phoneListView = (ListView) findViewById(R.id.phone_listview);
        showDialpadButton = (Button) findViewById(R.id.show_dailpad_btn);
    }

    private void initData() {
        // The adapter receives both the number list and the current call type.
        ArrayList<String> phoneList = ConferenceCallManager.getInstance().getCallUi().getPhoneNumberList();
        currentCallType = ConferenceCallManager.getInstance().getPhoneNumber();
        // When no number is in use, the current type becomes the VoIP label; for example, an empty
        // number gives currentCallType equal to the VoIP string, so tapping the VoIP row later
        // shows the "already selected" toast instead of restarting audio.
        if (TextUtils.isEmpty(currentCallType)) {
            currentCallType = getString(R.string.tangsdk_voice_voip_type);
        }

        adapter = new CallTypeAdapter(context, phoneList, currentCallType);
        phoneListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        Log.i("SwitchVoiceActivity", "onDestroy");
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The text and cursor are read once before dispatch, so each key inserts at the selection
        // start. With "125" and the cursor after "1", pressing 3 gives "1325".
        Editable editableText = numberEditText.getText();
        int cursor = numberEditText.getSelectionStart();
        if (viewId == R.id.back_btn) {
            onBackPressed();

        } else if (viewId == R.id.dialpad_zero) {
            editableText.insert(cursor, "0");

        } else if (viewId == R.id.dialpad_one) {
            editableText.insert(cursor, "1");

        } else if (viewId == R.id.dialpad_two) {
            editableText.insert(cursor, "2");

        } else if (viewId == R.id.dialpad_three) {
            editableText.insert(cursor, "3");

        } else if (viewId == R.id.dialpad_four) {
            editableText.insert(cursor, "4");

        } else if (viewId == R.id.dialpad_five) {
            editableText.insert(cursor, "5");

        } else if (viewId == R.id.dialpad_six) {
            editableText.insert(cursor, "6");

        } else if (viewId == R.id.dialpad_seven) {
            editableText.insert(cursor, "7");

        } else if (viewId == R.id.dialpad_eight) {
            editableText.insert(cursor, "8");

        } else if (viewId == R.id.dialpad_nine) {
            editableText.insert(cursor, "9");

        } else if (viewId == R.id.dialpad_asterisk) {
            editableText.insert(cursor, "*");

        } else if (viewId == R.id.dialpad_sharp) {
            editableText.insert(cursor, "#");

        } else if (viewId == R.id.start_call_btn) {
            callNumber();

        } else if (viewId == R.id.back_space_btn) {
            // Removes the character just left of the cursor. For "123" with the cursor at 3,
            // delete(2, 3) leaves "12". At cursor 0 there is nothing to the left, so nothing
            // changes.
            if (editableText != null && editableText.length() > 0) {
                if (cursor > 0) {
                    editableText.delete(cursor - 1, cursor);
                }
            }
        } else if (viewId == R.id.hidden_dialpad_btn) {
            // Dismiss only while showing, so a tap when the popup is hidden does nothing.
            if (dialpadPopup != null && dialpadPopup.isShowing()) dialpadPopup.dismiss();

        } else if (viewId == R.id.show_dailpad_btn) {
            // This button opens CallDialpadActivity as a separate screen.
            startActivity(new Intent(context, CallDialpadActivity.class));

        }
    }

    private void callNumber() {
        // Surrounding whitespace is trimmed before the number is handed to the manager.
        String toCallNumber = numberEditText.getText().toString().trim();
        ConferenceCallManager.getInstance().dialPhoneNumber(toCallNumber);
        Toast.makeText(getApplicationContext(), context.getString(R.string.tangsdk_wait_phone_call), Toast.LENGTH_SHORT).show();
        // The activity closes right after the dial request.
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on backspace clears the whole number. Returning true consumes the event, so
        // the normal click handler does not also delete a character.
        numberEditText.setText("");
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the call button enabled only while the field holds text, so clearing the last
        // digit disables it at once.
        if (TextUtils.isEmpty(String.valueOf(s))) {
            startCallButton.setEnabled(false);
        } else {
            startCallButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation is given for the screen beneath; this one leaves with the
        // push-bottom-out animation.
        overridePendingTransition(0, R.anim.tangsdk_push_bottom_out);
    }

    public void disableSoftKeyboard(EditText editText) {
        // On API level 10 and lower the field is made non-editable by input type. Newer levels
        // instead keep the window's soft input hidden and turn off showing the keyboard on focus.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Keeps the cursor visible while suppressing the soft keyboard on focus
            try {
                Class<EditText> clazz = EditText.class;
                Method method;
                // The method is looked up by name at runtime. If it is absent, the exception is
                // printed and only the window's soft input mode keeps the keyboard down.
                method = clazz.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns the entry at the tapped position; an empty entry is ignored.
        String phoneNumber = adapter.getCallType(position);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // The VoIP row is recognised by matching the localized VoIP label, the same string
        // initData uses as the fallback current type.
        if (phoneNumber.equals(context.getString(R.string.tangsdk_voice_voip_type))) {
            if (currentCallType.equals(phoneNumber)) {
                Toast.makeText(context, getString(R.string.tangsdk_current_same_as_select_voip), Toast.LENGTH_SHORT).show();
            } else {
                // Switching to VoIP starts conference audio rather than dialing, then closes the
                // screen.
                ConferenceCallManager.getInstance().startAudio();
                Toast.makeText(context, context.getString(R.string.tangsdk_wait_switch_to_voip), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            if (TextUtils.isEmpty(currentCallType)) {
                return;
            }
            // Choosing the number already in use only shows a toast with that number filled into
            // the message; any other number is dialed and the screen closes.
            if (currentCallType.equals(phoneNumber)) {
                Toast.makeText(context, String.format(getString(R.string.tangsdk_current_same_as_select_phone), phoneNumber), Toast.LENGTH_SHORT).show();
            } else {
                ConferenceCallManager.getInstance().dialPhoneNumber(phoneNumber);
                Toast.makeText(context, context.getString(R.string.tangsdk_wait_phone_call), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
