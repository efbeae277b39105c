/*
 * Displays a group discussion's QR code with the group's avatar, name and code expiry date, and
 * lets the user save the code image. The discussion comes from the "data_discussion" argument in
 * onViewCreated. That must run before onActivityCreated, which requests the code from
 * QrCodeHandler using the discussion and domain ids. The success callback shows the bitmap and the
 * formatted expiry date, and keeps the bitmap in qrBitmap so the "more" action sheet can turn it
 * into bytes for saving.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrcodeApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.modules.chat.component.ActionSheetDialog;
import com.selnotro.atwork.modules.qrcode.service.QrCodeHandler;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupQrcodeFragment extends BaseFragment {
    private Discussion discussion;
    /**
     * Null until the QR request succeeds. The "more" button does nothing while it is null.
     */
    private Bitmap qrBitmap;


    private ImageView backView;
    private TextView mTvTitle;
    private TextView rightTextView;

    private ImageView qrcodeView;
    private ImageView groupAvatarView;
    private TextView groupNameView;
    private TextView validTimeView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the argument before the avatar and name are filled. Without a discussion, both
        // stay unset.
        initData();

        mTvTitle.setText(R.string.group_qrcode_title);
        rightTextView.setText(R.string.more);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));

        if (discussion != null) {
            AvatarUtil.loadDiscussionAvatar(groupAvatarView, discussion.mDiscussionId, true, true);
            groupNameView.setText(discussion.mName);
        }
    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        rightTextView = view.findViewById(R.id.title_bar_common_right_text);
        qrcodeView =  view.findViewById(R.id.iv_qrcode);
        groupAvatarView =  view.findViewById(R.id.iv_group_avatar);
        groupNameView =  view.findViewById(R.id.tv_group_name);
        validTimeView = view.findViewById(R.id.tv_valid_time);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListeners();

        // The callback can arrive after the fragment leaves its activity, so onSuccess returns
        // early when detached.
        QrCodeHandler.getInstance().getDiscussionQrcode(mActivity, discussion.mDiscussionId , discussion.mDomainId, new QrcodeApi.QrcodeCallback() {

            @Override
            public void onSuccess(Bitmap qrcode, long validDate) {
                if (!isAdded()) {
                    return;
                }
                // validDate is formatted with the device's date pattern and inserted into the
                // tip_qrcode_expire string.
                String dateStr = DateUtils.formatDate(validDate, DateUtils.getDatePattern(AtworkApplication.baseContext));
                qrcodeView.setImageBitmap(qrcode);
                validTimeView.setText(GroupQrcodeFragment.this.getString(R.string.tip_qrcode_expire, dateStr));

                qrBitmap = qrcode;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Failures go to the shared error handler under the Qrcode module, and the image
                // stays empty.
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Qrcode, errorCode, errorMsg);
            }
        });
    }

    private void initData() {
        Bundle bundle = getArguments();
        if(null != bundle) {
            discussion = bundle.getParcelable("data_discussion");
        }
    }

    private void setListeners() {
        backView.setOnClickListener((v)-> onBackPressed());

        rightTextView.setOnClickListener((view)-> {
            // A tap before the code has loaded is ignored.
            if (qrBitmap == null) {
                return;
            }
            Bundle bundle = new Bundle();
            String[] groupQrcodeImages = {mActivity.getResources().getString(R.string.save_img),
                    mActivity.getResources().getString(R.string.cancel)};
            ArrayList<String> groupQrcodeList = new ArrayList<>();
            groupQrcodeList.addAll(Arrays.asList(groupQrcodeImages));

            // The two labels are passed under "DATA_ITEMS_LIST". The click listener below matches
            // the tapped label against the same resource strings, so both must stay in sync.
            bundle.putStringArrayList("DATA_ITEMS_LIST", groupQrcodeList);

            ActionSheetDialog actionSheetDialog = new ActionSheetDialog();
            actionSheetDialog.setArguments(bundle);
            actionSheetDialog.setOnItemClickListener((string)-> {
                if (TextUtils.isEmpty(string)) {
                    return;
                }
                if (string.equals(getString(R.string.save_img))) {
                    // The bitmap is converted to bytes before saving. isImageSaved reports whether
                    // the write worked, which picks the toast.
                    byte[] qrcodeBytes = BitmapUtil.toBytes(qrBitmap, false);
                    if (ImageUtil.isImageSaved(getActivity(), qrcodeBytes, null, false)){
                        ToastUtil.showToastById(R.string.save_success);
                    } else {
                        ToastUtil.showToastById(R.string.save_wrong);
                    }
                } else if (string.equals(getString(R.string.cancel))) {
                    actionSheetDialog.dismiss();
                }
            });
            actionSheetDialog.show(getChildFragmentManager(), "SESSION_POP");
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
