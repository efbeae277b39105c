package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppKind;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用. The app list of the server holds the apps the user may use ("apps") and the apps the user
 * administers ("extra apps"); markAsApp / markAsExtraApp record which list an app came from and
 * refreshState turns that into mAppType.
 */
public class App implements ShowListItem, Parcelable, Comparable<App> {

    /**
     * Whether the item is picked in a picker list; not part of the stored data.
     */
    public transient boolean mSelect;

    @SerializedName("app_id")
    public String mAppId;

    @SerializedName("name")
    public String mAppName;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * 静默: no new-app notice is shown for it.
     */
    @SerializedName("silent")
    public boolean mSilent;

    public AppType mAppType;

    /**
     * The app's kind: native, light app, service account (SERVE_NO) or system app.
     */
    @SerializedName("kind")
    public AppKind mAppKind;

    /**
     * Whether the app came from the extra (administered) list.
     */
    public boolean mExtraApp;

    /**
     * 快捷方式, bound locally from the shortcut list.
     */
    public transient AppListItem mShortcut;

    /** Enforce: the org requires the app and it cannot be removed. */
    @SerializedName("distribute_mode")
    public com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode mDistributeMode;

    public App() {
    }

    /**
     * Derives the app's state from what it was loaded with; an app never marked counts as one
     * the user may use.
     */
    public void init() {
        refreshState();
    }

    /**
     * Makes the apps of a server list ready for use (see init); the result holds the non-null
     * ones in list order.
     */
    public static List<App> processApps(List<App> apps) {
        List<App> processed = new ArrayList<>();
        for (App app : apps) {
            if (null == app) {
                continue;
            }
            app.init();
            processed.add(app);
        }
        return processed;
    }

    /** The model class of an app of the kind. */
    public static Class<? extends App> classOf(AppKind kind) {
        if (AppKind.LightApp == kind) {
            return LightApp.class;
        }
        if (AppKind.NativeApp == kind) {
            return NativeApp.class;
        }
        if (AppKind.ServeNo == kind) {
            return ServiceApp.class;
        }
        return AppKind.SystemApp == kind ? SystemApp.class : App.class;
    }

    public void markAsApp() {
        mExtraApp = false;
    }

    public void markAsExtraApp() {
        mExtraApp = true;
    }

    public void refreshState() {
        mAppType = mExtraApp ? AppType.Admin : AppType.Access;
    }

    /**
     * Whether the app is a service account, one the user talks to in a chat.
     */
    public boolean isServiceApp() {
        return AppKind.ServeNo == mAppKind;
    }

    public boolean isSilent() {
        return mSilent;
    }

    public static List<String> getAppIds(List<App> apps) {
        List<String> appIds = new ArrayList<>();
        for (App app : apps) {
            appIds.add(app.mAppId);
        }
        return appIds;
    }

    @Override
    public String getId() {
        return mAppId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return mAppName;
    }

    @Override
    public String getParticipantTitle() {
        return mAppName;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAppId);
        dest.writeString(this.mAppName);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mOrgId);
        dest.writeString(this.mAvatar);
        dest.writeByte(this.mSilent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mAppType == null ? -1 : this.mAppType.ordinal());
        dest.writeByte(this.mExtraApp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mAppKind == null ? -1 : this.mAppKind.ordinal());
        dest.writeInt(this.mDistributeMode == null ? -1 : this.mDistributeMode.ordinal());
    }

    protected App(Parcel in) {
        this.mAppId = in.readString();
        this.mAppName = in.readString();
        this.mDomainId = in.readString();
        this.mOrgId = in.readString();
        this.mAvatar = in.readString();
        this.mSilent = in.readByte() != 0;
        int tmpAppType = in.readInt();
        this.mAppType = tmpAppType == -1 ? null : AppType.values()[tmpAppType];
        this.mExtraApp = in.readByte() != 0;
        int tmpAppKind = in.readInt();
        this.mAppKind = tmpAppKind == -1 ? null : AppKind.values()[tmpAppKind];
        int tmpDistributeMode = in.readInt();
        this.mDistributeMode = tmpDistributeMode == -1 ? null : com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode.values()[tmpDistributeMode];
    }

    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    /**
     * Turns the picked state over.
     */
    public void select() {
        mSelect = !mSelect;
    }

    @Override
    public void select(boolean selected) {
        mSelect = selected;
    }

    public boolean isSelect() {
        return mSelect;
    }

    /**
     * Apps sort by name.
     */
    @Override
    public int compareTo(App other) {
        String name = null == mAppName ? "" : mAppName;
        return name.compareTo(null == other.mAppName ? "" : other.mAppName);
    }
}
