package com.selnotro.atwork.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Test rule: starts the backend and IM stand-ins on free loopback ports for each test and points
 * the app's settings at them (AppConfig2.apiUrl, DOMAIN_ID, imHost, imPort), as the api setting
 * page and config.properties do. Logs users in through the app's own AuthApi.
 */
public class StandInSession extends ExternalResource {

    public StandIns standIns;

    public Context context;

    @Override
    protected void before() throws Throwable {
        standIns = StandIns.start();
        context = RuntimeEnvironment.getApplication();
        AppConfig2.apiUrl = standIns.backend.baseUrl();
        AppConfig2.DOMAIN_ID = "demo";
        AppConfig2.imHost = standIns.im.host();
        AppConfig2.imPort = standIns.im.port();
        LoginUserInfo.getInstance().clear(context);
        // static state of the app that a new process would not have: the last tap's time (the clocks start again), sent requests
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selnotro.atwork.infrastructure.utils.ClickUtils.class, "sLastClickTime", -1L);
        com.selnotro.atwork.api.sdk.net.RequestDeduplicator.INSTANCE.clear();
        // and the users' databases, cached messages and employees that an earlier test left
        for (String user : standIns.store.users.keySet()) {
            UserDatabase.deleteDatabase(context, user + AppConfig2.USER_DB_SUFFIX);
        }
        com.velbevan.cache.ChatMessageCache.getInstance().clear();
        // and the groups and sessions in memory and local receivers of an earlier test's screens, which a new process does not have
        com.selnotro.atwork.manager.DiscussionManager.getInstance().clear();
        com.selnotro.atwork.modules.chat.cache.SessionManager.getInstance().setSessions(null);
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        ((android.util.LruCache<?, ?>) org.robolectric.util.ReflectionHelpers.getField(com.velbevan.cache.EmployeeCache.getInstance(), "employeeCache")).evictAll();
        // and the behaviour log's open visits
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(com.selnotro.atwork.modules.behavior.manager.BehaviorManager.getInstance(), "behaviorLogs")).clear();
    }

    @Override
    protected void after() {
        // the behaviour log's timer ticks no more into the next test
        com.selnotro.atwork.modules.behavior.manager.BehaviorManager.getInstance().stopTimer();
        try {
            standIns.stop();
        } catch (Exception ignored) {
            // the ports close with the test
        }
    }

    /** Logs in as the login screen does: the token, then who is logged in. */
    public void login(String username, String password, String userId) {
        ApiResponse response = AuthApi.requestLoginToken(context, username, password, null, null);
        assertTrue("login of " + username + " failed: " + response.result, response.isRequestSuccess());
        ((LoginTokenResponseJSON) response.resultResponse).saveLoginToken(context);
        LoginUserInfo.getInstance().setLoginUserBasic(context, userId, "demo", username, username, username, "");
        LoginUserInfo.getInstance().setLoginUserPw(context, password);
    }

    public void loginAlice() {
        login("alice", "alice-secret", "u-alice");
    }

    public void loginBob() {
        login("bob", "bob-secret", "u-bob");
    }

    public void loginCarol() {
        login("carol", "carol-secret", "u-carol");
    }

    /** Logs Bob in and opens his IM session with the backend: his endpoint id for the IM connect frame. */
    public String loginBobForIm() {
        loginBob();
        return ((LoginEndpointResponseJSON) AuthApi.requestLogin(context, new LoginEndpointPostJson()).resultResponse).endpointResult.endpointId;
    }

    /** Bob as a bare IM client: his socket to the IM stand-in, connected (its connect ack read). */
    public Socket connectBob() throws Exception {
        return connectIm(loginBobForIm());
    }

    /** Carol as a bare IM client, as Bob in connectBob. */
    public Socket connectCarol() throws Exception {
        loginCarol();
        return connectIm(((LoginEndpointResponseJSON) AuthApi.requestLogin(context, new LoginEndpointPostJson()).resultResponse).endpointResult.endpointId);
    }

    /** A finished upload of the media centre stand-in, which a message names by its id. */
    public standin.backend.Store.Media putMedia(String id, String name, byte[] data) {
        standin.backend.Store.Media media = new standin.backend.Store.Media();
        media.id = id;
        media.name = name;
        media.data = data;
        media.fileSize = data.length;
        media.completed = true;
        standIns.store.medias.put(media.id, media);
        return media;
    }

    /** A bare IM socket to the IM stand-in, connected with the endpoint (its connect ack read). */
    public static Socket connectIm(String endpointId) throws Exception {
        Socket socket = new Socket(AppConfig2.imHost, AppConfig2.imPort);
        socket.setSoTimeout(20_000);
        socket.getOutputStream().write(frame(1, "{\"endpoint_id\":\"" + endpointId + "\"}"));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(2, in.readUnsignedByte() >> 4);
        in.skipBytes(in.readUnsignedByte());
        in.readFully(new byte[in.readUnsignedShort()]);
        return socket;
    }

    /** An IM frame: the type, no digest, the body's length and the body. */
    public static byte[] frame(int type, byte[] body) {
        byte[] frame = new byte[4 + body.length];
        frame[0] = (byte) (type << 4);
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        return frame;
    }

    public static byte[] frame(int type, String body) {
        return frame(type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The next post frame on the socket, its body as JSON; the main looper runs while none has come. */
    public static JSONObject readPost(DataInputStream in) throws Exception {
        while (true) {
            await(() -> {
                try {
                    return in.available() > 0;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            int type = in.readUnsignedByte() >> 4;
            in.skipBytes(in.readUnsignedByte());
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            if (6 == type) {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** Logs in on the login screen as a user does and builds the main screen it opens. */
    public static MainActivity loginOnLoginScreen(String username, String password) throws Exception {
        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, username, password);
        await(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Closes the app's IM connection and deletes the user's database (none when userId is null). */
    public void closeImAndDeleteDatabase(String userId) throws Exception {
        if (SocketManager.getInstance().isConnected()) {
            SocketManager.getInstance().close();
        }
        if (null != userId) {
            String db = userId + AppConfig2.USER_DB_SUFFIX;
            UserDatabase.getInstance(context, db).close();
            UserDatabase.deleteDatabase(context, db);
        }
    }

    /** Runs the main looper (where AsyncTask results land) until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** Taps a control as a user would: once it shows (laid out at a phone's size, above 0 px, with an image, text or background). */
    public static void tapShown(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue("not shown: " + view, shows(view));
        assertTrue(view.performClick());
    }

    /** A view shows: it and its parents are visible, it has a size, and it or a child draws something. */
    public static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        if (view.getBackground() != null
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
