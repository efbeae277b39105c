/*
 * Carries an app's mobile configuration, which Gson fills from the MOBILE key, and lets both
 * Settings and its nested Behaviour pass through an Android Parcel. Settings writes its Behaviour
 * as a nested Parcelable, and Behaviour writes its fields in a fixed order that its Parcel
 * constructor reads back in that same order. Enum fields travel as ordinals, so the writing and
 * reading sides must share the same constant order in each enum.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.appEnum.BannerType;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DisplayMode;
import com.selnotro.atwork.infrastructure.model.app.appEnum.ProgressBarType;
import com.google.gson.annotations.SerializedName;

public class Settings implements Parcelable {

    /**
     * 移动端 App 配置
     * */
    @SerializedName("MOBILE")
    public Behaviour behaviour;

    /**
     * Every field is a reference type, so any key missing from the JSON leaves its field null, and
     * the parcel format below carries those nulls through.
     */
    public static class Behaviour implements Parcelable {

        /**
         * App 屏幕模式
         * */
        @SerializedName("screen_mode")
        public DisplayMode screenMode;

        /**
         * App 显示方式
         * */
        @SerializedName("show_mode")
        public String showMode;

        /**
         * 进度条类型
         * */
        @SerializedName("progress_bar_type")
        public ProgressBarType progressBarType;

        /**
         * 进度条颜色
         * */
        @SerializedName("progress_bar_color")
        public String progressBarColor;

        /**
         * 横幅类型
         * */
        @SerializedName("banner_type")
        public BannerType bannerType;

        /**
         * 横幅属性
         * */
        @SerializedName("banner_prop")
        public String bannerProp;

        @SerializedName("release")
        public String release;


        /**
         * Android finds this static field by name to rebuild a Behaviour; createFromParcel and
         * newArray only delegate to the two helper methods.
         */
        public static final Parcelable.Creator<Behaviour> CREATOR = new Parcelable.Creator<Behaviour>() {
            public Behaviour readBehaviour(Parcel source) {
                return new Behaviour(source);
            }
            public Behaviour[] newBehaviourArray(int size) {
                return new Behaviour[size];
            }

            @Override
            public Behaviour createFromParcel(Parcel source) {
                return readBehaviour(source);
            }

            @Override
            public Behaviour[] newArray(int size) {
                return newBehaviourArray(size);
            }
        };

        // every field of the behaviour is parcelled
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // -1 cannot clash with a real ordinal because ordinals start at 0: a null screenMode
            // writes -1, and a constant with ordinal 2 writes 2.
            dest.writeInt(this.screenMode == null ? -1 : this.screenMode.ordinal());
            dest.writeString(this.showMode);
            dest.writeInt(this.progressBarType == null ? -1 : this.progressBarType.ordinal());
            dest.writeString(this.progressBarColor);
            dest.writeInt(this.bannerType == null ? -1 : this.bannerType.ordinal());
            dest.writeString(this.bannerProp);
            dest.writeString(this.release);
        }

        /**
         * Reads in the order writeToParcel writes. Enum fields come as ints, -1 meaning null.
         */
        protected Behaviour(Parcel in) {
            int tmpScreenMode = in.readInt();
            // values()[n] maps the stored ordinal back, so adding or reordering DisplayMode
            // constants changes which constant a parcel written earlier decodes to.
            this.screenMode = tmpScreenMode == -1 ? null : DisplayMode.values()[tmpScreenMode];
            this.showMode = in.readString();
            int tmpProgressBarType = in.readInt();
            this.progressBarType = tmpProgressBarType == -1 ? null : ProgressBarType.values()[tmpProgressBarType];
            this.progressBarColor = in.readString();
            int tmpBannerType = in.readInt();
            this.bannerType = tmpBannerType == -1 ? null : BannerType.values()[tmpBannerType];
            this.bannerProp = in.readString();
            // release is read last, matching its position as the final write in writeToParcel.
            this.release = in.readString();
        }

        /**
         * Gson uses this no-argument constructor to create the object before it sets the fields.
         */
        public Behaviour() {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        public Settings readSettings(Parcel source) {
            return new Settings(source);
        }
        public Settings[] newSettingsArray(int size) {
            return new Settings[size];
        }

        @Override
        public Settings createFromParcel(Parcel source) {
            return readSettings(source);
        }

        @Override
        public Settings[] newArray(int size) {
            return newSettingsArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Behaviour's class name and then calls its writeToParcel, so
        // no Behaviour field needs to be written here.
        dest.writeParcelable(this.behaviour, flags);
    }

    public Settings() {
    }

    protected Settings(Parcel in) {
        // Passing Behaviour's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.behaviour = in.readParcelable(Behaviour.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
