// Stand-in for the step counter library's AIDL interface (obfuscated name com.today.step.lib.b),
// which cannot be had. ayR gives today's step count, ayQ the step records as a JSON array.
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

    int ayR() throws RemoteException;

    String ayQ() throws RemoteException;

    abstract class a_2 extends Binder implements b {
        static final String DESCRIPTOR = "com.today.step.lib.b";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder of TodayStepService, which runs in the app's process.
         */
        public static b d(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (b) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
