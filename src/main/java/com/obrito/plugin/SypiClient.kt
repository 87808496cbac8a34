/*
 * Holds one client configuration and moves it in two ways: between components as a Parcelable, and
 * to and from a private SharedPreferences file. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. save and readFromPreferences share the companion's key
 * constants. When nothing has been saved, reading yields id 0 and null strings, which isValid
 * rejects.
 */
package com.obrito.plugin

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals, hashCode and copy cover all eight fields.
 */
data class SypiClient(
    val id: Int,
    val name: String?,
    val key: String?,
    val host: String?,
    val fcmSenderId: String?,
    val configHost: String?,
    val releaseId: String?,
    val serviceHostName: String?
) : Parcelable {

    /**
     * The order must match writeToParcel, one int and then seven strings; swapping two reads
     * silently puts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Only id, name and key are checked; the host and other fields may be null. For example, a
     * client read before any save has id 0, so this is false.
     */
    val isValid: Boolean
        get() = id > 0 && name != null && key != null

    fun save(context: Context) {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // putString with a null value removes that key, and apply writes asynchronously, so a read
        // made immediately afterward in another process may not yet see the change.
        preferences.edit().apply {
            putInt(PREFERENCES_KEY_CLIENT_ID, id)
            putString(PREFERENCES_KEY_CLIENT_NAME, name)
            putString(PREFERENCES_KEY_CLIENT_KEY, key)
            putString(PREFERENCES_KEY_HOSTNAME, host)
            putString(PREFERENCES_KEY_GCM_SENDER_ID, fcmSenderId)
            putString(PREFERENCES_KEY_CONFIG_HOST, configHost)
            putString(PREFERENCES_KEY_RELEASE_ID, releaseId)
            putString(PREFERENCES_KEY_SERVICE_HOST_NAME, serviceHostName)
        }.apply()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(key)
        parcel.writeString(host)
        parcel.writeString(fcmSenderId)
        parcel.writeString(configHost)
        parcel.writeString(releaseId)
        parcel.writeString(serviceHostName)
    }

    /**
     * 0 reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so the Android framework can find it as the Parcelable
     * creator. Changing any key string below orphans values saved under the old name.
     */
    companion object CREATOR : Parcelable.Creator<SypiClient> {
        private const val PREFERENCES_NAME = "app.sypi.instance"
        private const val PREFERENCES_KEY_CLIENT_ID = "clientId"
        private const val PREFERENCES_KEY_CLIENT_NAME = "clientName"
        private const val PREFERENCES_KEY_CLIENT_KEY = "clientKey"
        private const val PREFERENCES_KEY_HOSTNAME = "hostname"
        private const val PREFERENCES_KEY_GCM_SENDER_ID = "gcmSenderId"
        private const val PREFERENCES_KEY_CONFIG_HOST = "configHost"
        private const val PREFERENCES_KEY_RELEASE_ID = "releaseId"
        private const val PREFERENCES_KEY_SERVICE_HOST_NAME = "serviceHostName"

        /**
         * JvmStatic lets Java callers call this as a static method on SypiClient.
         */
        @JvmStatic
        fun readFromPreferences(context: Context): SypiClient {
            val preferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            // Missing entries fall back to 0 and null, so the result is never null but may fail
            // isValid.
            return SypiClient(
                preferences.getInt(PREFERENCES_KEY_CLIENT_ID, 0),
                preferences.getString(PREFERENCES_KEY_CLIENT_NAME, null),
                preferences.getString(PREFERENCES_KEY_CLIENT_KEY, null),
                preferences.getString(PREFERENCES_KEY_HOSTNAME, null),
                preferences.getString(PREFERENCES_KEY_GCM_SENDER_ID, null),
                preferences.getString(PREFERENCES_KEY_CONFIG_HOST, null),
                preferences.getString(PREFERENCES_KEY_RELEASE_ID, null),
                preferences.getString(PREFERENCES_KEY_SERVICE_HOST_NAME, null)
            )
        }

        override fun createFromParcel(parcel: Parcel): SypiClient = SypiClient(parcel)
        override fun newArray(size: Int): Array<SypiClient?> = arrayOfNulls(size)
    }
}
