package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;

/**
 * 服务号: an app that talks to the user in a chat with a menu.
 */
public class ServiceApp extends App {

    public ServiceApp() {
    }

    /**
     * 服务号菜单项
     */
    public static class ServiceMenu {
    }

    protected ServiceApp(Parcel in) {
        super(in);
    }

    public static final Creator<ServiceApp> CREATOR = new Creator<ServiceApp>() {
        @Override
        public ServiceApp createFromParcel(Parcel source) {
            return new ServiceApp(source);
        }

        @Override
        public ServiceApp[] newArray(int size) {
            return new ServiceApp[size];
        }
    };
}
