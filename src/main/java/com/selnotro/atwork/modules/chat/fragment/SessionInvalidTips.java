package com.selnotro.atwork.modules.chat.fragment;

import com.selnotro.atwork.R;

/**
 * The tip shown when the server reports a chat as no longer valid, by the chat's type.
 */
public class SessionInvalidTips {

    public static final int TYPE_USER = 0;
    public static final int TYPE_DISCUSSION = 1;
    public static final int TYPE_APP = 2;

    public static int getTipRes(int chatType) {
        switch (chatType) {
            case TYPE_USER:
                return R.string.session_invalid_user;
            case TYPE_DISCUSSION:
                return R.string.session_invalid_discussion;
            case TYPE_APP:
                return R.string.session_invalid_app;
            default:
                return R.string.session_invalid;
        }
    }
}
