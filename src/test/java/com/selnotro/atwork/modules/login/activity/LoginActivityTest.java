package com.selnotro.atwork.modules.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theLauncherShowsTheLoginScreen() throws Exception {
        Activity activity = AppLauncher.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AtworkApplication);
        assertEquals(LoginActivity.class, activity.getClass());
        EditText username = activity.findViewById(R.id.et_login_username_EditText);
        EditText password = activity.findViewById(R.id.et_login_password);
        Button login = activity.findViewById(R.id.login_login_button);
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        // isShown also needs every ancestor to be visible, a stronger check than the button's own
        // visibility.
        assertTrue(login.isShown());
    }
}
