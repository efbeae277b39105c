package com.selnotro.atwork.modules.bing;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Writing a bing as a user does: the compose screen, its text, its receivers and the send button,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BingComposeFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    private static User user(String id) {
        User user = new User();
        user.mUserId = id;
        user.mDomainId = "demo";
        return user;
    }

    private Activity compose(ArrayList<User> receivers, String text) {
        Intent intent = NewBingActivity.createIntent(session.context, new BingSourceInfo(SourceType.USER), receivers);
        Activity activity = Robolectric.buildActivity(NewBingActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        return activity;
    }

    @Test
    public void aBingWithNoReceiverIsRefusedWithTheCodesMessage() {
        session.loginAlice();
        compose(new ArrayList<>(), "urgent: call me");
        await(() -> ShadowToast.shownToastCount() > 0);
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals("成员不能为空", shown.getText().toString());
    }

    @Test
    public void aBingToTwoReceiversIsStoredAndReachesEachAsABingPost() {
        session.loginAlice();
        ArrayList<User> receivers = new ArrayList<>();
        receivers.add(user("u-bob"));
        receivers.add(user("u-carol"));
        Activity activity = compose(receivers, "urgent: call me");
        await(activity::isFinishing);

        for (String receiver : new String[]{"bob", "carol"}) {
            if ("bob".equals(receiver)) {
                session.loginBob();
            } else {
                session.loginCarol();
            }
            OfflineMessageResult offline = BingApi.fetchOfflineMessages(session.context, -1, 100);
            assertTrue(offline.success);
            BingTextMessage bing = (BingTextMessage) offline.postTypeMessages.get(0);
            assertEquals("urgent: call me", bing.mContent);
            assertEquals("u-alice", bing.from);
            assertEquals(2, bing.mMemberList.size());
        }
    }
}
