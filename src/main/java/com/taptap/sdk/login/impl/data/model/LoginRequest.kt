/*
 * Carries the parameters of an OAuth-style authorization login request and makes them Parcelable
 * so they can travel in an Intent or Bundle. writeToParcel and Creator.createFromParcel must read
 * and write the same fields in the same order and with the same types, or later fields will be
 * misread.
 */
package com.taptap.sdk.login.impl.data.model

import android.os.Parcel
import android.os.Parcelable
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.http.TapHttpUtil

internal data class LoginRequest(
    val state: String,
    val clientId: String,
    val scopes: List<String>,
    val versionCode: String,
    val info: String = "",
    var trackInfo: String = "",
    val regionType: RegionType,
    val preApproved: Boolean = false,
    val phoneVerifyToken: String? = null,
    val preferredLoginType: String? = null,
    val loginVersion: String = "1",
    val responseType: String = "code",
    val redirectUri: String = "tapoauth://authorize",
    val codeVerifier: String = TapHttpUtil.getRandomString(128),
    val codeChallengeMethod: String = "S256",
    val isAuth: Boolean = false,
    val loginType: String,
    val sessionId: String,
    val screenOrientation: Int,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(state)
        out.writeString(clientId)
        out.writeStringList(scopes)
        out.writeString(versionCode)
        out.writeString(info)
        out.writeString(trackInfo)
        // Stored by enum name; createFromParcel rebuilds it with valueOf, which throws if the name
        // is not a RegionType constant.
        out.writeString(regionType.name)
        // Booleans are written as 1 or 0 and read back as true for any nonzero value.
        out.writeInt(if (preApproved) 1 else 0)
        // These two nullable strings are read back without !!, so a null written here comes back
        // as null.
        out.writeString(phoneVerifyToken)
        out.writeString(preferredLoginType)
        out.writeString(loginVersion)
        out.writeString(responseType)
        out.writeString(redirectUri)
        out.writeString(codeVerifier)
        out.writeString(codeChallengeMethod)
        out.writeInt(if (isAuth) 1 else 0)
        out.writeString(loginType)
        out.writeString(sessionId)
        out.writeInt(screenOrientation)
    }

    class Creator : Parcelable.Creator<LoginRequest> {
        /**
         * Arguments follow the constructor's parameter order, which matches the write order. A
         * null read for a non-null field fails at !!.
         */
        override fun createFromParcel(parcel: Parcel) = LoginRequest(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            RegionType.valueOf(parcel.readString()!!),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
        )

        override fun newArray(size: Int) = arrayOfNulls<LoginRequest>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginRequest> = Creator()
    }
}
