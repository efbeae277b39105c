// Stands in for Apache Cordova's CordovaInterface (the plug-ins' host), with the members the app's plug-ins call; getFragment is the app's own addition.
package org.apache.cordova;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    Fragment getFragment();
}
