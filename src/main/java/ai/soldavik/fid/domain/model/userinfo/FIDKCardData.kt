/*
 * Holds identity-card fields as nullable strings plus an integer type code and moves them across
 * Android parcels. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR is the entry point the platform uses to rebuild an instance from a
 * parcel.
 */
package ai.soldavik.fid.domain.model.userinfo

import ai.soldavik.fid.base.parcelable.IParcelable
import android.os.Parcel
import android.os.Parcelable

class FIDKCardData() : IParcelable {

    var id: String? = null
    var birthDay: String? = null
    var birthPlace: String? = null
    var type: String? = null
    var subType: String? = null
    var citizenId: String? = null
    var codeNumber: String? = null
    var gender: String? = null
    var issueDate: String? = null
    var issuePlace: String? = null
    var name: String? = null
    var nationality: String? = null
    var originLocation: String? = null
    var passportNumber: String? = null
    var recentLocation: String? = null
    /**
     * Defaults to -1 on a new instance and, unlike the string fields, cannot be null, so a round
     * trip always carries an integer here.
     */
    var typeId: Int = -1
    var validDate: String? = null

    /**
     * Reads must stay in the same sequence as writeToParcel; typeId sits between recentLocation
     * and validDate, so moving or adding a field on one side only would shift every later value
     * into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        birthDay = parcel.readString()
        birthPlace = parcel.readString()
        type = parcel.readString()
        subType = parcel.readString()
        citizenId = parcel.readString()
        codeNumber = parcel.readString()
        gender = parcel.readString()
        issueDate = parcel.readString()
        issuePlace = parcel.readString()
        name = parcel.readString()
        nationality = parcel.readString()
        originLocation = parcel.readString()
        passportNumber = parcel.readString()
        recentLocation = parcel.readString()
        typeId = parcel.readInt()
        validDate = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(birthDay)
        parcel.writeString(birthPlace)
        parcel.writeString(type)
        parcel.writeString(subType)
        parcel.writeString(citizenId)
        parcel.writeString(codeNumber)
        parcel.writeString(gender)
        parcel.writeString(issueDate)
        parcel.writeString(issuePlace)
        parcel.writeString(name)
        parcel.writeString(nationality)
        parcel.writeString(originLocation)
        parcel.writeString(passportNumber)
        parcel.writeString(recentLocation)
        parcel.writeInt(typeId)
        parcel.writeString(validDate)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FIDKCardData> {
            override fun createFromParcel(source: Parcel): FIDKCardData {
                return FIDKCardData(source)
            }

            override fun newArray(size: Int): Array<FIDKCardData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
