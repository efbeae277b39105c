package com.selnotro.atwork.listener;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertFalse;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver.NetWorkType;
import com.selnotro.atwork.im.sdk.SocketManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeHandlerTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        if (SocketManager.getInstance().isConnected()) {
            SocketManager.getInstance().close();
        }
    }

    @Test
    public void aChangeOfNetworkReconnectsTheImSocket() throws Exception {
        session.loginAlice();
        AtworkApplication.sNetWorkType = null;
        NetworkChangeHandler handler = new NetworkChangeHandler();
        handler.networkChanged(NetWorkType.WIFI);
        Thread.sleep(300);
        assertFalse(session.standIns.im.isConnected("u-alice"));

        handler.networkChanged(NetWorkType.MOBILE);
        await(() -> session.standIns.im.isConnected("u-alice"));
    }
}
