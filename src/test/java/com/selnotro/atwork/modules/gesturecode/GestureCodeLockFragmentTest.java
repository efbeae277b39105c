/*
 * Drives the gesture-lock path from end to end. Alice logs in on the launcher's login screen, and
 * a gesture code and the lock switch are saved in AppSettings. Pausing and resuming the main
 * activity, with the last-lock time pushed past AppConfig2.codeLockTimeout, must then start
 * GestureCodeLockActivity. The draw helper feeds synthetic touches to its Lock9View so that a
 * wrong pattern and then the right one can be entered. The @After step resets the static
 * CodeLockUtil.codeLockChecked flag, closes the IM socket if it is connected, and closes and then
 * deletes Alice's user database.
 */
package com.selnotro.atwork.modules.gesturecode;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CodeLockUtil;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.takwolf.android.lock9.Lock9View;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Alice has turned the gesture lock on; coming back to the main screen after the timeout, the
 * lock screen asks for her code, refuses a wrong pattern and lets her in with the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureCodeLockFragmentTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // codeLockChecked is static and the test leaves it set, so it is reset here so that later
        // tests do not start with that value.
        CodeLockUtil.codeLockChecked = false;
        if (SocketManager.getInstance().isConnected()) {
            SocketManager.getInstance().close();
        }
        // The user database name is the user id followed by USER_DB_SUFFIX; the instance is closed
        // before its file is deleted.
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    /** Draws the dots (1 to 9, row by row) on the view. */
    private static void draw(Lock9View view, int... dots) {
        // The view has no parent layout, so it is measured and laid out by hand at 300x300, which
        // gives each of the nine dots a 100-pixel cell.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot n sits at column (n-1)%3 and row (n-1)/3, centred in its cell: dot 6 gives
            // column 2 and row 1, so x=250 and y=150.
            float x = ((dots[i] - 1) % 3 + 0.5f) * 100;
            float y = ((dots[i] - 1) / 3 + 0.5f) * 100;
            // The first dot opens the gesture with ACTION_DOWN and each later dot extends it with
            // ACTION_MOVE; all events share one timestamp.
            view.onTouchEvent(MotionEvent.obtain(t, t, 0 == i ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the gesture after the last dot.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void afterTheTimeoutTheLockAsksForHerCodeAndRefusesAWrongPattern() throws Exception {
        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, "alice", "alice-secret");
        await(login::isFinishing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        AppSettings.getInstance().saveGestureCode(main, "1235");
        AppSettings.getInstance().setCodeLockEnabled(main, true);

        // away from the app longer than the timeout
        controller.pause();
        // Backdating the last lock time by the timeout plus one second puts the resume just past
        // the timeout.
        LoginUserInfo.getInstance().mLastCodeLockTime = System.currentTimeMillis() - AppConfig2.codeLockTimeout - 1000;
        controller.resume();

        // Resuming must have recorded an intent for the lock screen, which is read back from the
        // shadow and used to build that screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureCodeLockActivity.class.getName(), next.getComponent().getClassName());
        GestureCodeLockActivity lock = Robolectric.buildActivity(GestureCodeLockActivity.class, next).setup().get();
        Lock9View lockView = lock.findViewById(R.id.lock_9_view);

        // 1-2-3-6 differs from the saved 1235 only in its last dot, so the tip shows the
        // wrong-code text and the lock screen stays open.
        draw(lockView, 1, 2, 3, 6);
        assertEquals(lock.getString(R.string.input_gesture_coed_wrong), ((TextView) lock.findViewById(R.id.tv_result_tip)).getText().toString());
        assertFalse(lock.isFinishing());

        // With the saved pattern the lock finishes with RESULT_OK, and codeLockChecked is false
        // afterwards.
        draw(lockView, 1, 2, 3, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertFalse(CodeLockUtil.codeLockChecked);
    }
}
