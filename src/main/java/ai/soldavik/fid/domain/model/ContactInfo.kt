/*
 * Holds a person's optional contact details as nullable strings and lets Android pass them between
 * components as a Parcelable. The Parcel constructor reads the five strings in the same order
 * writeToParcel writes them, so adding or reordering a field means changing both. The platform
 * uses CREATOR to rebuild an instance.
 */
package ai.soldavik.fid.domain.model

import ai.soldavik.fid.base.parcelable.IParcelable

import android.os.Parcel
import android.os.Parcelable

class ContactInfo() : IParcelable {
    var email: String? = null
    var fullName: String? = null
    var birthday: String? = null
    var passport: String? = null
    var phoneNumber: String? = null

    constructor(parcel: Parcel) : this() {
        with(parcel) {
            email = readString()
            fullName = readString()
            birthday = readString()
            passport = readString()
            phoneNumber = readString()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(fullName)
            writeString(birthday)
            writeString(passport)
            writeString(phoneNumber)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactInfo> = object : Parcelable.Creator<ContactInfo> {
            override fun createFromParcel(source: Parcel): ContactInfo {
                return ContactInfo(source)
            }

            override fun newArray(size: Int): Array<ContactInfo?> {
                // Slots start as null until the platform fills them.
                return arrayOfNulls(size)
            }
        }
    }
}
