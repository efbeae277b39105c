package com.selnotro.atwork.modules.setting;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.EmailSettingInfo;
import com.selnotro.atwork.infrastructure.shared.NotificationSettingInfo;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.EmailRemindActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSettingActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSyncSettingActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.setting.activity.WebviewFloatActionSettingActivity;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.ChatMessageDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Alice's settings rows beyond the password and logout: push, language, floating button, text
 * size, clearing all messages; and the mail settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // Runs after every test, so a message stored by one test is not seen by the next.
        session.closeImAndDeleteDatabase("u-alice");
    }

    private static <T extends Activity> T open(SettingActivity setting, int label, Class<T> type) {
        ListView list = setting.findViewById(R.id.setting_list);
        // Every row whose text equals the label in the current locale is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (setting.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // A null type is for rows that open a dialog rather than a screen, as clear-messages does;
        // no started intent is read then.
        if (null == type) {
            return null;
        }
        // The started intent is taken off the queue and its class checked before the screen is
        // built from it.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theChoicesOfThePushLanguageAndFloatingButtonRowsAreKept() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");

        // Push notifications start enabled; a single click on the switch must store them off at
        // once, with no save step.
        MessagePushSettingActivity push = open(setting, R.string.push_message_setting, MessagePushSettingActivity.class);
        assertTrue(NotificationSettingInfo.getInstance().isNotifyEnabled(push));
        push.findViewById(R.id.sw_push_notify).performClick();
        assertFalse(NotificationSettingInfo.getInstance().isNotifyEnabled(push));

        LanguageSettingActivity language = open(setting, R.string.language_setting, LanguageSettingActivity.class);
        // The RecyclerView has no children until measured and laid out; a 480×800 pass creates the
        // rows that getChildAt reads.
        RecyclerView rows = language.findViewById(R.id.rv_language);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Row 3 is checked to be English before it is tapped, so a change in the list's order
        // fails here rather than at the stored value.
        assertEquals(language.getString(R.string.english), ((TextView) rows.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(3).performClick();
        // The title bar's right text saves the choice, and the screen finishing shows it was
        // taken.
        language.findViewById(R.id.title_bar_common_right_text).performClick();
        assertTrue(language.isFinishing());
        // After row 3 is chosen, the stored language setting must read 2.
        assertEquals(2, ScreenLockSettings.getLanguageSetting(language));

        WebviewFloatActionSettingActivity floating = open(setting, R.string.webview_float_action_helper, WebviewFloatActionSettingActivity.class);
        CompoundButton toggle = floating.findViewById(R.id.sw_float_action);
        // The floating-button switch starts on, and its click alone must store it as off.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(WebviewFloatActionSettingActivity.isFloatActionEnabled(floating));
    }

    @Test
    public void simplifiedChineseRestartsTheMainScreenInChinese() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");
        LanguageSettingActivity language = open(setting, R.string.language_setting, LanguageSettingActivity.class);
        RecyclerView rows = language.findViewById(R.id.rv_language);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Row 1 is the language this test takes as simplified Chinese; it is chosen, then saved.
        rows.getChildAt(1).performClick();
        language.findViewById(R.id.title_bar_common_right_text).performClick();

        // Saving this language starts MainActivity again instead of only finishing, and the
        // restart intent is built into a new main screen.
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The new screen must resolve its strings in Chinese: the setting title and the App tab
        // label must equal these literal texts.
        assertEquals("设置", main.getString(R.string.setting));
        assertEquals("应用", ((TextView) main.getBottomBar().findViewWithTag(MainActivity.TAB_APP)).getText().toString());
    }

    @Test
    public void aNewTextSizeRestartsTheMainScreenOnTheMeTab() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");
        TextSizeSettingActivity size = open(setting, R.string.text_size, TextSizeSettingActivity.class);
        SeekBar bar = size.findViewById(R.id.textsize_setting_bar);
        // The level before the change is read from the bar, so the test holds whatever the
        // starting level is.
        int before = bar.getProgress();

        // A D-pad right key press on the SeekBar is expected to move it one level up.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        size.findViewById(R.id.title_bar_common_right_text).performClick();
        // Saving posts the restart with a delay; 200 ms on the paused looper's clock lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The stored level must be one above the starting one; for example a bar at 1 must store
        // 2.
        assertEquals(before + 1, AppSettings.getInstance().getTextSizeLevel(size));
        Intent restart = shadowOf(size).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restart must bring the main screen back on the me tab rather than its first tab.
        assertTrue(main.selectedFragment instanceof MeFragment);
        // the rows' text grows from 15 sp at level 1 as the level's sample does, from 14 to 16 sp
        ListView rows = main.findViewById(R.id.me_function_list);
        // Row 0's view comes straight from the adapter, so no layout pass is needed to read its
        // text size.
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.me_function_title);
        // 15 × 16 ÷ 14 ≈ 17.14; getTextSize returns pixels, and 0.5 leaves room for rounding.
        assertEquals(15f * 16 / 14, title.getTextSize(), 0.5f);
    }

    @Test
    public void clearingAllMessagesEmptiesTheStore() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        TextChatMessage hello = new TextChatMessage();
        hello.deliveryId = "m-1";
        hello.from = "u-bob";
        hello.to = "u-alice";
        hello.mToType = ParticipantType.User;
        hello.mBodyType = "TEXT";
        hello.mContent = "hello";
        hello.deliveryTime = System.currentTimeMillis();
        session.standIns.im.deliver("u-alice", JsonParser.parseString(new String(new PayloadEncoder().encodeBody(hello), StandardCharsets.UTF_8)).getAsJsonObject());
        // Polled until exactly one message is stored for the chat with u-bob, so clearing has
        // something to remove.
        await(() -> 1 == ChatMessageDao.getInstance().queryMessages(setting, "u-bob", null).size());

        // This row opens a confirmation dialog, not a screen, hence the null type.
        open(setting, R.string.clean_messages_data, null);
        // The confirm button of the latest dialog starts the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();

        // The toast is taken as the sign that clearing has ended, and only then is the store
        // queried.
        await(() -> null != ShadowToast.getLatestToast());
        assertTrue(ChatMessageDao.getInstance().queryMessages(setting, "u-bob", null).isEmpty());
    }

    /** Bob's text reaches Alice with no chat open; the notification it posts (an earlier one's quiet 2 s set aside). */
    private android.app.Notification bobsNotification(String id, String content) {
        // Reflection writes the private static lastNotifyTime directly, so a notification posted
        // earlier in the same test does not hold this one back.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selnotro.atwork.manager.NotificationHelper.class, "lastNotifyTime", -1L);
        android.app.NotificationManager manager = (android.app.NotificationManager) session.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notifications already posted are kept, so the new one is found by its absence from this
        // list.
        java.util.List<android.app.Notification> before = shadowOf(manager).getAllNotifications();
        TextChatMessage text = new TextChatMessage();
        text.deliveryId = id;
        text.from = "u-bob";
        text.to = "u-alice";
        text.mToType = ParticipantType.User;
        text.mBodyType = "TEXT";
        text.mContent = content;
        text.deliveryTime = System.currentTimeMillis();
        session.standIns.im.deliver("u-alice", JsonParser.parseString(new String(new PayloadEncoder().encodeBody(text), StandardCharsets.UTF_8)).getAsJsonObject());
        // Polled until a notification not in the earlier list appears; the first such one is
        // returned.
        await(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> !before.contains(n)));
        android.app.Notification posted = shadowOf(manager).getAllNotifications().stream().filter(n -> !before.contains(n)).findFirst().get();
        // Its channel must exist in the manager, so a notification naming an unknown channel fails
        // here.
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        return posted;
    }

    @Test
    public void bobsMessageIsNotifiedAsThePushSwitchesSayAndTheNotificationOpensHisChat() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        MessagePushSettingActivity push = open(setting, R.string.push_message_setting, MessagePushSettingActivity.class);
        // Each switch is clicked once to turn sound and detail off, so the first notification must
        // be silent and show no message text.
        push.findViewById(R.id.sw_push_sound).performClick();
        push.findViewById(R.id.sw_push_detail).performClick();

        android.app.Notification quiet = bobsNotification("n-1", "see you at 3");
        // With detail off, the text is the you_received_a_message string rather than Bob's words.
        assertEquals(push.getString(R.string.you_received_a_message), quiet.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertNull(quiet.sound);

        // Clicking both switches again turns sound and detail back on for the second message.
        push.findViewById(R.id.sw_push_sound).performClick();
        push.findViewById(R.id.sw_push_detail).performClick();
        android.app.Notification shown = bobsNotification("n-2", "bring the slides");
        // Only the end is compared, so any text before Bob's words is allowed.
        assertTrue(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString().endsWith("bring the slides"));
        assertNotNull(shown.sound);

        // The shadow unwraps the notification's PendingIntent to the intent it saved, and the chat
        // screen is built from that intent, as a tap would open it.
        com.selnotro.atwork.modules.chat.activity.ChatDetailActivity chat = Robolectric.buildActivity(com.selnotro.atwork.modules.chat.activity.ChatDetailActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The chat's fragment at index 0 is taken as its detail fragment.
        com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment opened = (com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        // Both of Bob's messages must be in the chat he opened, the later one at index 1.
        await(() -> 2 == opened.getShownMessages().size());
        assertEquals("bring the slides", ((TextChatMessage) opened.getShownMessages().get(1)).mContent);
    }

    /**
     * Clicks a view by id and builds the given type from the intent the click started, without
     * checking that intent's class.
     */
    private static <T extends Activity> T follow(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theMailReminderAndBackgroundSyncChoicesAreKept() throws Exception {
        SettingActivity setting = SettingFragmentTest.openSettings("alice-secret");
        // start launches the mail settings from the settings screen; Robolectric does not run
        // started activities itself, so the intent is built into a screen here.
        EmailSettingActivity.start(setting);
        EmailSettingActivity mail = Robolectric.buildActivity(EmailSettingActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // One EmailSettingInfo instance is read after each switch to see the stored value.
        EmailSettingInfo info = EmailSettingInfo.getInstance();

        EmailRemindActivity remind = follow(mail, R.id.email_remind_layout, EmailRemindActivity.class);
        // The starting value is read rather than assumed, and each switch must store its inverse.
        boolean notify = info.isNotifyEnabled(remind);
        remind.findViewById(R.id.email_push_setting_notice_switch_btn).performClick();
        assertEquals(!notify, info.isNotifyEnabled(remind));
        // The voice options show only while notifications are on: turned on, the container must be
        // VISIBLE; turned off, GONE.
        assertEquals(notify ? View.GONE : View.VISIBLE, remind.findViewById(R.id.activity_push_setting_voice_container).getVisibility());

        EmailSyncSettingActivity sync = follow(mail, R.id.email_sync_background_layout, EmailSyncSettingActivity.class);
        boolean syncing = info.isEmailSyncEnabled(sync);
        sync.findViewById(R.id.email_sync_setting_switch_btn).performClick();
        assertEquals(!syncing, info.isEmailSyncEnabled(sync));
        sync.findViewById(R.id.sync_time_picker).performClick();
        // The picker tap opens an action sheet; idle runs the posted show so getLatestDialog finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        // The third option, at index 2, must be stored and also shown as the day label, both as
        // this exact text.
        options.getChildAt(2).performClick();
        assertEquals("1周内", info.getEmailSyncPeriod(sync));
        assertEquals("1周内", ((TextView) sync.findViewById(R.id.day_tv)).getText().toString());
    }
}
