/*
 * Holds timestamp strings for a record and parcels createdDate and responseDate.
 */
package ai.soldavik.fid.domain.model

import ai.soldavik.fid.base.parcelable.IParcelable

import android.os.Parcel
import android.os.Parcelable

/**
 * Class DateInfo thông tin về thời gian
 */
class DateInfo() : IParcelable {
    var modifiedDate: String? = null
    var createdDate: String? = null
    var responseDate: String? = null

    /**
     * Reads the strings in the order writeToParcel writes them; swapping either side would mix up
     * the two dates.
     */
    constructor(parcel: Parcel) : this() {
        createdDate = parcel.readString()
        responseDate = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(createdDate)
            writeString(responseDate)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateInfo> = object : Parcelable.Creator<DateInfo> {
            override fun createFromParcel(source: Parcel): DateInfo {
                return DateInfo(source)
            }

            override fun newArray(size: Int): Array<DateInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
