/*
 * Packs the App whose sent messages the history screen lists into a Parcel and rebuilds it from
 * one, through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.selnotro.atwork.modules.chat.activity

import android.os.Parcel
import android.os.Parcelable
import com.selnotro.atwork.infrastructure.model.app.App

/**
 * What the message history screen shows: the messages a service app has sent.
 */
class MessageHistoryViewAction(val app: App) : Parcelable {

    /**
     * Reads back the single field writeToParcel wrote; the non-null assertion throws if the parcel
     * holds null there.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<App>(App::class.java.classLoader)!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(app, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR because Android looks up that static field to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<MessageHistoryViewAction> {
        override fun createFromParcel(parcel: Parcel): MessageHistoryViewAction = MessageHistoryViewAction(parcel)

        override fun newArray(size: Int): Array<MessageHistoryViewAction?> = arrayOfNulls(size)
    }
}
