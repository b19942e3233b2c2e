/*
 * Carries a user's profile, including optional card data, and parcels it in a fixed field order.
 * Booleans travel as single bytes, the nested card data goes through its own CREATOR, and helper
 * getters derive a non-null user id and whether a phone number is attached.
 */
package ai.soldavik.fid.domain.model.userinfo

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class FIDProfile() : IParcelable {
    var sub: String? = null
    var picture: String? = null
    var name: String? = null
    var email: String? = null
    var phoneNumber: String? = null

    //Username of user
    var preferredUsername: String? = null
    var ekycVerified: Boolean = false
    var hasPassword: Boolean = false
    /**
     * Declared nullable, but writeToParcel stores null as 0, so after a parcel round trip a null
     * value reads back as 0.
     */
    var createdAt: Long? = 0L
    var cardInfo: FIDKCardData? = null

    constructor(parcel: Parcel) : this() {
        sub = parcel.readString()
        picture = parcel.readString()
        name = parcel.readString()
        email = parcel.readString()
        phoneNumber = parcel.readString()
        preferredUsername = parcel.readString()
        ekycVerified = parcel.readByte() != 0.toByte()
        hasPassword = parcel.readByte() != 0.toByte()
        createdAt = parcel.readLong()
        // A null cardInfo written by writeParcelable comes back as null here.
        cardInfo = parcel.readParcelable(FIDKCardData::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sub)
        parcel.writeString(picture)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeString(preferredUsername)
        parcel.writeByte(if (ekycVerified) 1 else 0)
        parcel.writeByte(if (hasPassword) 1 else 0)
        parcel.writeLong(createdAt ?: 0L)
        parcel.writeParcelable(cardInfo, flags)
    }

    /**
     * True only when phoneNumber is non-null and not empty.
     */
    fun isLinkedAccount(): Boolean {
        return !phoneNumber.isNullOrEmpty()
    }

    /**
     * Maps both a null and an empty sub to an empty string, so callers never get null.
     */
    val userId: String
        get() {
            return if (sub.isNullOrEmpty()) {
                ""
            } else {
                sub!!
            }
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FIDProfile> {
            override fun createFromParcel(source: Parcel): FIDProfile {
                return FIDProfile(source)
            }

            override fun newArray(size: Int): Array<FIDProfile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
