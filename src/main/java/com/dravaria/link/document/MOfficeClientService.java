package com.dravaria.link.document;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the office app binds to: it hands out the client binder, which reaches this app's
 * files through ClientFileHelper and its events through DocumentEventListener.
 */
public class MOfficeClientService extends Service {

    private DocumentServiceClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        client = new DocumentServiceClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return client;
    }
}
