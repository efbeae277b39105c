// Stand-in for the office SDK's AIDL interface cn.wps.moffice.client.OfficeEventListener, which
// cannot be had: the interface and its binder Stub, with no calls declared.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OfficeEventListener extends IInterface {

    abstract class Stub extends Binder implements OfficeEventListener {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
