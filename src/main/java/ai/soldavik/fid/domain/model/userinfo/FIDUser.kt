/*
 * Pairs a profile with authentication data and parcels both as nested parcelables, profile first.
 * Its helpers delegate to those parts and fall back to false or an empty string when a part is
 * null.
 */
package ai.soldavik.fid.domain.model.userinfo

import ai.soldavik.fid.base.parcelable.IParcelable
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import android.os.Parcel
import android.os.Parcelable

class FIDUser() : IParcelable {
    var profile: FIDProfile? = null
    var authentication: FIDAuthentication? = null

    constructor(parcel: Parcel) : this() {
        profile = parcel.readParcelable(FIDProfile::class.java.classLoader)
        authentication = parcel.readParcelable(FIDAuthentication::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(profile, flags)
        parcel.writeParcelable(authentication, flags)
    }

    /**
     * False when profile is null; otherwise the profile's phone-number check decides.
     */
    fun isLinkedAccount(): Boolean {
        return profile?.isLinkedAccount() ?: false
    }

    fun isGuestAccount(): Boolean {
        return authentication?.isGuestAccount() ?: false
    }

    /**
     * Returns an empty string both when profile is null and when its sub is null or empty.
     */
    fun getUserId(): String {
        return profile?.userId ?: ""
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FIDUser> {
            override fun createFromParcel(source: Parcel): FIDUser {
                return FIDUser(source)
            }

            override fun newArray(size: Int): Array<FIDUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
