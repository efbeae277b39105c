// Stand-in for the office SDK's AIDL interface cn.wps.moffice.client.OfficeServiceClient, which
// cannot be had: the interface and its binder Stub, with no calls declared.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OfficeServiceClient extends IInterface {

    abstract class Stub extends Binder implements OfficeServiceClient {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeServiceClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
