/*
 * Drives the micro-video recorder through the app's screens: Alice logs in, opens a chat with Bob,
 * picks the micro-video entry from the more panel and gets the VideoRecordDialog. Holding the
 * record button shrinks the progress line from its laid-out width to 0 over
 * AppConfig2.videoRecordDuration. Sliding the finger up off the button before release cancels the
 * recording and sets the line back to the display width.
 */
package com.selnotro.atwork.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProgressLineTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        // Closes the IM connection and deletes Alice's database so the next run starts from an
        // empty store.
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void theMicroVideosProgressLineShrinksWhileRecordingAndSpansTheScreenAgainOnCancel() throws Exception {
        MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        StandInSession.tapShown(chat.findViewById(R.id.chat_detail_more));
        ViewGroup panel = chat.findViewById(R.id.chat_detail_chat_more_view);
        // The more panel's buttons are matched by their text, so only the micro-video entry is
        // tapped.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (chat.getString(R.string.chatsend_micro_video).contentEquals(((Button) panel.getChildAt(i)).getText())) {
                StandInSession.tapShown(panel.getChildAt(i));
            }
        }
        // Lets the dialog fragment be added and shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VideoRecordDialog dialog = (VideoRecordDialog) chat.getSupportFragmentManager().findFragmentByTag("VIDEO_RECORD");
        RecordPreviewView preview = dialog.getDialog().findViewById(R.id.movieRecorderView);
        // Robolectric creates no surface, so each registered callback is told by hand that one
        // exists, as a real surface would announce it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        View line = dialog.getDialog().findViewById(R.id.progressBar);
        int full = line.getWidth();
        assertTrue(full > 0);

        View take = dialog.getDialog().findViewById(R.id.take_micro_video);
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // Pressing alone does not shrink the line; the shrinking runs on main-looper time.
        assertEquals(full, line.getLayoutParams().width);
        // Advancing the looper 100 ms past the record duration lets the shrink run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig2.videoRecordDuration + 100));
        assertEquals(0, line.getLayoutParams().width);

        // y = -50 is above the button's top edge, while the press began at y = 5, so the release
        // happens off the button.
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -50));
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -50));
        assertEquals(chat.getResources().getDisplayMetrics().widthPixels, line.getLayoutParams().width);
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
    }
}
