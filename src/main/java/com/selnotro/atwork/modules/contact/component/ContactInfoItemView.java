/*
 * Shows one labelled field on a contact profile, such as a phone number or an email address, with
 * optional send-SMS and copy actions. setInfoData fills the label and value, and first formats the
 * value as a date when the schema type is DATE. The bind methods then choose what tapping the
 * value does (dial or email), whether an SMS button appears, and they always turn on a copy button
 * that puts the value on the clipboard.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.theme.manager.ThemeColors;

public class ContactInfoItemView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;
    private TextView sendSmsView;
    private TextView copyView;

    public ContactInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ContactInfoItemView(Context context) {
        super(context);
        initView(context);

    }
    public ContactInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_contact_info, this);
        keyView = (TextView)view.findViewById(R.id.contact_info_key);
        valueView = (TextView)view.findViewById(R.id.contact_info_value);
        sendSmsView = (TextView) view.findViewById(R.id.send_sms_to);
        copyView = (TextView) view.findViewById(R.id.copy);
    }

    /**
     * The label comes from the schema through KeyboardUtil.getSchemaLabel. A DATE value must be a
     * decimal long; otherwise Long.valueOf throws NumberFormatException. The number is formatted
     * with the device date pattern.
     */
    public void setInfoData(DataSchema schema, String value) {
        if(Employee.InfoType.DATE.equalsIgnoreCase(schema.type)) {
            value = DateUtils.formatTime(Long.valueOf(value), DateUtils.getDatePattern(AtworkApplication.baseContext));
        }

        keyView.setText(KeyboardUtil.getSchemaLabel(schema));
        valueView.setText(value);
    }

    /**
     * Formats the value the same way as the other overload, but uses the given infoField text as
     * the label instead of the schema label.
     */
    public void setInfoData(DataSchema schema, String infoField, String value) {
        if (Employee.InfoType.DATE.equalsIgnoreCase(schema.type)) {
            value = DateUtils.formatTime(Long.valueOf(value), DateUtils.getDatePattern(AtworkApplication.baseContext));
        }

        valueView.setText(value);
        keyView.setText(infoField);
    }

    /**
     * A tap on the value dials the number. The SMS button is shown, and when the value is empty it
     * shows a toast instead of opening SMS. fragment.getActivity() is read when the SMS button is
     * tapped, but for the copy action it is read now, while binding.
     */
    public void bindWithSms(Fragment fragment, String value) {
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        bindValueCall(fragment, value);
        sendSmsView.setVisibility(VISIBLE);
        sendSmsView.setOnClickListener(v -> {
            if(TextUtils.isEmpty(value)) {
                ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
            } else {
                ContactActions.sendSms(fragment.getActivity(), value);
            }
        });

        bindCopy(fragment.getActivity(), value);
    }

    /**
     * Like bindWithSms, but with the SMS button hidden.
     */
    public void bindWithoutSms(Fragment fragment, String value) {
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        bindValueCall(fragment, value);
        sendSmsView.setVisibility(GONE);

        bindCopy(fragment.getActivity(), value);
    }

    /**
     * Opens email to the value when it is tapped, and adds copy.
     */
    public void bindValueClick(Activity activity, String value) {
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        valueView.setOnClickListener(view -> {
            ContactActions.sendEmail(activity, value);
        });

        bindCopy(activity, value);
    }

    /**
     * Makes the copy button visible and, on tap, puts the value on the system clipboard and
     * confirms with a toast.
     */
    private void bindCopy(Activity activity, final String value) {
        copyView.setVisibility(VISIBLE);
        copyView.setOnClickListener(v -> {
            ClipboardManager c = (ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            c.setText(value);
            ToastUtil.showToast(activity.getString(R.string.copy_success));
        });
    }

    private void bindValueCall(Fragment fragment, String value) {
        valueView.setOnClickListener(v -> dialNumber(fragment, value));
    }


    /**
     * Dials through ContactActions using the application context.
     */
    private void dialNumber(Fragment fragment, String mobile) {
        ContactActions.callPhone(AtworkApplication.baseContext, mobile);
    }

}
