/*
 * Checks that a change of network type makes the app reconnect its IM socket for alice. The first
 * test calls NetworkChangeHandler directly; the second goes end to end through MainActivity's
 * handling of a connectivity broadcast. Each test first clears AtworkApplication.sNetWorkType, so
 * the first network reported sets the type without a reconnect. close then deletes alice's
 * database and closes IM.
 */
package com.selnotro.atwork.listener;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver.NetWorkType;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeHandlerTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void aChangeOfNetworkReconnectsTheImSocket() throws Exception {
        session.loginAlice();
        AtworkApplication.sNetWorkType = null;
        NetworkChangeHandler handler = new NetworkChangeHandler();
        // Coming from a null type, WIFI only records the network: 300 ms later the socket is still
        // not connected.
        handler.networkChanged(NetWorkType.WIFI);
        Thread.sleep(300);
        assertFalse(session.standIns.im.isConnected("u-alice"));

        // WIFI to MOBILE is a change, so the handler connects the socket; await polls until it is
        // up.
        handler.networkChanged(NetWorkType.MOBILE);
        await(() -> session.standIns.im.isConnected("u-alice"));
    }

    @Test
    public void theMainScreenReconnectsALostImSocketWhenTheDeviceMovesFromWifiToMobile() throws Exception {
        AtworkApplication.sNetWorkType = null;
        MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        // Closing the socket directly leaves the login in place with a lost IM connection, which
        // the network change must restore.
        SocketManager.getInstance().close();
        await(() -> !session.standIns.im.isConnected("u-alice"));

        // Reported in order, WIFI then MOBILE, so the second broadcast is a change from the first.
        connectTo(main, ConnectivityManager.TYPE_WIFI);
        connectTo(main, ConnectivityManager.TYPE_MOBILE);
        await(() -> session.standIns.im.isConnected("u-alice"));
    }

    private static void connectTo(MainActivity main, int type) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow sets the active network that the screen's receiver reads. Idling the main
        // looper after the broadcast runs the receiver before this method returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
