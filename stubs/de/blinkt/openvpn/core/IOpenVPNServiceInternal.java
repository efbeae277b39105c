// Stand-in for ics-openvpn's service binder interface; fu(replaceConnection) stops the VPN.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean fu(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            // Remote binders give null here, where AIDL's asInterface returns a proxy.
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
